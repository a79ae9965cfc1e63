// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): WeChat is not available here, so
// authorize() says so in a toast and every action ends in the listener's onError.
package cn.sharesdk.framework;

import android.widget.Toast;

import com.mob.MobSDK;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Always false in this stub, unlike ShareSDK, where it reports whether a stored authorization
     * is still valid.
     */
    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void getDb() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        Toast.makeText(MobSDK.getContext(), "微信不可用", Toast.LENGTH_SHORT).show();
        fail(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    private void fail(int action) {
        if (listener != null) listener.onError(this, action, new IllegalStateException(name + " is not available"));
    }
}
