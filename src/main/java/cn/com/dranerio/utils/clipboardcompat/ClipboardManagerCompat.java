package cn.com.dranerio.utils.clipboardcompat;

/**
 * Clipboard text access with change notification on every Android version; instances come from
 * ClipboardManagerCompatFactory.
 */
public interface ClipboardManagerCompat {
	/**
	 * @see android.content.ClipboardManager#getText()
	 */
	public abstract CharSequence getText();

	/**
	 * Replaces the primary clip with the given text.
	 */
	public abstract void setText(CharSequence string);

	/**
	 * @see android.content.ClipboardManager#hasText()
	 */
	public abstract boolean hasText();

	/**
	 * Remove a ClipboardChangeListener from the internal list.
	 */
	public abstract void removeListener(ClipboardChangeListener clipboardListener);

	/**
	 * Adds a ClipboardChangeListener to the internal list.
	 */
	public abstract void addListener(ClipboardChangeListener clipboardListener);
}
