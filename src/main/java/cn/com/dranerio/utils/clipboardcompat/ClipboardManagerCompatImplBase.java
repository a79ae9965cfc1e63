package cn.com.dranerio.utils.clipboardcompat;

import java.util.ArrayList;

abstract class ClipboardManagerCompatImplBase implements
		ClipboardManagerCompat {

	/**
	 * Every access locks this list. Subclasses lock it too, so the size they check right after an
	 * add or remove stays consistent.
	 */
	protected final ArrayList<ClipboardChangeListener> listeners = new ArrayList<ClipboardChangeListener>();

	/**
	 * Removes a ClipboardChangeListener from the internal list.
	 * 
	 * Implementations MUST call this method if they override it!
	 */
	@Override
	public void removeListener(ClipboardChangeListener clipboardListener) {
		synchronized (listeners) {
			listeners.remove(clipboardListener);
		}
	}

	/**
	 * Adds a ClipboardChangeListener to the internal list.
	 * 
	 * Implementations MUST call this method if they override it!
	 */
	@Override
	public void addListener(ClipboardChangeListener clipboardListener) {
		synchronized (listeners) {
			listeners.add(clipboardListener);
		}
	}

	/**
	 * Listeners run on the caller's thread while the lock is held, so listener calls are
	 * serialized with add and remove.
	 */
	protected final void notifyListeners() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onPrimaryClipChanged();
			}
		}
	}

}
