/*
 * Lets a signed-in user with a phone number on record set or change the login password. onCreate
 * closes the screen at once when there is no stored user or no phone. Otherwise it picks the title
 * and shows the old-password field only when the stored lpwd value is "1". Tapping submit checks
 * the new password locally, shows a loading dialog and sends both passwords through
 * UserApi.changePassword. A reply with code 0 goes to UserSession.handleLoginResult and the screen
 * closes.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.common.text.TextValidator;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class UserLoginPwdUpdateActivity extends EasyActivity implements View.OnClickListener {
    TitleBar titleBar;
    /**
     * The old-password field is still read and sent on submit even while it is hidden.
     */
    EditText oldPwdEdit;
    EditText newPwdEdit;

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.user_login_pwd_update_submit){
            // Only the new password is checked here, and the old one not at all. An empty new
            // password just moves focus back to the field, with no message.
            if(TextUtils.isEmpty(newPwdEdit.getText())){
                newPwdEdit.requestFocus();
                return;
            }
            // A length failure shows a toast and keeps focus on the field. Nothing is sent.
            if(!TextValidator.isLpwdLengthValid(newPwdEdit.getText().toString())){
                ToastUtils.showToast(this, R.string.user_login_input_lpwd_length_error);
                newPwdEdit.requestFocus();
                return;
            }
            // 开启加载进度对话框
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
            // Both callbacks below dismiss the dialog opened above. The success path first returns
            // early if the activity is already destroyed.
            UserApi.changePassword(this, oldPwdEdit.getText().toString(), newPwdEdit.getText().toString()).observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // The reply can arrive after the screen is gone. Dismissing the dialog or
                    // toasting against a destroyed activity is skipped.
                    if(ActivityUtils.isActivityDestroyed(UserLoginPwdUpdateActivity.this)){
                        return;
                    }
                    // 关闭加载进度对话框
                    LoadingDialogFragment.dismiss(UserLoginPwdUpdateActivity.this);
                    // The server message is shown whatever the code, so failures are also reported
                    // through this toast. A missing message gives empty toast text.
                    ToastUtils.showToastText(UserLoginPwdUpdateActivity.this, GsonHelper.getString(jsonObject, "message", ""));
                    // The code defaults to -1 when absent, so a reply without one counts as a
                    // failure and the screen stays open.
                    if(GsonHelper.getInt(jsonObject, "code", -1) == 0){
                        // The success reply is handled as a login result, with an empty login type
                        // and false, so the stored session is refreshed before the screen closes.
                        UserSession.handleLoginResult(UserLoginPwdUpdateActivity.this, jsonObject, "", false);
                        finish();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    // 关闭加载进度对话框
                    LoadingDialogFragment.dismiss(UserLoginPwdUpdateActivity.this);
                    // Transport or parse errors only show the exception message. The user can
                    // submit again.
                    ToastUtils.showToastText(UserLoginPwdUpdateActivity.this, throwable.getMessage());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This guard runs before setContentView, so a missing user closes the screen without
        // inflating the layout or binding any views.
        if (UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // A stored phone number is required. Without one the screen closes the same way.
        if(TextUtils.isEmpty(UserSession.getUser(this).getPhone())){
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_login_pwd_update_activity);

        titleBar = ViewBinder.findView(this, R.id.titlebar);
        oldPwdEdit = ViewBinder.findView(this, R.id.user_login_pwd_update_oldpwd);
        newPwdEdit = ViewBinder.findView(this, R.id.user_login_pwd_update_newpwd);

        // lpwd equal to "1" selects title2 and, below, shows the old-password field. Any other
        // value, null included, selects title1 and hides that field.
        titleBar.setTitle(TextUtils.equals(UserSession.getUser(this).getLpwd(), "1")?R.string.user_login_pwd_update_title2:R.string.user_login_pwd_update_title1);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        ViewBinder.setVisible(this, R.id.user_login_pwd_update_oldpwd, TextUtils.equals(UserSession.getUser(this).getLpwd(), "1"));
        ViewBinder.setOnClickListener(this, R.id.user_login_pwd_update_submit, this);
    }

}
