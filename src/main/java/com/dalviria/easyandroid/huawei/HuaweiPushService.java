/*
 * Receives HMS push callbacks. Non-empty message data is passed on to UmengPushUtils, and the push
 * token is stored in shared preferences under "brand_token" on matching devices.
 */
package com.dalviria.easyandroid.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;

public class HuaweiPushService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtils.debug("Huawei push onMessageReceived , " + remoteMessage.getData());
        // Empty or null data is dropped without being forwarded.
        if (TextUtils.isEmpty(remoteMessage.getData())) {
            return;
        }
        // The current time in milliseconds is appended as a msg_id parameter, so each delivered
        // message carries its own id.
        UmengPushUtils.handleCustomMessage(getApplicationContext(), remoteMessage.getData() + "&msg_id=" + System.currentTimeMillis(), true);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (HuaweiTopicHelper.isHuaweiOrHonor()) {
            // The token is saved only when the HuaweiTopicHelper brand check passes, and a new
            // token replaces the old one.
            SpUtils.putString2(getApplicationContext(), "brand_token", token);
        }
        LogUtils.debug("Huawei push onNewToken , " + token);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        if (HuaweiTopicHelper.isHuaweiOrHonor()) {
            // On a token error the stored token is cleared to an empty string.
            SpUtils.putString2(getApplicationContext(), "brand_token", "");
        }
        LogUtils.debug("Huawei push onTokenError , " + e.getMessage());
    }
}
