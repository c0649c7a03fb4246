/*
 * Wraps three encrypted POST calls to the user service that bind, unbind and list third-party
 * login authorizations for the current account. Each method starts from the shared parameter map
 * built by UserApi.buildCommonParams and adds the package name from resources plus its own fields.
 * It then posts the map through EasyHttp. A successful result goes to the caller's consumer, as a
 * BaseResult or as a list of JSON objects, while any error is shown as a toast with the
 * throwable's message.
 */
package cn.drabevex.android.user;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.http.EasyHttp;

import io.reactivex.rxjava3.functions.Consumer;

public class AuthApi {
    /**
     * 绑定三方登录授权
     */
    public static void addAuth(final Activity activity, String openType, String openId, String unionId, String wxAccessToken, String wxRefreshToken, Consumer<BaseResult> consumer) {
        // The common map is built first, so the per-call keys put afterwards replace any
        // same-named entry in it. The "" + concatenation turns each argument into a String, so a
        // null argument is sent as the text null.
        ArrayMap<String, String> params = UserApi.buildCommonParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        params.put("openType", "" + openType);
        params.put("openId", "" + openId);
        params.put("unionId", "" + unionId);
        params.put("accessToken", "" + wxAccessToken);
        params.put("refreshToken", "" + wxRefreshToken);
        EasyHttp.post(activity)
                .url("/api/user/authAdd")
                .params(params)
                .encrypt(true)
                .observeToEasyBase()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors stop here and the consumer is not called, so callers get no
                        // failure signal other than this toast.
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * 解除绑定三方登录授权
     */
    public static void deleteAuth(final Activity activity, String openType, Consumer<BaseResult> consumer) {
        ArrayMap<String, String> params = UserApi.buildCommonParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        params.put("openType", "" + openType);
        EasyHttp.post(activity)
                .url("/api/user/authDelete")
                .params(params)
                .encrypt(true)
                .observeToEasyBase()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * 获取已绑定三方登录授权
     */
    public static void listAuth(final Activity activity, Consumer<ListResult<JsonObject>> consumer) {
        ArrayMap<String, String> params = UserApi.buildCommonParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity)
                .url("/api/user/authList")
                .params(params)
                .encrypt(true)
                .observeToEasyList(JsonObject.class)
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToastText(activity, throwable.getMessage());
                    }
                });
    }

}
