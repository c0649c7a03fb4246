/*
 * Hosts the login screen, offering account login, several social platform logins, registration and
 * password reset. Each login the user starts first requires the policy agreement image to be
 * selected, then shows a loading dialog and sends a request through UserApi. Each reply goes
 * through UserSession.handleLoginResult into handleLoginResponse, which closes the screen with
 * RESULT_OK on code 0. The Huawei, Google, QQ web, register and reset screens report back through
 * onActivityResult, and the last kinds trigger a token login via onRefresh. A stored flag records
 * a temporary swap of the QQ app id, which finishWithAnimation and onBackPressed undo.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClassAvailability;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.huawei.HuaweiAuthHelper;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.util.List;

public class UserLoginActivity extends EasyActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_UNUSED = 20051;
    private static final int REQUEST_CODE_HUAWEI_LOGIN = 20052;
    public static final int REQUEST_CODE_QQ_WEB_LOGIN = 20053; // web api登录
    private static final int REQUEST_CODE_GOOGLE_LOGIN = 20054;
    /**
     * Results under this code are handled like register and reset. Cancel clears the session, and
     * OK runs a token login.
     */
    public static final int REQUEST_CODE_EXTRA_LOGIN = 20055;
    public static final int REQUEST_CODE_REGISTER = 20056;
    public static final int REQUEST_CODE_FORGET_PASSWORD = 20057;
    /**
     * Created in onCreate only on Huawei or Honor devices. Those are also the only devices where
     * the Huawei button is visible, so it is null whenever that button cannot be clicked.
     */
    private HuaweiIdAuthService huaweiAuthService;

    private TitleBar titleBar;
    private TextView accountInput;
    private EditText passwordInput;
    /**
     * The selected state of this image is the policy agreement flag itself. The agreement layout
     * click toggles it, and each login path reads it before starting.
     */
    private ImageView policyAgreementCheck;

    @Override
    public void finishWithAnimation(int rotateIn, int rotateOut) {
        // The flag is "1" only after the QQ web branch of onClick swapped the QQ app id. It is
        // cleared before the normal app id and secret are restored, so the restore runs once per
        // swap.
        if(TextUtils.equals(SpUtils.getString2(this, "sp_social_qq_appid_changed", "0"), "1")) {
            SpUtils.putString2(this, "sp_social_qq_appid_changed", "0");
            PlatformConfig.setQQZone(AliMamaConfig.getConfig(this, "social_qq_appid"), AliMamaConfig.getConfigSecret(this, "social_qq_appsecret"));
        }
        super.finishWithAnimation(rotateIn, rotateOut);
    }

    /**
     * Guards against a destroyed activity and an unaccepted policy, records the chosen platform,
     * and starts SDK authorization. The SDK result flows through SocialLoginListener and
     * SocialLoginCallback back into handleLoginResponse.
     */
    public void loginWithSocialMedia(SHARE_MEDIA media) {
        if(ActivityUtils.isActivityDestroyed(this)) {return;}
        if(!policyAgreementCheck.isSelected()) {
            ToastUtils.showToast(this, R.string.user_login_policy_agreement_tips_error);
            return;
        }
        UmengHelper.onEventWithTag(this, "SOCIAL_OAUTH", media.name()+"");
        SocialShareHelper.getPlatformInfo2(this, media, new SocialLoginListener(this, media));
    }

    public void handleLoginResponse(UserApi.LoginResult loginResult) {
        if(ActivityUtils.isActivityDestroyed(this)) {return;}

        // The dialog is dismissed and the message shown whatever the code. On a non-zero code the
        // screen stays open so the user can retry.
        LoadingDialogFragment.dismiss(this);
        ToastUtils.showToastText(this, loginResult.message+"");
        if(loginResult.code==0) {
            // Only account logins remember the typed id. The input list read in onCreate and by
            // the account dialog grows from here.
            if(TextUtils.equals(loginResult.loginType, "ACCOUNT")&&!TextUtils.isEmpty(accountInput.getText())) {
                UserSession.addInputId(this, accountInput.getText().toString());
            }
            UmengHelper.onProfileSignIn(loginResult.loginType+"", loginResult.user.getUserId());
            UmengPushUtils.enablePush(this, null);
            // The result must be set before finishing so the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK);
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request-code checks are separate ifs, not else-ifs, but each code is distinct, so at
        // most one branch matches. The Huawei and Google branches never return, so they also fall
        // through to SocialShareHelper.onActivityResult2 at the end.
        if (requestCode == REQUEST_CODE_HUAWEI_LOGIN) {
            LoadingDialogFragment.dismiss(this);
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                String accessToken = huaweiAccount.getAccessToken(); // The user's access code.
                String socialId = huaweiAccount.getOpenId();
                String unionId = huaweiAccount.getUnionId();
                // The union id is preferred when present, otherwise the open id is kept. Both raw
                // ids are still sent separately.
                socialId = TextUtils.isEmpty(unionId)?socialId:unionId;
                String name = huaweiAccount.getDisplayName();
                String icon = huaweiAccount.getAvatarUriString();

                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(this);
                UserApi.socialLogin(this, accessToken, "", huaweiAccount.getOpenId(), huaweiAccount.getUnionId(), socialId, "HUAWEI", name, icon, "", "", "", new io.reactivex.rxjava3.functions.Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                        handleLoginResponse(UserSession.handleLoginResult(UserLoginActivity.this, jsonObject, "HUAWEI", true));
                    }
                });
            } else { // The sign-in failed; show the cause.
                ToastUtils.showToastText(this, authHuaweiIdTask.getException().getMessage());
            }
        }
        // Cancel clears any session and stops. OK shows the loading dialog and runs a token login
        // through onRefresh, whose reply decides whether the screen closes. Any other result code
        // falls through to the SDK handler at the end. The register, reset and extra login
        // branches below follow the same rule.
        if(requestCode == REQUEST_CODE_QQ_WEB_LOGIN) {
            if(resultCode==Activity.RESULT_CANCELED) {
                UserSession.clearUser(this);
                return;
            } else if(resultCode==Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(this);
                onRefresh();
                return;
            }
        }
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            LoadingDialogFragment.dismiss(this);
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    String accessToken = account.getIdToken();
                    String socialId = account.getId();
                    // Both ids come from account.getId(), so the preference on the next line
                    // always leaves socialId equal to that id.
                    String unionId = account.getId();
                    socialId = TextUtils.isEmpty(unionId)?socialId:unionId;
                    String name = account.getDisplayName();
                    String icon = account.getPhotoUrl()!=null?account.getPhotoUrl().toString():"";

                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(this);
                    UserApi.socialLogin(this, accessToken, "", account.getId(), account.getId(), socialId, "GOOGLE", name, icon, "", "", "", new io.reactivex.rxjava3.functions.Consumer<JsonObject>() {
                        @Override
                        public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                            handleLoginResponse(UserSession.handleLoginResult(UserLoginActivity.this, jsonObject, "GOOGLE", true));
                        }
                    });
                } else {
                    ToastUtils.showToast(this, R.string.tips_login_fail);
                }
            } catch (ApiException e) {
                LogUtils.error(e, e.getMessage());
            }
        }
        if (requestCode == REQUEST_CODE_EXTRA_LOGIN) {
            if(resultCode==Activity.RESULT_CANCELED) {
                UserSession.clearUser(this);
                return;
            } else if(resultCode==Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(this);
                onRefresh();
                return;
            }
        }
        if (requestCode == REQUEST_CODE_REGISTER) {
            if(resultCode==Activity.RESULT_CANCELED) {
                UserSession.clearUser(this);
                return;
            } else if(resultCode==Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(this);
                onRefresh();
                return;
            }
        }
        if (requestCode == REQUEST_CODE_FORGET_PASSWORD) {
            if(resultCode==Activity.RESULT_CANCELED) {
                UserSession.clearUser(this);
                return;
            } else if(resultCode==Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(this);
                onRefresh();
                return;
            }
        }
        // Reached for SDK-driven social logins such as WeChat, QQ and Sina, and for any result not
        // consumed above. It lets the social SDK deliver its result to the SocialLoginListener.
        SocialShareHelper.onActivityResult2(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LoadingDialogFragment.dismiss(this);
        if(TextUtils.equals(SpUtils.getString2(this, "sp_social_qq_appid_changed", "0"), "1")) {
            SpUtils.putString2(this, "sp_social_qq_appid_changed", "0");
            PlatformConfig.setQQZone(AliMamaConfig.getConfig(this, "social_qq_appid"), AliMamaConfig.getConfigSecret(this, "social_qq_appsecret"));
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped before any branch runs, so one tap cannot start two
        // logins.
        if(ClickUtils.isFastClick()) return;

        if(v.getId()==R.id.login_show_lpwd) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "SHOW_PWD_CLICK");
            // The tag keyed by R.id.login_input_lpwd holds "1" while the password is shown. A null
            // or "0" tag means hidden, so the first tap reveals it.
            if(passwordInput.getTag(R.id.login_input_lpwd)!=null&&!passwordInput.getTag(R.id.login_input_lpwd).toString().equals("0")) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type can move the cursor, so it is placed back at the end of
                // the text.
                passwordInput.setSelection(passwordInput.getText().length());
                passwordInput.setTag(R.id.login_input_lpwd, "0");
                ViewBinder.setSelected(this, R.id.login_show_lpwd, false);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setSelection(passwordInput.getText().length());
                passwordInput.setTag(R.id.login_input_lpwd, "1");
                ViewBinder.setSelected(this, R.id.login_show_lpwd, true);
            }
        } else if(v.getId()==R.id.login_show_account) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "SHOW_ACCOUNT_CLICK");
            final String[] accounts = UserSession.getInputIds(this);
            // With no saved ids nothing happens. onCreate also keeps this button hidden in that
            // case.
            if(accounts==null||accounts.length<1) return;
            EasyAlertDialogFragment.newInstance().title(R.string.tips_login_dialog_show_account).items(accounts, new EasyAlertDialogFragment.ItemSelectListener() {
                @Override
                public void onItemSelected(EasyAlertDialogFragment fragment, int which) {
                    accountInput.setText(accounts[which]);
                }
            }).show(this);
        } else if(v.getId()==R.id.user_login_btn) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_ACCOUNT_CLICK");
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            // The checks run in this order, and each failure focuses the offending field. For
            // example a 7-character password passes the empty check but is rejected by the length
            // check. The policy check comes last.
            if(TextUtils.isEmpty(account)) {
                ToastUtils.showToast(this, R.string.user_login_input_account_hint);
                accountInput.requestFocus();
                return;
            }
            if(TextUtils.isEmpty(password)) {
                ToastUtils.showToast(this, R.string.user_login_input_lpwd_hint);
                passwordInput.requestFocus();
                return;
            }
            if(password.length()<8) {
                ToastUtils.showToast(this, R.string.user_login_input_lpwd_length_error);
                passwordInput.requestFocus();
                return;
            }
            if(!policyAgreementCheck.isSelected()) {
                ToastUtils.showToast(this, R.string.user_login_policy_agreement_tips_error);
                return;
            }
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(this);
            UserApi.accountLogin(this, account, password, new io.reactivex.rxjava3.functions.Consumer<JsonObject>() {
                @Override
                public void accept(@androidx.annotation.NonNull JsonObject jsonObject) throws Throwable {
                    handleLoginResponse(UserSession.handleLoginResult(UserLoginActivity.this, jsonObject, "ACCOUNT", true));
                }
            });
        } else if(v.getId()==R.id.login_platform_huawei) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_HUAWEI");
            if(!policyAgreementCheck.isSelected()) {
                ToastUtils.showToast(this, R.string.user_login_policy_agreement_tips_error);
                return;
            }
            ToastUtils.showToast(this, R.string.tips_login_social_start);
            // The result arrives in onActivityResult under REQUEST_CODE_HUAWEI_LOGIN. That branch
            // dismisses a loading dialog even though none is shown here.
            startActivityForResult(huaweiAuthService.getSignInIntent(), REQUEST_CODE_HUAWEI_LOGIN);
        } else if(v.getId()==R.id.login_platform_weixin) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN");
            loginWithSocialMedia(SHARE_MEDIA.WEIXIN);
        } else if(v.getId()==R.id.login_platform_qq) {
            // QQ has three routes. If web login is enabled and a web app id is configured, the SDK
            // is repointed to that id. If web login is enabled without an id, a URL screen opens.
            // Otherwise the normal SDK login runs when it is enabled. When neither flag is set the
            // tap does nothing.
            if(UserSession.isQqWebLoginEnabled(this)) {
                UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ_WEB");
                UmengHelper.onEventWithTag(this, "SOCIAL_OAUTH", "QQ_WEB");
                if(!TextUtils.isEmpty(AliMamaConfig.getConfig(this, "social_qq_web_appid"))) {
                    // The flag and the swapped app id are set before loginWithSocialMedia checks
                    // the policy. If that check fails, the swap stays in place until
                    // finishWithAnimation or onBackPressed restores it.
                    SpUtils.putString2(this, "sp_social_qq_appid_changed", "1");
                    PlatformConfig.setQQZone(AliMamaConfig.getConfig(this, "social_qq_web_appid"), AliMamaConfig.getConfigSecret(this, "social_qq_web_appsecret"));
                    loginWithSocialMedia(SHARE_MEDIA.QQ);
                } else {
                    // loginWithSocialMedia performs its own policy check, so this explicit one
                    // covers only the URL screen path.
                    if(!policyAgreementCheck.isSelected()) {
                        ToastUtils.showToast(this, R.string.user_login_policy_agreement_tips_error);
                        return;
                    }
                    // The URL screen reports back under REQUEST_CODE_QQ_WEB_LOGIN, and OK then
                    // triggers a token login rather than a social login call.
                    EasyTypeAction.executeWithRequestCode(this, "QQ登录", "url", EasyHttp.getUrl(this, getString(R.string.url_login_qq_web)).toString(), "", UserLoginActivity.REQUEST_CODE_QQ_WEB_LOGIN);
                }
            } else if(UserSession.isQqLoginEnabled(this)) {
                UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ");
                loginWithSocialMedia(SHARE_MEDIA.QQ);
            }
        } else if(v.getId()==R.id.login_platform_sina) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_SINA");
            loginWithSocialMedia(SHARE_MEDIA.SINA);
        } else if(v.getId()==R.id.login_platform_google) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_GOOGLE");
            if(!policyAgreementCheck.isSelected()) {
                ToastUtils.showToast(this, R.string.user_login_policy_agreement_tips_error);
                return;
            }
            ToastUtils.showToast(this, R.string.tips_login_social_start);
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build());
            // A cached Google account is signed out first. The sign-in screen is then launched
            // from the completion callback, so the launch waits for sign-out to finish.
            if(GoogleSignIn.getLastSignedInAccount(this)!=null) {
                googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                        Intent signInIntent = googleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_LOGIN);
                    }
                });
            } else {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_LOGIN);
            }
        } else if(v.getId()==R.id.login_platform_facebook) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_FACEBOOK");
            loginWithSocialMedia(SHARE_MEDIA.FACEBOOK);
        } else if(v.getId()==R.id.login_platform_twitter) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "LOGIN_PLATFORM_TWITTER");
            loginWithSocialMedia(SHARE_MEDIA.TWITTER);
        } else if(v.getId()==R.id.login_register) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "PHONE_REGISTER_CLICK");
            if(!policyAgreementCheck.isSelected()) {
                ToastUtils.showToast(this, R.string.user_login_policy_agreement_tips_error);
                return;
            }
            // The register and reset screens report back under their own codes. OK triggers a
            // token login, and cancel clears the session.
            startActivityForResult(new Intent(this, UserPhoneSignUpActivity.class), REQUEST_CODE_REGISTER);
        } else if(v.getId()==R.id.login_forget) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "PHONE_FORGET_CLICK");
            if(!policyAgreementCheck.isSelected()) {
                ToastUtils.showToast(this, R.string.user_login_policy_agreement_tips_error);
                return;
            }
            startActivityForResult(new Intent(this, UserLoginPwdResetActivity.class), REQUEST_CODE_FORGET_PASSWORD);
        } else if(v.getId()==R.id.user_login_policy_agreement_layout) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "SERVICE_POLICY_AGREEMENT_RADIO_CLICK");
            policyAgreementCheck.setSelected(!policyAgreementCheck.isSelected());
        } else if(v.getId()==R.id.login_agreement) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "SERVICE_AGREEMENT_CLICK");
            EasyTypeAction.execute(this, getString(R.string.about_agreement), "url", EasyHttp.getUrl(this, AliMamaConfig.getConfig(this, "url_agreement")).toString());
        } else if(v.getId()==R.id.login_policy) {
            UmengHelper.onEventWithTag(this, "LOGIN_CLICK", "SERVICE_POLICY_CLICK");
            EasyTypeAction.execute(this, getString(R.string.about_policy), "url", EasyHttp.getUrl(this, AliMamaConfig.getConfig(this, "url_policy")).toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
        // An optional "tips" extra is shown once as a toast when the screen opens.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("tips"))) {
            ToastUtils.showToastText(this, getIntent().getStringExtra("tips"));
        }

        this.titleBar = (TitleBar) ViewBinder.findView(this, R.id.titlebar);
        this.accountInput = (TextView) ViewBinder.findView(this, R.id.login_input_account);
        this.passwordInput = (EditText) ViewBinder.findView(this, R.id.login_input_lpwd);
        ViewBinder.setOnClickListener(this, R.id.login_show_lpwd, this);
        ViewBinder.setOnClickListener(this, R.id.login_show_account, this);
        this.policyAgreementCheck = (ImageView) ViewBinder.findView(this, R.id.user_login_policy_agreement_radio);
        ViewBinder.setOnClickListener(this, R.id.user_login_btn, this);
        ViewBinder.setOnClickListener(this, R.id.login_platform_huawei, this);
        ViewBinder.setOnClickListener(this, R.id.login_platform_weixin, this);
        ViewBinder.setOnClickListener(this, R.id.login_platform_qq, this);
        ViewBinder.setOnClickListener(this, R.id.login_platform_sina, this);
        ViewBinder.setOnClickListener(this, R.id.login_platform_google, this);
        ViewBinder.setOnClickListener(this, R.id.login_platform_facebook, this);
        ViewBinder.setOnClickListener(this, R.id.login_platform_twitter, this);
        ViewBinder.setOnClickListener(this, R.id.login_register, this);
        ViewBinder.setOnClickListener(this, R.id.login_forget, this);
        ViewBinder.setOnClickListener(this, R.id.user_login_policy_agreement_layout, this);
        ViewBinder.setOnClickListener(this, R.id.login_agreement, this);
        ViewBinder.setOnClickListener(this, R.id.login_policy, this);

        final String[] accounts = UserSession.getInputIds(this);
        // The history button is made visible only when saved ids exist. Otherwise it keeps its
        // layout visibility.
        if(accounts!=null&&accounts.length>0) {
            ViewBinder.setVisible(this, R.id.login_show_account, true);
        }

        // The platform title appears when any of the six SDK-backed logins is enabled. Huawei and
        // Google visibility do not count toward it.
        ViewBinder.setVisible(this, R.id.login_platform_title_layout, UserSession.isWeixinLoginEnabled(this)
                ||UserSession.isQqWebLoginEnabled(this)
                ||UserSession.isQqLoginEnabled(this)
                ||UserSession.isSinaLoginEnabled(this)
                ||UserSession.isFacebookLoginEnabled(this)
                || UserSession.isTwitterLoginEnabled(this));
        ViewBinder.setVisible(this, R.id.login_platform_huawei, HuaweiAuthHelper.isHuaweiOrHonor());
        ViewBinder.setVisible(this, R.id.login_platform_weixin, UserSession.isWeixinLoginEnabled(this));
        ViewBinder.setVisible(this, R.id.login_platform_qq, UserSession.isQqWebLoginEnabled(this)||UserSession.isQqLoginEnabled(this));
        ViewBinder.setVisible(this, R.id.login_platform_sina, UserSession.isSinaLoginEnabled(this));
        // Google login needs three things together: config value "1", the Google sign-in class
        // present at runtime, and the UMENG_CHANNEL meta-data equal to "google" ignoring case.
        ViewBinder.setVisible(this, R.id.login_platform_google, TextUtils.equals(AliMamaConfig.getConfig(this, "login_type_google"), "1")&& ClassAvailability.isAvailable("com.google.android.gms.auth.api.signin.GoogleSignIn")&&"google".equalsIgnoreCase(PackageUtil.getMetaDataValue(this, "UMENG_CHANNEL")));
        ViewBinder.setVisible(this, R.id.login_platform_facebook, UserSession.isFacebookLoginEnabled(this)&&"google".equalsIgnoreCase(PackageUtil.getMetaDataValue(this, "UMENG_CHANNEL")));
        ViewBinder.setVisible(this, R.id.login_platform_twitter, UserSession.isTwitterLoginEnabled(this)&&"google".equalsIgnoreCase(PackageUtil.getMetaDataValue(this, "UMENG_CHANNEL")));

        // The channel check splits the screen two ways. The google channel hides register and
        // reset, and any other channel hides Google, Facebook and Twitter regardless of the checks
        // above.
        if("google".equalsIgnoreCase(PackageUtil.getMetaDataValue(this, "UMENG_CHANNEL"))) {
            // Google渠道屏蔽注册和忘记密码
            ViewBinder.setVisibility(this, R.id.login_register, View.GONE);
            ViewBinder.setVisibility(this, R.id.login_forget, View.GONE);
        } else {
            ViewBinder.setVisibility(this, R.id.login_platform_google, View.GONE);
            ViewBinder.setVisibility(this, R.id.login_platform_facebook, View.GONE);
            ViewBinder.setVisibility(this, R.id.login_platform_twitter, View.GONE);
        }

        titleBar.setTitle(R.string.user_login_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        // A "userId" extra takes priority. Otherwise the last element of the saved input id list
        // fills the account field.
        String account = getIntent().getStringExtra("userId");
        if(!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
        } else {
            List<String> inputIds = UserSession.getInputIdList(this);
            if(inputIds!=null&&inputIds.size()>0) {
                accountInput.setText(inputIds.get(inputIds.size()-1));
            }
        }

        // 初始化华为登录服务
        if(HuaweiAuthHelper.isHuaweiOrHonor()) {
            this.huaweiAuthService = HuaweiAuthHelper.createAuthService(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the social SDK helper's hold on this activity after the default destroy
        // handling.
        SocialShareHelper.release2(this);
    }

    /**
     * Sends a token login after another screen reported success. Unlike the other paths, it passes
     * false as the last argument to handleLoginResult. The destroyed check prevents starting a
     * request for a dead activity.
     */
    public void onRefresh() {
        if(ActivityUtils.isActivityDestroyed(this)) {return;}
        UserApi.tokenLogin(this, new io.reactivex.rxjava3.functions.Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                handleLoginResponse(UserSession.handleLoginResult(UserLoginActivity.this, jsonObject, "TOKEN", false));
            }
        });
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Whenever loadUser finds a stored user on resume, the screen closes at once with
        // RESULT_OK. This includes returning from another screen that completed a login.
        if(UserSession.loadUser(this, false)!=null) {
            setResult(Activity.RESULT_OK);
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }
}
