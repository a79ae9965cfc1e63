/*
 * Single-method callback taking a key code and its KeyEvent and returning a boolean.
 */
package cn.com.dranerio.qianyi.common;

import android.view.KeyEvent;

public interface KeyEventListener {
	boolean onKey(int keyCode, KeyEvent event);
}
