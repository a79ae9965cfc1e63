/*
 * Drives an on-screen keyboard built from views already in the layout. The first showKeyboard call
 * finds each key by id, tags it with a character code and makes this object its click listener;
 * later calls only show the container. A click reads the key's current code and then hides the
 * keyboard, deletes, reports Done to the callback, toggles shift, or splices the character into
 * the target EditText at its selection. Shift rewrites the tagged codes in place, so later clicks
 * insert the other case.
 */
package cn.com.dranerio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.dranerio.qianyi.R;

import java.util.ArrayList;
import java.util.List;

public class VirtualKeyboard implements View.OnClickListener {
	private LinearLayout keyboardContainer;
	private View rootView;
	/**
	 * Null until the first showKeyboard call, which fills it once for the layout chosen then; it
	 * is never rebuilt.
	 */
	private List<View> keyViews;
	private Activity activity;
	private Context context;
	private EditText editText;
	private KeyCallback callback;

	private boolean shiftOn = false;
	private Typeface typeface;
	/**
	 * Last layout asked of showKeyboard, which toggleKeyboardVisibility passes back when
	 * reopening.
	 */
	private boolean ruLayout = false;

	// 键盘tag，存储keyCode方便使用
	private class KeyTag {
		private int code;

		public KeyTag(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}

	// 回调接口
	public interface KeyCallback {

		/**
		 * 按键回调函数，按Done键时调用
		 * 
		 * @param button
		 *            按键标志
		 */
		public int onKey(int button);
	}

	/**
	 * 构造方法
	 * 
	 * @param view
	 *            该键盘展现的页面
	 * @param context
	 *            当前的上下文
	 * @param input
	 *            用户输入的页面控件
	 */
	public VirtualKeyboard(Activity activity, View view, Context context,
			EditText input,LinearLayout keyboardContainer) {
		this.keyboardContainer = keyboardContainer;
		this.activity = activity;
		this.context = context;
		editText = input;
		rootView = view;

		// 载入Times字体
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/times.ttf");
	}

	/*
	 * 注册按键控件
	 */
	private void registerKeyButton(int id, int code) {
		// Prefers the given root view and falls back to the activity; an id found in neither is
		// skipped, so a layout may lack keys. keyViews must already exist, which both init methods
		// ensure.
		View view = null;
		if (rootView != null) {
			view = rootView.findViewById(id);
		} else if (activity != null) {
			view = activity.findViewById(id);
		}

		if (view != null) {
			// Only text buttons get the font; image keys such as shift are left as they are.
			if (view instanceof Button) {
				Button btn = (Button) view;
				btn.setTypeface(typeface);
			}
			view.setTag(new KeyTag(code));
			view.setOnClickListener(this);

			keyViews.add(view);
		}
	}

	/*
	 * 初始化为字母键盘
	 */
	private void initLetterKeys() {
		// 初始化keys
		this.keyViews = new ArrayList<View>();

		// 登记字母键
		registerKeyButton(R.id.btn_keybd1, 1081);
		registerKeyButton(R.id.btn_keybd2, 1094);
		registerKeyButton(R.id.btn_keybd3, 1091);
		registerKeyButton(R.id.btn_keybd4, 1082);
		registerKeyButton(R.id.btn_keybd5, 1077);
		registerKeyButton(R.id.btn_keybd6, 1085);
		registerKeyButton(R.id.btn_keybd7, 1075);
		registerKeyButton(R.id.btn_keybd8, 1096);
		registerKeyButton(R.id.btn_keybd9, 1097);
		registerKeyButton(R.id.btn_keybd10, 1079);
		registerKeyButton(R.id.btn_keybd11, 1093);
		registerKeyButton(R.id.btn_keybd11x, 1098);
		registerKeyButton(R.id.btn_keybd31x, 1105);

		registerKeyButton(R.id.btn_keybd21, 1092);
		registerKeyButton(R.id.btn_keybd22, 1099);
		registerKeyButton(R.id.btn_keybd23, 1074);
		registerKeyButton(R.id.btn_keybd24, 1072);
		registerKeyButton(R.id.btn_keybd25, 1087);
		registerKeyButton(R.id.btn_keybd26, 1088);
		registerKeyButton(R.id.btn_keybd27, 1086);
		registerKeyButton(R.id.btn_keybd28, 1083);
		registerKeyButton(R.id.btn_keybd29, 1076);
		registerKeyButton(R.id.btn_keybd30, 1078);
		registerKeyButton(R.id.btn_keybd31, 1101);
		registerKeyButton(R.id.btn_keybd41, 1103);
		registerKeyButton(R.id.btn_keybd42, 1095);
		registerKeyButton(R.id.btn_keybd43, 1089);
		registerKeyButton(R.id.btn_keybd44, 1084);
		registerKeyButton(R.id.btn_keybd45, 1080);
		registerKeyButton(R.id.btn_keybd46, 1090);
		registerKeyButton(R.id.btn_keybd47, 1100);
		registerKeyButton(R.id.btn_keybd48, 1073);
		registerKeyButton(R.id.btn_keybd49, 1102);

		// 登记特殊键
		registerKeyButton(R.id.btn_keybd_accent, 769);
		// Special codes all stay below 1000, so toggleShift leaves them alone; onClick treats 7,
		// 8, 10 and 13 as hide, delete, shift and Done, and inserts any other code as a character.
		registerKeyButton(R.id.btn_keybd_comma, 44);
		registerKeyButton(R.id.btn_keybd_period, 46);
		registerKeyButton(R.id.btn_keybd_space, 32);
		registerKeyButton(R.id.btn_keybd_hide, 7);
		registerKeyButton(R.id.btn_keybd_minus, 45);
		registerKeyButton(R.id.btn_keybd_enter, 13);
		registerKeyButton(R.id.btn_keybd_del, 8);
		registerKeyButton(R.id.btn_keybd_shift, 10);
	}

	/*
	 * 初始化为俄语键盘
	 */
	private void initRussianKeys() {
		// 初始化keys
		this.keyViews = new ArrayList<View>();

		// 登记字母键
		registerKeyButton(R.id.btn_rukeybd1, 1081);
		// Same codes as initLetterKeys bound to the rukeybd ids, so both layouts behave alike.
		registerKeyButton(R.id.btn_rukeybd2, 1094);
		registerKeyButton(R.id.btn_rukeybd3, 1091);
		registerKeyButton(R.id.btn_rukeybd4, 1082);
		registerKeyButton(R.id.btn_rukeybd5, 1077);
		registerKeyButton(R.id.btn_rukeybd6, 1085);
		registerKeyButton(R.id.btn_rukeybd7, 1075);
		registerKeyButton(R.id.btn_rukeybd8, 1096);
		registerKeyButton(R.id.btn_rukeybd9, 1097);
		registerKeyButton(R.id.btn_rukeybd10, 1079);
		registerKeyButton(R.id.btn_rukeybd11, 1093);
		registerKeyButton(R.id.btn_rukeybd11x, 1098);
		registerKeyButton(R.id.btn_rukeybd31x, 1105);

		registerKeyButton(R.id.btn_rukeybd21, 1092);
		registerKeyButton(R.id.btn_rukeybd22, 1099);
		registerKeyButton(R.id.btn_rukeybd23, 1074);
		registerKeyButton(R.id.btn_rukeybd24, 1072);
		registerKeyButton(R.id.btn_rukeybd25, 1087);
		registerKeyButton(R.id.btn_rukeybd26, 1088);
		registerKeyButton(R.id.btn_rukeybd27, 1086);
		registerKeyButton(R.id.btn_rukeybd28, 1083);
		registerKeyButton(R.id.btn_rukeybd29, 1076);
		registerKeyButton(R.id.btn_rukeybd30, 1078);
		registerKeyButton(R.id.btn_rukeybd31, 1101);
		registerKeyButton(R.id.btn_rukeybd41, 1103);
		registerKeyButton(R.id.btn_rukeybd42, 1095);
		registerKeyButton(R.id.btn_rukeybd43, 1089);
		registerKeyButton(R.id.btn_rukeybd44, 1084);
		registerKeyButton(R.id.btn_rukeybd45, 1080);
		registerKeyButton(R.id.btn_rukeybd46, 1090);
		registerKeyButton(R.id.btn_rukeybd47, 1100);
		registerKeyButton(R.id.btn_rukeybd48, 1073);
		registerKeyButton(R.id.btn_rukeybd49, 1102);

		// 登记特殊键
		registerKeyButton(R.id.btn_rukeybd_accent, 769);
		registerKeyButton(R.id.btn_rukeybd_comma, 44);
		registerKeyButton(R.id.btn_rukeybd_period, 46);
		registerKeyButton(R.id.btn_rukeybd_space, 32);
		registerKeyButton(R.id.btn_rukeybd_hide, 7);
		registerKeyButton(R.id.btn_rukeybd_minus, 45);
		registerKeyButton(R.id.btn_rukeybd_enter, 13);
		registerKeyButton(R.id.btn_rukeybd_del, 8);
		registerKeyButton(R.id.btn_rukeybd_shift, 10);
	}

	/*
	 * 安全设置选择区域
	 */
	private void setSelectionSafely(EditText ed, int start, int end) {
		// The caret moves only when both ends lie in 0..length; any exception is swallowed.
		try {
			String txt = ed.getText().toString();
			if (txt != null && start >= 0 && start <= txt.length() && end >= 0
					&& end <= txt.length()) {
				ed.setSelection(start, end);
			}
		} catch (Exception e) {
		}
	}

	/*
	 * 触发shift
	 */
	private void toggleShift() {
		this.shiftOn = !this.shiftOn;

		for (View view : keyViews) {
			KeyTag tag = ((KeyTag) view.getTag());
			int code = tag.getCode();

			// 大写键字母
			if (tag.getCode() > 1000) {
				// Only codes above 1000 reach here: 1072 becomes 1040 with shift on and 1072 again
				// with it off, while 1105 and 1025 swap by 80 since that pair is not 32 apart.
				if (shiftOn) {
					if (code == 1105) {
						// 俄语字符“ё”
						code -= 80;
					} else {
						// -32即转为大写
						code -= 32;
					}
				} else {
					if (code == 1025) {
						// 俄语字符“Ё”转小写时不能用+32，转为小写用+80
						code += 80;
					} else {
						// +32即转为小写
						code += 32;
					}
				}
				tag.setCode(code);
				
				StringBuffer sb=new StringBuffer();
				((Button) view).setText(sb.append((char) code).toString());
			}

			// shift按钮图标
			if (code == 10) {
				// Special codes never change, so the shift key is still found by 10; it must be an
				// ImageButton for this cast.
				ImageButton ibtn = (ImageButton) view;
				if (shiftOn) {
					ibtn.setImageDrawable(this.activity.getResources()
							.getDrawable(R.drawable.key_function_small_shift_on));
					ibtn.setBackgroundDrawable(this.activity.getResources()
							.getDrawable(R.drawable.keybtn_dark2_blue));
				} else {
					ibtn.setImageDrawable(this.activity
							.getResources()
							.getDrawable(R.drawable.key_function_small_shift_off));
					ibtn.setBackgroundDrawable(this.activity.getResources()
							.getDrawable(R.drawable.keybtn_dark2));
				}
			}
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// Only a VISIBLE container is hidden; null, GONE and INVISIBLE are left alone.
		View keyboardView = keyboardContainer;
		if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置接收输入的EditText
	 * 
	 * @param text
	 *            输入控件
	 */
	public void setEditText(EditText text) {
		// Delete and character keys edit this view, so it must be set before they are pressed.
		editText = text;
	}

	/**
	 * 设置按键回调接口（按Done时通知此接口进行确定）
	 * 
	 * @param cb
	 *            按键回调
	 */
	public void setCallback(KeyCallback cb) {
		this.callback = cb;
	}

	/**
	 * 显示键盘
	 * 
	 * @param ru
	 *            是否使用俄语键盘
	 */
	public void showKeyboard(boolean ru) {
		// Saved even when keys are already wired: a first call with false binds the btn_keybd
		// views, and a later call with true still uses them, changing only what
		// toggleKeyboardVisibility passes back.
		this.ruLayout = ru;
		
		View keyboardView = keyboardContainer;
		if (keyViews == null) {
			if (!ru) {
				initLetterKeys();
			} else {
				initRussianKeys();
			}
		}

		if (keyboardView != null) {
			// Both halves test GONE, so the container is shown from GONE whatever ru is.
			if ((!ru && keyboardView.getVisibility() == View.GONE)
					|| (ru && keyboardView.getVisibility() == View.GONE)) {
				keyboardView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 键盘开关
	 */
	public void toggleKeyboardVisibility() {
		View keyboardView = keyboardContainer;
		if (keyboardView != null) {
			// GONE reopens with the last layout; any other state goes to hideKeyboard.
			if (keyboardView.getVisibility() == View.GONE)
				showKeyboard(this.ruLayout);
			else
				hideKeyboard();
		}
	}

	/**
	 * 按键事件的处理
	 * 
	 * @param view
	 *            点击的按键控件
	 */
	@Override
	public void onClick(View view) {
		int button = ((KeyTag) view.getTag()).getCode();

		// 键盘处理
		if (button == 7) {
			// 隐藏按键
			hideKeyboard();
		} else if (button == 8) {
			// 退格按键
			// 字符处理
			String txt = editText.getText().toString();
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();

			// A selection is cut with the caret left at its start, e.g. "abcd" with 1..3 gives
			// "ad", caret 1; otherwise the character before the caret goes, e.g. caret 2 in "abcd"
			// gives "acd", caret 1. Caret 0 changes nothing.
			if (end > start) {
				String newText = txt.substring(0, start)
						+ txt.substring(end);
				// setText replaces the content, so the caret is placed again after it.
				editText.setText(newText);
				setSelectionSafely(editText, start, start);
			} else if (start > 0) {
				String newText = txt.substring(0, start - 1)
						+ txt.substring(start);
				editText.setText(newText);
				setSelectionSafely(editText, start - 1, start - 1);
			}
		} else if (button == 13) {
			// Done按键
			if (callback != null) {
				// Always passes 0, not the key code; the returned int is not used.
				callback.onKey(0);
			}
		} else if (button == 10) {
			// shift按键
			toggleShift();
		} else {
			// 字符处理
			String txt = editText.getText().toString();
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			String first = "";
			String second = "";

			// The selection becomes the character: text before start, the character, then text
			// from end. E.g. "abc" with caret 1 gives "axbc", caret 2; with the caret at the end,
			// second stays empty and the character is appended.
			if (start > 0 && start <= txt.length()) {
				first = txt.substring(0, start);
			}
			if (end >= 0 && end < txt.length()) {
				second = txt.substring(end);
			}
			String newText = first + (char) button + second;
			editText.setText(newText);
			setSelectionSafely(editText, start + 1, start + 1);
		}
	}
}
