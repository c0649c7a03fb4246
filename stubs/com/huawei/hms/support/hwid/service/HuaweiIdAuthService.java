// Stand-in for HUAWEI ID sign-in (com.huawei.hms.support, not served by any registry): gives the intent
// that opens the HUAWEI ID sign-in of HMS Core (package com.huawei.hwid).
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

public class HuaweiIdAuthService {

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn").setPackage("com.huawei.hwid");
    }
}
