// Stand-in for HUAWEI ID sign-in (com.huawei.hms.support, not served by any registry): the sign-in
// request: its scopes and whether an access token is asked for.
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(new ArrayList<Scope>(), false);

    final List<Scope> scopes;
    final boolean accessToken;

    HuaweiIdAuthParams(List<Scope> scopes, boolean accessToken) {
        this.scopes = scopes;
        this.accessToken = accessToken;
    }
}
