// Stand-in for HMS push (com.huawei.hms.push, not served by any registry): a data message; its
// payload is the bundle's "data" string.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return bundle.getString("data");
    }
}
