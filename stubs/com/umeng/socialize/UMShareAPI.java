// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): login
// through a platform cannot run without the platform's SDK, so getPlatformInfo answers onStart
// then onCancel, as for a user who cancels the platform's sign-in. Only a test's own call
// setPlatformInfo(platform, data) stands for a user who signs in: getPlatformInfo then answers
// onComplete with a copy of that profile (keys as the SDK gives them: uid, unionid, accessToken,
// refreshToken, name, iconurl, gender, ...); null clears it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMShareAPI {
    private static UMShareAPI instance;
    private UMShareConfig shareConfig;
    private static final Map<SHARE_MEDIA, Map<String, String>> signedInProfiles = new ConcurrentHashMap<>();

    /**
     * For tests: the profile the platform's sign-in gives from now on; null = the user cancels.
     */
    public static void setPlatformInfo(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) {
            signedInProfiles.remove(platform);
        } else {
            signedInProfiles.put(platform, new HashMap<>(data));
        }
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.shareConfig = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 2 is the SDK's action code for getting the user profile
                Map<String, String> data = signedInProfiles.get(platform);
                if (data != null) {
                    listener.onComplete(platform, 2, new HashMap<>(data));
                } else {
                    listener.onCancel(platform, 2);
                }
            }
        });
    }

    /**
     * No platform app was started, so there is no result to pass on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
