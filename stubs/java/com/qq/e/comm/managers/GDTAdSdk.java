// Stand-in for Tencent GDT ads (com.qq.e.comm.managers): init does nothing; no ads are shown.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
