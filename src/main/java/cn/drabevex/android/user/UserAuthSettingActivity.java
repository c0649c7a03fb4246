/*
 * Lets a signed-in user link or unlink accounts on the three platforms SHARE_MEDIA calls WEIXIN,
 * SINA and QQ. onRefresh asks the server for the linked accounts and mirrors them in two places:
 * access and refresh tokens in SpUtils, and each row's label and selected state. onClick reads
 * that selected state, so a tap runs authorize for an unselected row and removeAuth for a selected
 * one. Both methods send their change through AuthApi, then call onRefresh again, so the rows and
 * stored tokens are rebuilt from the server list after every change.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.BaseResult;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

@SuppressLint("CheckResult")
public class UserAuthSettingActivity extends EasyActivity  implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    TitleBar titleBar;
    RefreshLayout refreshLayout;

    @Override
    public void loadData() {
        if (NetworkUtils.isConnected(this)) {
            onRefresh();
        } else {
            ToastUtils.showToastText(this, getString(R.string.tips_no_network));
        }
    }

    @Override
    public void onRefresh() {
        // Called again after every link and unlink, so a destroyed activity must not start another
        // request.
        if (ActivityUtils.isActivityDestroyed(this)) return;
        AuthApi.listAuth(this, new Consumer<ListResult<JsonObject>>() {
            @Override
            public void accept(@NonNull ListResult<JsonObject> result) throws Throwable {
                // Reset every platform to unbound, then mark the ones returned by the server
                SpUtils.putString2(UserAuthSettingActivity.this, "weixin_access_token", "");
                SpUtils.putString2(UserAuthSettingActivity.this, "weixin_refresh_token", "");
                SpUtils.putString2(UserAuthSettingActivity.this, "sina_access_token", "");
                SpUtils.putString2(UserAuthSettingActivity.this, "sina_refresh_token", "");
                SpUtils.putString2(UserAuthSettingActivity.this, "qq_access_token", "");
                SpUtils.putString2(UserAuthSettingActivity.this, "qq_refresh_token", "");
                ViewBinder.setText(UserAuthSettingActivity.this, R.id.user_auth_setting_weixin, R.string.user_auth_setting_hint_auth);
                ViewBinder.setText(UserAuthSettingActivity.this, R.id.user_auth_setting_sina, R.string.user_auth_setting_hint_auth);
                ViewBinder.setText(UserAuthSettingActivity.this, R.id.user_auth_setting_qq, R.string.user_auth_setting_hint_auth);
                ViewBinder.setSelected(UserAuthSettingActivity.this, R.id.user_auth_setting_weixin_layout, false);
                ViewBinder.setSelected(UserAuthSettingActivity.this, R.id.user_auth_setting_sina_layout, false);
                ViewBinder.setSelected(UserAuthSettingActivity.this, R.id.user_auth_setting_qq_layout, false);
                // A non-zero code closes the screen, but the reset above has already run by then,
                // so the stored tokens stay empty.
                if(result.code == 0) {
                    // Only entries whose openType is exactly WEIXIN, SINA or QQ are marked; others
                    // are ignored. For example, a list holding one QQ entry selects only the QQ
                    // row and stores its tokens, leaving the other two rows unselected with empty
                    // tokens. If one type appears twice, the later entry's tokens overwrite the
                    // earlier ones.
                    if(result.items != null && result.items.size() > 0) {
                        for(JsonObject one : result.items) {
                            // These strings equal the SHARE_MEDIA names that authorize and
                            // removeAuth send as the platform type, so server entries and rows
                            // match up.
                            if(TextUtils.equals(GsonHelper.getString(one, "openType", ""), "WEIXIN")) {
                                SpUtils.putString2(UserAuthSettingActivity.this, "weixin_access_token", GsonHelper.getString(one, "accessToken", ""));
                                SpUtils.putString2(UserAuthSettingActivity.this, "weixin_refresh_token", GsonHelper.getString(one, "refreshToken", ""));
                                ViewBinder.setText(UserAuthSettingActivity.this, R.id.user_auth_setting_weixin, R.string.user_auth_setting_hint_authed);
                                ViewBinder.setSelected(UserAuthSettingActivity.this, R.id.user_auth_setting_weixin_layout, true);
                            }
                            if(TextUtils.equals(GsonHelper.getString(one, "openType", ""), "SINA")) {
                                SpUtils.putString2(UserAuthSettingActivity.this, "sina_access_token", GsonHelper.getString(one, "accessToken", ""));
                                SpUtils.putString2(UserAuthSettingActivity.this, "sina_refresh_token", GsonHelper.getString(one, "refreshToken", ""));
                                ViewBinder.setText(UserAuthSettingActivity.this, R.id.user_auth_setting_sina, R.string.user_auth_setting_hint_authed);
                                ViewBinder.setSelected(UserAuthSettingActivity.this, R.id.user_auth_setting_sina_layout, true);
                            }
                            if(TextUtils.equals(GsonHelper.getString(one, "openType", ""), "QQ")) {
                                SpUtils.putString2(UserAuthSettingActivity.this, "qq_access_token", GsonHelper.getString(one, "accessToken", ""));
                                SpUtils.putString2(UserAuthSettingActivity.this, "qq_refresh_token", GsonHelper.getString(one, "refreshToken", ""));
                                ViewBinder.setText(UserAuthSettingActivity.this, R.id.user_auth_setting_qq, R.string.user_auth_setting_hint_authed);
                                ViewBinder.setSelected(UserAuthSettingActivity.this, R.id.user_auth_setting_qq_layout, true);
                            }
                        }
                    }
                } else {
                    finish();
                }
            }
        });
    }

    public void authorize(SHARE_MEDIA shareMedia) {
        if (ActivityUtils.isActivityDestroyed(this)) return;
        UmengHelper.onEventWithTag(this, "SOCIAL_OAUTH", shareMedia.name() + "");
        // The platform login's outcome comes back through the listener below. onActivityResult
        // hands activity results to the same helper.
        SocialShareHelper.getPlatformInfo2(this, shareMedia, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                ToastUtils.showToast(UserAuthSettingActivity.this, R.string.tips_login_social_start);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Each of uid, unionid, accessToken and refreshToken falls back to an empty string
                // when missing or empty, so addAuth always receives four non-null strings.
                if (data != null) {
                    String socialId = data.containsKey("uid") && !TextUtils.isEmpty(data.get("uid")) ? data.get("uid") : "";
                    String unionId = data.containsKey("unionid") && !TextUtils.isEmpty(data.get("unionid")) ? data.get("unionid") : "";
                    String accessToken = data.containsKey("accessToken") && !TextUtils.isEmpty(data.get("accessToken")) ? data.get("accessToken") : "";
                    String refreshToken = data.containsKey("refreshToken") && !TextUtils.isEmpty(data.get("refreshToken")) ? data.get("refreshToken") : "";
                    // The loading dialog stays up until the server answers addAuth.
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(UserAuthSettingActivity.this);
                    AuthApi.addAuth(UserAuthSettingActivity.this, shareMedia.name(), socialId, unionId, accessToken, refreshToken, new Consumer<BaseResult>() {
                        @Override
                        public void accept(@NonNull BaseResult result) throws Throwable {
                            // UI work is skipped if the screen was destroyed while the request
                            // ran.
                            if (ActivityUtils.isActivityDestroyed(UserAuthSettingActivity.this)) return;
                            LoadingDialogFragment.dismiss(UserAuthSettingActivity.this);
                            // The server's message is shown whatever the outcome. onRefresh then
                            // redraws the rows from the server list rather than from this result.
                            ToastUtils.showToastText(UserAuthSettingActivity.this, result.message + "");
                            onRefresh();
                        }
                    });
                } else {
                    // A completed login without data sends nothing to the server.
                    ToastUtils.showToast(UserAuthSettingActivity.this, R.string.tips_login_social_error);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.showToastText(UserAuthSettingActivity.this, t.getMessage() + "");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.showToast(UserAuthSettingActivity.this, R.string.tips_login_social_cancel);
            }
        });
    }

    public void removeAuth(SHARE_MEDIA shareMedia) {
        if (ActivityUtils.isActivityDestroyed(this)) return;
        // Unlinking needs a confirmation, and cancel does nothing.
        EasyAlertDialogFragment.newInstance()
                .title(R.string.dialog_notice)
                .content(R.string.user_auth_setting_delete_tips)
                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.ItemSelectListener() {
                    @Override
                    public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
                        // The event tag is the platform name, for example QQ for SHARE_MEDIA.QQ.
                        UmengHelper.onEventWithTag(UserAuthSettingActivity.this, "SOCIAL_OAUTH_DELETE", shareMedia.name() + "");
                        LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(UserAuthSettingActivity.this);
                        // Only the platform name is sent. The tokens stored in SpUtils are cleared
                        // by the following onRefresh once the server no longer lists that
                        // platform.
                        AuthApi.deleteAuth(UserAuthSettingActivity.this, shareMedia.name(), new Consumer<BaseResult>() {
                            @Override
                            public void accept(@NonNull BaseResult result) throws Throwable {
                                // Same steps as after addAuth: skip if destroyed, dismiss the
                                // loading dialog, show the server message and rebuild the rows.
                                if (ActivityUtils.isActivityDestroyed(UserAuthSettingActivity.this)) return;
                                LoadingDialogFragment.dismiss(UserAuthSettingActivity.this);
                                ToastUtils.showToastText(UserAuthSettingActivity.this, result.message + "");
                                onRefresh();
                            }
                        });
                    }
                })
                .negativeButton(android.R.string.cancel, null)
                .show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to SocialShareHelper, the helper that authorize starts the
        // platform login with.
        SocialShareHelper.onActivityResult2(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped.
        if(ClickUtils.isFastClick()) return;
        // A selected layout means the platform is already bound, so a click unbinds it
        if(v.getId() == R.id.user_auth_setting_weixin_layout) {
            // isSelected is set only in onRefresh, so it reflects the last server list.
            if(v.isSelected()) {
                removeAuth(SHARE_MEDIA.WEIXIN);
            } else {
                authorize(SHARE_MEDIA.WEIXIN);
            }
        }
        if(v.getId() == R.id.user_auth_setting_sina_layout) {
            if(v.isSelected()) {
                removeAuth(SHARE_MEDIA.SINA);
            } else {
                authorize(SHARE_MEDIA.SINA);
            }
        }
        if(v.getId() == R.id.user_auth_setting_qq_layout) {
            if(v.isSelected()) {
                removeAuth(SHARE_MEDIA.QQ);
            } else {
                authorize(SHARE_MEDIA.QQ);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves titleBar and refreshLayout null, which onPause
        // guards against.
        if(UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_auth_setting_activity);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        // Each row is visible only when its remote config flag is exactly "1". The SINA row is
        // driven by the user_auth_setting_weibo_enable key.
        ViewBinder.setVisible(this, R.id.user_auth_setting_weixin_layout, TextUtils.equals(AliMamaConfig.getConfig(this, "user_auth_setting_weixin_enable"), "1"));
        ViewBinder.setVisible(this, R.id.user_auth_setting_sina_layout, TextUtils.equals(AliMamaConfig.getConfig(this, "user_auth_setting_weibo_enable"), "1"));
        ViewBinder.setVisible(this, R.id.user_auth_setting_qq_layout, TextUtils.equals(AliMamaConfig.getConfig(this, "user_auth_setting_qq_enable"), "1"));
        ViewBinder.setOnClickListener(this, R.id.user_auth_setting_weixin_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_auth_setting_sina_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_auth_setting_qq_layout, this);

        // No initial onRefresh is made here, so the bound state appears only after loadData or an
        // auth change triggers a load.
        refreshLayout.setRefreshEnabled(false);
        titleBar.setTitle(R.string.user_auth_setting_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any spinner on leaving; the null check covers the early return in onCreate.
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the session each time the screen returns to the foreground, and closes it with
        // the onCreate fade if no user is held.
        if(UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }
}
