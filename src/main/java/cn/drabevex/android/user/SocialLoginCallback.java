/*
 * Passes a social login server reply through UserSession.handleLoginResult, tagged with the
 * listener's media name, and hands the outcome to the listener's activity.
 */
package cn.drabevex.android.user;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

class SocialLoginCallback implements io.reactivex.rxjava3.functions.Consumer<JsonObject> {
    final SocialLoginListener listener;

    SocialLoginCallback(SocialLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(@NonNull JsonObject jsonObject) throws Throwable {
        listener.activity.handleLoginResponse(UserSession.handleLoginResult(listener.activity, jsonObject, this.listener.loginMedia.name(), true));
    }
}
