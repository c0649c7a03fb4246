// Stand-in for the MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid, not served by any registry):
// the host is not a device with an identifier service, so InitSdk answers "device not supported"
// (1008612) and never calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008612;
    }
}
