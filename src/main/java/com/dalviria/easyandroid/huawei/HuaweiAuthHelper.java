/*
 * Builds a Huawei ID sign-in service for an activity and checks whether the device is a matching
 * brand. The service uses the default auth parameters plus one profile scope, and it also asks for
 * an access token. The brand check needs both a class to be present and Build.BRAND to match.
 */
package com.dalviria.easyandroid.huawei;

import android.app.Activity;
import android.os.Build;

import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.dalviria.easyandroid.common.ClassAvailability;

import java.util.ArrayList;
import java.util.List;

public class HuaweiAuthHelper {
    public static HuaweiIdAuthService createAuthService(Activity activity) {
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope("https://www.huawei.com/auth/account/base.profile"));
        authParamsHelper.setScopeList(scopeList);
        // setAccessToken() adds an access-token request to the parameters before createParams()
        // builds them.
        return HuaweiIdAuthManager.getService(activity, authParamsHelper.setAccessToken().createParams());
    }

    public static boolean isHuaweiOrHonor() {
        // Build.BRAND is only compared when the class availability check passes, so both
        // conditions must hold.
        if (ClassAvailability.isAvailable("")) {
            String brand = Build.BRAND;
            // The brand comparison ignores case and accepts either of two names, one of them
            // "HONOR".
            if (brand.equalsIgnoreCase("")
                    || brand.equalsIgnoreCase("HONOR")) {
                return true;
            }
        }
        return false;
    }
}
