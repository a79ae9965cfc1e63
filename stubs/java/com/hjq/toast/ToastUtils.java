// Stand-in for Toaster's ToastUtils (com.hjq.toast): shows short android.widget.Toast messages from
// any thread, on the main thread; show takes text or a string resource.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application app;

    private ToastUtils() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static void show(final CharSequence text) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void show(int id) {
        show(app.getText(id));
    }
}
