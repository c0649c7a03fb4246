/*
 * Sends a completed rewarded view to the server. It POSTs to /api/adplus/reward with the common
 * user parameters plus adBaseType and extra, sent encrypted. The JSON reply goes to the caller's
 * consumer, and any error is shown as a toast of its message.
 */
package cn.drabevex.adplus;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserApi;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

import io.reactivex.rxjava3.functions.Consumer;

public class RewardApi {
    public static void reportReward(Activity activity, String adBaseType, String extra, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = UserApi.buildCommonParams(activity);
        // Concatenating with "" turns a null argument into the text "null" rather than a missing
        // value.
        params.put("adBaseType", "" + adBaseType);
        params.put("extra", "" + extra);
        ((EasyHttpPost) EasyHttp.post(activity).url("/api/adplus/reward")).params(params).encrypt(true).observeToJson().subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                ToastUtils.showToastText(activity, throwable.getMessage());
            }
        });
    }
}
