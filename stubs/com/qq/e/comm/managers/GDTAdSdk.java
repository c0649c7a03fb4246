// Stand-in for the GDT (Tencent) ad SDK entry GDTAdSdk (com.qq.e, not served by any registry):
// init has nothing to set up. setStandInFailure(true), called only by a test, makes every GDT load
// report "no ad".
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    private static boolean failLoads;

    public static void init(Context context, String appId) {
    }

    public static void setStandInFailure(boolean fail) {
        failLoads = fail;
    }

    public static boolean isStandInFailure() {
        return failLoads;
    }
}
