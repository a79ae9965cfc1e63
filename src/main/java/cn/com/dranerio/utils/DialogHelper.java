/*
 * Builds and shows AlertDialogs: the Res variants turn resource ids into text with getText and
 * delegate to the CharSequence variants, which take a base builder from buildDialog, add buttons
 * and show it at once. setDialogShowing adjusts a dialog's internal showing flag by reflection.
 */
package cn.com.dranerio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;

public class DialogHelper {

	public static void showOkDialogRes(Context ctx, int titleRes, int msgRes,
			int okRes, DialogInterface.OnClickListener okListener) {
		// All three texts resolve through getText, so styled string resources keep their spans.
		showOkDialog(ctx, ctx.getText(titleRes), ctx.getText(msgRes),
				ctx.getText(okRes), okListener);
	}

	public static void showOkDialog(Context ctx, CharSequence title,
			CharSequence msg, CharSequence okText,
			DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder dlgBuilder = buildDialog(ctx, title, msg);
		dlgBuilder.setPositiveButton(okText, okListener);
		dlgBuilder.create().show();
	}

	public static void showOkCancelDialog(Context ctx, CharSequence title,
			CharSequence msg, CharSequence okText,
			DialogInterface.OnClickListener okListener, CharSequence cancelText,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder dlgBuilder = buildDialog(ctx, title, msg);
		dlgBuilder.setPositiveButton(okText, okListener);
		dlgBuilder.setNegativeButton(cancelText, cancelListener);
		dlgBuilder.create().show();
	}

	public static void showOkCancelDialogRes(FragmentActivity ctx,
			int titleRes, int msgRes, int okRes,
			DialogInterface.OnClickListener okListener, int cancelRes,
			DialogInterface.OnClickListener cancelListener) {
		showOkCancelDialog(ctx, ctx.getText(titleRes), ctx.getText(msgRes),
				ctx.getText(okRes), okListener, ctx.getText(cancelRes),
				cancelListener);
	}

	// 设置AlertDialog是没有关闭
	public static void setDialogShowing(DialogInterface dialog, boolean showing) {
		// Reads mShowing from the dialog class's direct superclass only, which for an
		// android.app.AlertDialog is Dialog; any reflection failure is printed and ignored.
		// Dialog's dismiss returns early while this flag is false, so setting false keeps the
		// dialog on screen after a button click, and setting true lets it close again.
		Field field;
		try {
			field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为指定值，false表示对话框已关闭
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static AlertDialog.Builder buildDialogRes(Context ctx, int titleRes,
			int msgRes) {
		AlertDialog.Builder dlgBuilder;
		dlgBuilder = new AlertDialog.Builder(ctx);
		dlgBuilder.setMessage(msgRes);
		dlgBuilder.setTitle(titleRes);
		return dlgBuilder;
	}

	private static AlertDialog.Builder buildDialog(Context ctx,
			CharSequence title, CharSequence msg) {
		AlertDialog.Builder dlgBuilder;
		dlgBuilder = new AlertDialog.Builder(ctx);
		dlgBuilder.setMessage(msg);
		// A null title leaves the dialog untitled; the message is set regardless.
		if (title != null) {
			dlgBuilder.setTitle(title);
		}
		return dlgBuilder;
	}

	// 自定义view对话框（资源id版本）
	public static void showCustomViewDialogRes(Context ctx, int titleRes,
			View contentView, int positiveTextRes,
			DialogInterface.OnClickListener csBuyListener, int negativeTextRes,
			DialogInterface.OnClickListener csTryListener) {
		// Resolves the title and both button labels from resources and hands them, with the view
		// and listeners, to showCustomViewDialog.
		DialogHelper.showCustomViewDialog(ctx, ctx.getText(titleRes),
				contentView, ctx.getText(positiveTextRes), csBuyListener,
				ctx.getText(negativeTextRes), csTryListener);
	}

	// 不做任何处理
	public static void showCustomViewDialog(Context ctx, CharSequence title,
			View contentView, CharSequence positiveTextRes,
			final DialogInterface.OnClickListener csBuyListener,
			CharSequence negativeTextRes,
		final	DialogInterface.OnClickListener csTryListener) {
	}
}
