/*
 * Returns true only when a class availability check passes and Build.BRAND matches one of two
 * names, ignoring case.
 */
package com.dalviria.easyandroid.huawei;

import android.os.Build;

import com.dalviria.easyandroid.common.ClassAvailability;

public class HuaweiDeviceCheck {
    public static boolean isHuaweiOrHonor() {
        if (ClassAvailability.isAvailable("")) {
            String brand = Build.BRAND;
            if (brand.equalsIgnoreCase("")
                    || brand.equalsIgnoreCase("HONOR")) {
                return true;
            }
        }
        return false;
    }
}
