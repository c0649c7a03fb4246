/*
 * Completes phone sign-up on the shared PIN screen. The base onClick checks the phone and the
 * six-character code before it calls submit. submit then checks the password length and posts the
 * master id, phone, password and PIN to the sign-up endpoint. The JSON reply goes to
 * UserSession.handleLoginResult; on code 0 the screen records the sign-in, enables push, returns
 * RESULT_OK and closes.
 */
package cn.drabevex.android.user;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.text.TextValidator;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class UserPhoneSignUpActivity extends UserPinGetActivity {
    /**
     * Read from the "masterId" intent extra in onCreate, with an empty string as the default, and
     * sent with each sign-up request.
     */
    String masterId;
    @Override
    public void submit() {
        // The password is the only field the base class leaves unchecked, so a bad length stops
        // here before any dialog or request starts.
        if (!TextValidator.isLpwdLengthValid(passwordInput.getText().toString())) {
            ToastUtils.showToast(this, R.string.user_login_input_lpwd_length_error);
            passwordInput.requestFocus();
            return;
        }
        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("masterId", "" + masterId);
        params.put("phone", "" + phoneInput.getText().toString());
        params.put("newPwd", "" + passwordInput.getText().toString());
        params.put("pin", "" + codeInput.getText().toString());
        EasyHttp.post(this).url("/api/user/userPhoneSignUp").params(params).observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        // A reply that arrives after the screen is destroyed is dropped without
                        // touching the dialog or the views.
                        if(ActivityUtils.isActivityDestroyed(UserPhoneSignUpActivity.this)){
                            return;
                        }
                        LoadingDialogFragment.dismiss(UserPhoneSignUpActivity.this);
                        UserApi.LoginResult result = UserSession.handleLoginResult(UserPhoneSignUpActivity.this, jsonObject, "ACCOUNT", true);
                        ToastUtils.showToastText(UserPhoneSignUpActivity.this, "" + result.message);
                        // A nonzero code leaves the screen open with the server message already
                        // shown, so the user can correct the input and submit again.
                        if (result.code == 0) {
                            UmengHelper.onProfileSignIn("" + result.loginType, result.user.getUserId());
                            UmengPushUtils.enablePush(UserPhoneSignUpActivity.this, null);
                            setResult(RESULT_OK);
                            UserPhoneSignUpActivity.this.finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LoadingDialogFragment.dismiss(UserPhoneSignUpActivity.this);
                        ToastUtils.showToastText(UserPhoneSignUpActivity.this, throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it inflates the layout, binds titleBar and sets
        // pinType from the "action" extra. The next lines then override pinType, so this screen
        // always requests PIN type 1 whatever the extra holds.
        super.onCreate(savedInstanceState);
        masterId = IntentExtras.getString(getIntent(), "masterId", "");
        pinType = PIN_TYPE_1;
        titleBar.setTitle(R.string.user_login_register);
    }

}
