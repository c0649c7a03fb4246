/*
 * Binds a phone number to the signed-in account, building on UserPinGetActivity's PIN screen with
 * pinType 3. submit checks the session and the password, then posts phone, new password and PIN to
 * /api/user/userPhoneBind. The reply goes to UserSession.handleLoginResult as an ACCOUNT login. On
 * code 0 it records the sign-in, enables push, returns RESULT_OK and closes. Backing out clears
 * the stored user when the check_user_bind_phone preference is "1".
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.text.TextValidator;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class UserPhoneBindActivity extends UserPinGetActivity {
    @Override
    public void submit() {
        // The session is checked again at submit time, not only in onCreate.
        if (UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // The length rule applies only when lpwd is not "1". With lpwd "1" the password field is
        // hidden in onCreate and its text is sent unchecked, possibly empty.
        if(!TextValidator.isLpwdLengthValid(passwordInput.getText().toString()) && !TextUtils.equals(UserSession.getUser(this).getLpwd(), "1")){
            ToastUtils.showToast(this, R.string.user_login_input_lpwd_length_error);
            passwordInput.requestFocus();
            return;
        }

        // 开启加载进度对话框
        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
        ArrayMap<String, String> params = new ArrayMap<>();
        // The phone and PIN are not validated here. All three values are sent as strings.
        params.put("phone", ""+phoneInput.getText().toString());
        params.put("newPwd", ""+passwordInput.getText().toString());
        params.put("pin", ""+codeInput.getText().toString());
        ((EasyHttpPost)((EasyHttpPost) EasyHttp.post(this).url("/api/user/userPhoneBind")).params(params)).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                if(ActivityUtils.isActivityDestroyed(UserPhoneBindActivity.this)){
                    return;
                }
                // 关闭加载进度对话框
                LoadingDialogFragment.dismiss(UserPhoneBindActivity.this);
                // handleLoginResult stores the session and returns a LoginResult; its code and
                // message drive the branch and the toast below.
                UserApi.LoginResult loginResult = UserSession.handleLoginResult(UserPhoneBindActivity.this, jsonObject, "ACCOUNT", true);
                // The "" + prefix shows a null message as the text "null" instead of passing null.
                ToastUtils.showToastText(UserPhoneBindActivity.this, ""+loginResult.message);
                if(loginResult.code == 0){
                    // Records the sign-in with the login type and user id, then enables push for
                    // this device.
                    UmengHelper.onProfileSignIn("" + loginResult.loginType, loginResult.user.getUserId());
                    UmengPushUtils.enablePush(UserPhoneBindActivity.this, null);
                    // RESULT_OK reports success to the caller before the screen closes with the
                    // hold and fade-out animations.
                    setResult(RESULT_OK);
                    finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // 关闭加载进度对话框
                LoadingDialogFragment.dismiss(UserPhoneBindActivity.this);
                ToastUtils.showToastText(UserPhoneBindActivity.this, throwable.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the screen is already finishing. When the preference is "1", the
        // stored user is also cleared, leaving the app signed out after leaving without binding.
        super.onBackPressed();
        if(TextUtils.equals(SpUtils.getString2(UserPhoneBindActivity.this, "check_user_bind_phone", ""), "1")){
            UserSession.clearUser(UserPhoneBindActivity.this); // 清理用户信息
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinType = 3;
        // titleBar is used only after super.onCreate, which must have bound it.
        titleBar.setTitle(R.string.user_account_setting_phone_bind);
        if (UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // The password field is hidden when lpwd is "1", matching the submit rule that skips the
        // length check in that case.
        ViewBinder.setVisible(this, R.id.user_pin_get_pwd, !TextUtils.equals(UserSession.getUser(this).getLpwd(), "1"));
    }

}
