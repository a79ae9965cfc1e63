package cn.com.dranerio.utils.clipboardcompat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;

/**
 * This is the compatibility implementation for the ClipboardManager. It's used
 * for Android versions < 3.0.
 * 
 * Because it's not possible to listen for clipboard changes, changes will be
 * detected through polling. The default polling interval is 500ms.
 */
class ClipboardManagerCompatImplLegacy extends ClipboardManagerCompatImplBase
		implements Runnable {

	/**
	 * The polling interval in ms. The default is 500.
	 */
	public static int pollInterval = 500;

	ClipboardManager clipboard;

	/**
	 * Last text seen by polling. Null and empty count as the same state.
	 */
	private CharSequence lastText;

	/**
	 * Bound to the main looper, so polling and listener calls run on the main thread. Static, so
	 * all instances share it.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	private boolean polling = false;

	public ClipboardManagerCompatImplLegacy(Context context) {
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Compares by string content, so a change in spans alone does not notify. A change between
	 * null and empty does not notify either.
	 */
	private void updateText(CharSequence text) {
		if (TextUtils.isEmpty(lastText) && TextUtils.isEmpty(text))
			return;

		// Only change if last known state and new state are different
		if (!TextUtils.isEmpty(lastText) && text != null
				&& lastText.toString().equals(text.toString()))
			return;

		lastText = text;

		notifyListeners();
	}

	/**
	 * @see ClipboardManagerCompat#getText()
	 */
	@Override
	public CharSequence getText() {
		if (clipboard == null)
			return null;

		return clipboard.getText();
	}

	@Override
	public void setText(CharSequence string) {
		if (clipboard != null) {
			clipboard.setText(string);
		}
	}

	@Override
	public void removeListener(ClipboardChangeListener clipboardListener) {
		super.removeListener(clipboardListener);
		synchronized (listeners) {
			if (listeners.size() == 0) {
				stopPolling();
			}
		}
	}

	@Override
	public void addListener(ClipboardChangeListener clipboardListener) {
		super.addListener(clipboardListener);
		synchronized (listeners) {
			if (listeners.size() == 1) {
				startPolling();
			}
		}
	}

	@Override
	public boolean hasText() {
		return (clipboard != null && clipboard.hasText());
	}

	private void startPolling() {
		// The current text is taken first, so content already on the clipboard does not fire a
		// change on the first poll.
		this.lastText = getText();

		polling = true;
		// The first check runs at once, then every pollInterval ms.
		handler.post(this);
	}

	private void stopPolling() {
		// Clearing the flag stops a run that is already dequeued from rescheduling itself.
		polling = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (polling) {
			updateText(getText());

			// pollInterval is read on each cycle, so a new value applies from the next reschedule.
			handler.postDelayed(this, pollInterval);
		}
	}

}
