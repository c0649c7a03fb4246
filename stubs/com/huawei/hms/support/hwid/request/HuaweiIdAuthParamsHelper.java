// Stand-in for HUAWEI ID sign-in (com.huawei.hms.support, not served by any registry): builds the
// sign-in request.
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParamsHelper {
    private final List<Scope> scopes;
    private boolean accessToken;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.scopes = new ArrayList<>(params.scopes);
        this.accessToken = params.accessToken;
    }

    public HuaweiIdAuthParamsHelper setScopeList(List<Scope> scopeList) {
        scopes.clear();
        scopes.addAll(scopeList);
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(new ArrayList<>(scopes), accessToken);
    }
}
