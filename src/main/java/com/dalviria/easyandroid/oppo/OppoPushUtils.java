/*
 * Registers the device with the Heytap push SDK and keeps the registration id in shared
 * preferences. register first checks the API level, whether the SDK is present and the device
 * brand. It then reads an app key and secret from config, and a missing value stops it quietly.
 * The callbacks store the id under "brand_token" on success and blank it on a failed register or a
 * successful unregister; the other callbacks only log.
 */
package com.dalviria.easyandroid.oppo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClassAvailability;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;

public class OppoPushUtils {

    /**
     * 是否可以使用OPPO推送
     * 需要Android 7.1及以上、集成了OPPO推送SDK，并且是OPPO、一加或realme手机
     *
     * @return
     */
    public static boolean isOppoPushAvailable() {
        // Needs API 25 (N_MR1) or higher and the SDK class loadable at runtime; only then is the
        // brand compared, ignoring case, with three accepted names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && ClassAvailability.isAvailable("com.heytap.msp.push.HeytapPushManager")) {
            // 可以使用
            if (Build.BRAND.equalsIgnoreCase("OPPO")
                    || Build.BRAND.equalsIgnoreCase("ONEPLUS")
                    || Build.BRAND.equalsIgnoreCase("REALME")) {
                return true;
            }
        }
        return false;
    }

    public static void register(Context context) {
        if (!isOppoPushAvailable()) {
            return;
        }
        // Both values come from the same config lookup. A null or empty value for either ends
        // registration before the SDK is touched.
        String key = AliMamaConfig.getConfigSecret(context, "push_oppo_appkey");
        String secret = AliMamaConfig.getConfigSecret(context, "push_oppo_appsecret");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            return;
        }
        try {
            // init is called before register. Any exception from these calls or from the
            // permission request is printed and swallowed, and the stored token stays as it was.
            HeytapPushManager.init(context.getApplicationContext(), true);
            HeytapPushManager.register(context.getApplicationContext(), key, secret, new ICallBackResultService() {
                @Override
                public void onRegister(int code, String id) {
                    // Code 0 means success, and id is then the registration id. On any other code
                    // the id is only logged as the message, and the stored token is blanked so an
                    // old id is not kept.
                    if (code == 0) {
                        // 保存oppo推送token
                        if (isOppoPushAvailable()) {
                            SpUtils.putString2(context, "brand_token", id);
                        }
                        LogUtils.error("Oppo push onRegister success, registerId:" + id);
                    } else {
                        // 清空保存的token
                        if (isOppoPushAvailable()) {
                            SpUtils.putString2(context, "brand_token", "");
                        }
                        LogUtils.error("Oppo push onRegister fail, code=" + code + ",msg=" + id);
                    }
                }

                @Override
                public void onUnRegister(int code) {
                    if (code == 0) {
                        // 清空保存的token
                        if (isOppoPushAvailable()) {
                            SpUtils.putString2(context, "brand_token", "");
                        }
                        LogUtils.error("Oppo push onUnRegister success, code=" + code);
                    } else {
                        LogUtils.error("Oppo push onUnRegister fail, code=" + code);
                    }
                }

                @Override
                public void onSetPushTime(int code, String s) {
                    LogUtils.error("Oppo push onSetPushTime, code=" + code + ",result:" + s);
                }

                @Override
                public void onGetPushStatus(final int code, int status) {
                    // Success is logged only when both code and status are 0. Every other pair
                    // goes to the fail branch, and neither branch changes stored state.
                    if (code == 0 && status == 0) {
                        LogUtils.error("Oppo push onGetPushStatus success, code=" + code + ",status=" + status);
                    } else {
                        LogUtils.error("Oppo push onGetPushStatus fail, code=" + code + ",status=" + status);
                    }
                }

                @Override
                public void onGetNotificationStatus(final int code, final int status) {
                    if (code == 0 && status == 0) {
                        LogUtils.error("Oppo push onGetNotificationStatus success, code=" + code + ",status=" + status);
                    } else {
                        LogUtils.error("Oppo push onGetNotificationStatus fail, code=" + code + ",status=" + status);
                    }
                }
            });
            // 推送权限
            HeytapPushManager.requestNotificationPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
