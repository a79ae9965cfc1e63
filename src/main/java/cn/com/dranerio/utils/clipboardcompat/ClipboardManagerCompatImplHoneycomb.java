/*
 * Connects the system ClipboardManager to the base class's listener list. One system callback
 * forwards every change to notifyListeners. It is registered only while at least one app listener
 * exists: on the first add and until the last remove.
 */
package cn.com.dranerio.utils.clipboardcompat;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * A compatibility implementation for the ClipboardManager which uses the native implementation for Android versions
 * >= 3.0
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class ClipboardManagerCompatImplHoneycomb extends
		ClipboardManagerCompatImplBase {

	private ClipboardManager clipboard;

	public ClipboardManagerCompatImplHoneycomb(Context context) {
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public CharSequence getText() {
		return clipboard.getText();
	}

	@Override
	public void setText(CharSequence string) {
		if (clipboard != null) {
			clipboard.setText(string);
		}
	}

	/**
	 * One shared callback for the whole instance, so the system clipboard holds a single
	 * registration however many app listeners there are.
	 */
	ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

		@Override
		public void onPrimaryClipChanged() {
			notifyListeners();
		}
	};

	@Override
	public void removeListener(ClipboardChangeListener clipboardListener) {
		super.removeListener(clipboardListener);
		synchronized (listeners) {
			// An empty list after removal means the last listener is gone, so the system callback
			// is dropped.
			if (listeners.size() == 0) {
				clipboard.removePrimaryClipChangedListener(clipListener);
			}
		}
	}

	@Override
	public void addListener(ClipboardChangeListener clipboardListener) {
		super.addListener(clipboardListener);
		synchronized (listeners) {
			// Size 1 right after adding means this was the first listener; adding the same
			// listener twice counts twice.
			if (listeners.size() == 1) {
				clipboard.addPrimaryClipChangedListener(clipListener);
			}
		}
	}

	@Override
	public boolean hasText() {
		return (clipboard != null && clipboard.hasText());
	}
}
