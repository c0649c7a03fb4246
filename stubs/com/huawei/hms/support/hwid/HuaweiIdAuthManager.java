// Stand-in for HUAWEI ID sign-in (com.huawei.hms.support, not served by any registry): gives the sign-in
// service and reads its result; HMS Core is not part of this build, so a result carries no
// account and reads as a sign-in the user cancelled. Only a test's own call
// setSignInAccount(account) stands for a user who signs in: a sign-in result that carries an
// Intent then gives that account (null clears it).
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    private static volatile AuthHuaweiId signInAccount;

    /**
     * For tests: the account the user signs in with from now on; null = the user cancels.
     */
    public static void setSignInAccount(AuthHuaweiId account) {
        signInAccount = account;
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        AuthHuaweiId account = signInAccount;
        if (data == null || account == null) {
            // A cancel fails with IllegalStateException here; HMS reports it as an ApiException.
            return Tasks.fromException(new IllegalStateException("HUAWEI ID sign-in cancelled"));
        }
        return Tasks.fromResult(account);
    }
}
