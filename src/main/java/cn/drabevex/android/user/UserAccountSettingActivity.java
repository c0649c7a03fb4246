/*
 * Shows the signed-in user's phone number and login password state, and offers password change,
 * phone binding or rebinding, logout and an account destruction page. Each screen opened with
 * startActivityForResult reports back to onActivityResult, which turns the spinner on and calls
 * onRefresh. onRefresh renews the session by token login, stores the result in UserSession and
 * redraws the labels through showUserInfo. UserSession is the shared state, and the activity
 * closes itself when no user is held, both at creation and on each resume.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint("CheckResult")
public class UserAccountSettingActivity extends EasyActivity  implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the password update screen; onActivityResult does not look at it.
     */
    public static final int REQUEST_LPWD_UPDATE = 20042;
    /**
     * Result code set just before finishing after logout, so a caller that started this screen for
     * a result can tell a logout from a plain back.
     */
    public static final int RESULT_LOGOUT = 20053;
    TitleBar titleBar;
    RefreshLayout refreshLayout;
    TextView lpwdText;
    TextView phoneText;

    @Override
    public void onRefresh() {
        // onRefresh is also reached from onActivityResult, so this guard stops a token login for a
        // screen that is already gone.
        if (ActivityUtils.isActivityDestroyed(this)) return;
        UserApi.tokenLogin(this, new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject homeResult) throws Throwable {
                // The fresh login result is stored in the session before showUserInfo reads it
                // back. The spinner turned on in onActivityResult is stopped here, and onPause
                // also stops it.
                UserSession.handleLoginResult(UserAccountSettingActivity.this, homeResult, "TOKEN", false);
                refreshLayout.setRefreshing(false);
                showUserInfo();
            }
        });
    }

    public void logout(JsonObject result) {
        // Dismisses the loading dialog opened by onLogoutClick, ends the analytics profile, clears
        // the stored user and closes with RESULT_LOGOUT. It is also called directly with null when
        // no user can be loaded.
        LoadingDialogFragment.dismiss(this);
        UmengHelper.onProfileSignOff();
        UserSession.clearUser(this);
        setResult(RESULT_LOGOUT);
        finish();
    }

    public void showUserInfo() {
        UserBase user = UserSession.getUser(this);
        if(user != null) {
            phoneText.setText(user.getPhone());
            // The flag value "1" switches the label to the non-empty hint; any other value leaves
            // the layout's text unchanged.
            if(TextUtils.equals(user.getLpwd(), "1")) {
                lpwdText.setText(R.string.user_info_hint_non_empty);
            }
        } else {
            // With no user there is nothing to show, so any loading dialog is closed and the
            // activity goes back.
            LoadingDialogFragment.dismiss(this);
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request or result code, triggers a visible reload. This covers
        // both the password screen and the phone binding screen opened with code 20055.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped before any view id is checked.
        if(ClickUtils.isFastClick()) return;

        if(v.getId() == R.id.user_account_setting_lpwd_layout) {
            onLpwdClick(v);
        }
        if(v.getId() == R.id.user_account_setting_phone_layout) {
            onPhoneClick(v);
        }
        if(v.getId() == R.id.user_account_setting_logout) {
            onLogoutClick(v);
        }
        if(v.getId() == R.id.user_account_setting_destroy) {
            onDestoryClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves the view fields null, which is why onPause checks
        // refreshLayout first.
        if(UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_account_setting_activity);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        lpwdText = ViewBinder.findView(this, R.id.user_account_setting_lpwd);
        phoneText = ViewBinder.findView(this, R.id.user_account_setting_phone);
        ViewBinder.setOnClickListener(this, R.id.user_account_setting_lpwd_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_account_setting_phone_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_account_setting_logout, this);
        ViewBinder.setOnClickListener(this, R.id.user_account_setting_destroy, this);

        // Pull to refresh is off, so the spinner appears only when onActivityResult turns it on.
        refreshLayout.setRefreshEnabled(false);
        titleBar.setTitle(R.string.user_account_setting_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        // Fills the labels from the user already held in the session, with no network request.
        showUserInfo();
    }

    public void onDestoryClick(View v) {
        // The user comes from loadUser here. When that yields null, logout clears the local
        // session and closes the screen without asking.
        UserBase user = UserSession.loadUser(this, false);
        if (user == null) {
            logout(null);
            return;
        }
        EasyAlertDialogFragment.newInstance()
                .title(R.string.dialog_notice)
                .content(R.string.user_account_setting_destroy_tips)
                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.ItemSelectListener() {
                    @Override
                    public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
                        // Confirming opens the destruction page through the "url" action type;
                        // nothing is cleared locally at this point.
                        EasyTypeAction.execute(UserAccountSettingActivity.this, "", "url", "https://accounts.example/user/userDestroy");
                    }
                })
                .negativeButton(android.R.string.cancel, null)
                .show(this);
    }

    public void onLogoutClick(View v) {
        UserBase user = UserSession.loadUser(this, false);
        if(user == null) {
            logout(null);
            return;
        }
        EasyAlertDialogFragment.newInstance()
                .title(R.string.dialog_notice)
                .content(R.string.user_account_setting_logout_tips)
                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.ItemSelectListener() {
                    @Override
                    public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
                        // The loading dialog shown here is dismissed in logout once the server
                        // answers.
                        LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_out_going).showIn(UserAccountSettingActivity.this);
                        UserApi.logout(UserAccountSettingActivity.this, new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject result) throws Throwable {
                                // Local sign-out happens only inside this callback, after the
                                // analytics event is recorded.
                                UmengHelper.onEventWithTag(UserAccountSettingActivity.this, "USER_ACCOUNT_SETTING_CLICK", "USER_EXIT");
                                logout(result);
                            }
                        });
                    }
                })
                .negativeButton(android.R.string.cancel, null)
                .show(this);
    }

    public void onLpwdClick(View v) {
        UmengHelper.onEventWithTag(this, "USER_ACCOUNT_SETTING_CLICK", "LPWD_EDIT");
        startActivityForResult(new Intent(this, UserLoginPwdUpdateActivity.class), REQUEST_LPWD_UPDATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(refreshLayout != null) {
            // Stops a spinner left running if the user leaves before the token login answers. The
            // null check covers an early return from onCreate.
            refreshLayout.setRefreshing(false);
        }
    }

    public void onPhoneClick(View v) {
        UserBase user = UserSession.getUser(this);
        if(user != null) {
            // With no phone bound, the binding screen opens at once. With a phone, a confirmation
            // dialog comes first and then the same screen opens, both under request code 20055.
            if (TextUtils.isEmpty(user.getPhone())) {
                UmengHelper.onEventWithTag(this, "USER_ACCOUNT_SETTING_CLICK", "PHONE_BIND");
                startActivityForResult(new Intent(this, UserPhoneBindActivity.class), 20055);
            } else {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.dialog_notice)
                        .content(R.string.user_account_setting_phone_change_bind_tips)
                        .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.ItemSelectListener() {
                            @Override
                            public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
                                UmengHelper.onEventWithTag(UserAccountSettingActivity.this, "USER_ACCOUNT_SETTING_CLICK", "PHONE_CHANGE_BIND");
                                startActivityForResult(new Intent(UserAccountSettingActivity.this, UserPhoneBindActivity.class), 20055);
                            }
                        })
                        .negativeButton(android.R.string.cancel, null)
                        .show(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the session each time the screen returns to the foreground. If the user is
        // gone, it closes with the same fade as in onCreate.
        if(UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

}
