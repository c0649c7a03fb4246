/*
 * Resets the login password from the phone and PIN form inherited from UserPinGetActivity, then
 * signs the user in with the reply. submit checks the new password's length and posts the phone,
 * new password and PIN to the reset endpoint. It then hands the JSON reply to
 * UserSession.handleLoginResult as an "ACCOUNT" login. On code 0 it records the sign-in, enables
 * push and returns RESULT_OK to its caller.
 */
package cn.drabevex.android.user;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.text.TextValidator;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class UserLoginPwdResetActivity extends UserPinGetActivity {
    @Override
    public void submit() {
        // Length is the only local check; the phone and PIN are sent as typed, and the server
        // decides whether to reject them.
        if (!TextValidator.isLpwdLengthValid(passwordInput.getText().toString())) {
            ToastUtils.showToast(this, R.string.user_login_input_lpwd_length_error);
            passwordInput.requestFocus();
            return;
        }
        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("phone", phoneInput.getText().toString() + "");
        params.put("newPwd", passwordInput.getText().toString() + "");
        params.put("pin", codeInput.getText().toString() + "");
        EasyHttp.post(this)
                .url("/api/user/userlpwdRest")
                .params(params)
                .observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject data) throws Throwable {
                        // A reply that arrives after destruction is dropped, including its session
                        // update.
                        if (ActivityUtils.isActivityDestroyed(UserLoginPwdResetActivity.this)) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(UserLoginPwdResetActivity.this);
                        // The reset reply is handled as a login result, and its code, message and
                        // user drive the rest of this callback.
                        UserApi.LoginResult result = UserSession.handleLoginResult(UserLoginPwdResetActivity.this, data, "ACCOUNT", true);
                        ToastUtils.showToastText(UserLoginPwdResetActivity.this, result.message + "");
                        if (result.code == 0) {
                            UmengHelper.onProfileSignIn(result.loginType + "", result.user.getUserId());
                            UmengPushUtils.enablePush(UserLoginPwdResetActivity.this, null);
                            // On success the caller receives RESULT_OK and the screen closes with
                            // a fade. Any other code leaves the form open with the message shown.
                            setResult(RESULT_OK);
                            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismiss(UserLoginPwdResetActivity.this);
                        // A failure closes the dialog and shows the throwable's message, leaving
                        // the form filled in for another submit.
                        ToastUtils.showToastText(UserLoginPwdResetActivity.this, throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the inherited pinType after the parent's onCreate has run, then replaces the
        // title with R.string.user_login_forget.
        pinType = 4;
        titleBar.setTitle(R.string.user_login_forget);
    }
}
