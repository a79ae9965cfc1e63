package cn.com.dranerio.utils.clipboardcompat;

/**
 * This is the listener for handling clipboard change events
 */
public interface ClipboardChangeListener {

	/**
	 * Called when the primary clip changes
	 */
	public void onPrimaryClipChanged();

}
