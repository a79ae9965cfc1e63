// Stand-in for TastyToast (com.sdsmdg.tastytoast): a plain android.widget.Toast; the type (success,
// warning, ...) only picks the animated icon of the real library and is not drawn.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public final class TastyToast {
    public static final int LENGTH_SHORT = 0;
    public static final int SUCCESS = 1;

    private TastyToast() {
    }

    public static Toast makeText(Context context, String msg, int length, int type) {
        return Toast.makeText(context, msg, length);
    }
}
