// Stand-in for HUAWEI ID sign-in (com.huawei.hms.support, not served by any registry): a permission
// scope asked for at sign-in.
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
