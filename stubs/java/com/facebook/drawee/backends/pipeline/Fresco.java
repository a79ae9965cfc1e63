// Stand-in for Fresco (com.facebook.drawee.backends.pipeline): the served Fresco needs native
// libraries, can't initialise under Robolectric and its POM doesn't resolve; no caller draws with
// it, so initialize does nothing.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {
    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
