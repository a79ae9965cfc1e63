// Stand-in for MobSDK (com.mob): ShareSDK's base; the privacy grant is accepted and dropped, the
// context is the running application.
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public final class MobSDK {
    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
