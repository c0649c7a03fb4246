/*
 * Shows the signed-in user's profile and sends each row tap to an editor: the avatar goes through
 * an image picker, a cropper and an upload; gender is chosen in a dialog; nickname and signature
 * open UserBaseInfoUpdateActivity; the master and settings rows open their own screens. A
 * successful edit passes the server reply to UserSession.handleLoginResult and then redraws from
 * the session with loadUserInfo, which is the only method that fills the views. An activity result
 * that no branch of onActivityResult handles starts a token login, which refreshes both the
 * session and the views. If no user is found at creation, on resume or during a redraw, the screen
 * closes.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.crop.ImageCropper;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.imageselector.ImageSelectorBuilder;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("CheckResult")
public class UserBaseInfoActivity extends EasyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the nickname and signature editors. onActivityResult has no branch of its
     * own for it, so their return falls through to the refresh.
     */
    public static final int REQUEST_UPDATE_INFO = 20041;
    public static final int REQUEST_CODE_SPARE = 20053;
    TitleBar titleBar;
    RefreshLayout refreshLayout;

    ImageView avatarView;
    TextView nickNameView;
    TextView genderView;
    TextView signatureView;
    TextView userIdView;
    TextView masterIdView;

    public void loadUserInfo() {
        UserBase userBase = UserSession.getUser(this);
        if (userBase != null) {
            GlideLoader.with(this).loadString(userBase.getAvatar()).setPlaceholder(R.drawable.avatar_default).dontTransform().into(avatarView);
            userIdView.setText(userBase.getUserId());
            nickNameView.setText(userBase.getNickName());
            // Gender 1 and 2 pick their labels, and 0 or any other value shows the empty hint. The
            // gender dialog sends which + 1, so its two items map onto exactly these two codes.
            genderView.setText(userBase.getGender() == 1 ? R.string.user_info_gender_1 : (userBase.getGender() == 2 ? R.string.user_info_gender_2 : R.string.user_info_hint_empty));
            signatureView.setText(userBase.getSignature());
            // When the session reports a master, the row shows only a non-empty hint, not the id
            // itself; otherwise the row is cleared.
            if (UserSession.isMaster(this)) {
                masterIdView.setText(R.string.user_info_hint_non_empty);
            } else {
                masterIdView.setText("");
            }
        } else {
            // No user is left to draw, so any loading dialog still showing is closed before
            // leaving.
            LoadingDialogFragment.dismiss(this);
            onBackPressed();
        }
    }

    public void onAccountSettingClick(View view) {
        if (UserSession.getUser(this) != null) {
            UmengHelper.onEventWithTag(this, "USER_INFO_CLICK", "USER_INFO_ACCOUNT_SETTING");
            Intent intent = new Intent(this, UserAccountSettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker's result: the first picked image goes on to cropping.
        if (requestCode == ImageSelectorBuilder.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> imageList = ImageSelectorBuilder.getResultList(data);  // 获取选择结果
            // Only the first path in the list is cropped, and the cropper reports back here under
            // its own request code.
            ImageCropper.of(this, new File(imageList.get(0))).start(this);
        } else if (requestCode == ImageCropper.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // The loading dialog stays up until the upload callback dismisses it.
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_uploading).showIn(this);
                UserApi.uploadAvatar(this, ImageCropper.getResultPath(data), new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                        LoadingDialogFragment.dismiss(UserBaseInfoActivity.this);
                        ToastUtils.showToastText(UserBaseInfoActivity.this, GsonHelper.getString(jsonObject, "message", ""));
                        int code = GsonHelper.getInt(jsonObject, "code", -1);
                        // Only code 0 passes the reply to handleLoginResult and redraws. Any other
                        // code, or a missing one (read as -1), leaves the session as it was after
                        // the message toast.
                        if (code == 0) {
                            UserSession.handleLoginResult(UserBaseInfoActivity.this, jsonObject, "", false);
                            loadUserInfo();
                        }
                    }
                });
            } else {
                // A crop result with no data intent has no path to upload, so it is reported as an
                // upload failure and the server is not called.
                ToastUtils.showToast(this, R.string.tips_upload_fail);
            }
        } else {
            // Every other result lands here, including a cancelled picker or cropper and the
            // REQUEST_UPDATE_INFO return. Example: after a nickname save, the editor finishes
            // without setting a result, so RESULT_CANCELED arrives here; the spinner shows, and
            // the new name appears once onRefresh's callback calls loadUserInfo.
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    public void onAuthSettingClick(View view) {
        if (UserSession.getUser(this) != null) {
            UmengHelper.onEventWithTag(this, "USER_INFO_CLICK", "USER_INFO_AUTH_SETTING");
            Intent intent = new Intent(this, UserAuthSettingActivity.class);
            startActivity(intent);
        }
    }

    public void onAvatarClick(View view) {
        UmengHelper.onEventWithTag(this, "USER_INFO_CLICK", "AVATAR_EDIT");
        // The camera entry is enabled; the picked images come back to onActivityResult under the
        // picker's request code.
        ImageSelectorBuilder.create().setShowCamera(true).startFromActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Returning on a fast click keeps a double tap from launching the same editor or dialog
        // twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // These are separate ifs, not else-if. Layout ids are distinct, so at most one branch runs
        // per tap.
        if (v.getId() == R.id.user_info_my_avatar_layout) {
            onAvatarClick(v);
        }
        if (v.getId() == R.id.user_info_userid_layout) {
            // The user id row has no editor; the tap only shows why.
            ToastUtils.showToast(this, R.string.tips_user_id_can_not_modify);
        }
        if (v.getId() == R.id.user_info_gender_layout) {
            onGenderClick(v);
        }
        if (v.getId() == R.id.user_info_nick_name_layout) {
            onNickNameClick(v);
        }
        if (v.getId() == R.id.user_info_signature_layout) {
            onSignatureClick(v);
        }
        if (v.getId() == R.id.user_info_master_id_layout) {
            onMasterLayoutClick(v);
        }
        if (v.getId() == R.id.user_info_auth_setting) {
            onAuthSettingClick(v);
        }
        if (v.getId() == R.id.user_info_account_setting) {
            onAccountSettingClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no session user, nothing is inflated. Returning before setContentView leaves every
        // view field null, which is why onPause null-checks refreshLayout.
        if (UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_info_activity);

        titleBar = ViewBinder.findView(this, R.id.titlebar);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);

        avatarView = ViewBinder.findView(this, R.id.user_info_my_avatar);
        nickNameView = ViewBinder.findView(this, R.id.user_info_nick_name);
        genderView = ViewBinder.findView(this, R.id.user_info_gender);
        signatureView = ViewBinder.findView(this, R.id.user_info_signature);
        userIdView = ViewBinder.findView(this, R.id.user_info_userid);
        masterIdView = ViewBinder.findView(this, R.id.user_info_master_id);

        ViewBinder.setOnClickListener(this, R.id.user_info_my_avatar_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_info_userid_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_info_gender_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_info_nick_name_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_info_signature_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_info_master_id_layout, this);
        ViewBinder.setOnClickListener(this, R.id.user_info_auth_setting, this);
        ViewBinder.setOnClickListener(this, R.id.user_info_account_setting, this);

        // Pull-to-refresh is off; the spinner is driven only from code, in onActivityResult and in
        // onRefresh's callback.
        refreshLayout.setRefreshEnabled(false);

        //根据配置显示布局
        ViewBinder.setVisible(this, R.id.user_info_master_id_layout, TextUtils.equals(AliMamaConfig.getConfig(this, "user_info_master_id_layout_visible"), "1"));
        // Each of these two rows shows only when its config value is exactly "1". TextUtils.equals
        // treats a null value as unequal, so a missing key hides the row.
        ViewBinder.setVisible(this, R.id.user_info_auth_setting, TextUtils.equals(AliMamaConfig.getConfig(this, "user_info_auth_setting_layout_enable"), "1"));

        titleBar.setTitle(R.string.user_info_title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        loadUserInfo();
    }

    public void onGenderClick(View view) {
        UserBase userBase = UserSession.getUser(this);
        if (userBase != null) {
            // The editability flag comes from stored preferences and defaults to "0" when it is
            // absent.
            String genderEditable = SpUtils.getString2(this, "user_gender_editable", "0");
            if (!TextUtils.equals(genderEditable, "1")) {
                ToastUtils.showToast(this, R.string.tips_user_gender_can_not_modify);
            }
            // A gender above 0 is locked unless the flag is "1". An unset gender (0) still reaches
            // the dialog, so it can be chosen once.
            if (userBase.getGender() > 0 && !TextUtils.equals(genderEditable, "1")) {
                return;
            }
            UmengHelper.onEventWithTag(this, "USER_INFO_CLICK", "GENDER_CLICK");
            String[] list = new String[]{getString(R.string.user_info_gender_1), getString(R.string.user_info_gender_2)};
            EasyAlertDialogFragment.newInstance().title(R.string.user_info_gender_choose)
                    .items(list, new EasyAlertDialogFragment.ItemSelectListener() {
                        @Override
                        public void onItemSelected(EasyAlertDialogFragment dialog, int which) {
                            LoadingDialogFragment.newInstance().setTextId(R.string.tips_updating).showIn(UserBaseInfoActivity.this);
                            // which is 0 or 1 for the two items and is sent as "1" or "2", the
                            // codes loadUserInfo maps back to labels.
                            UserApi.updateUserField(UserBaseInfoActivity.this, "gender", (which + 1) + "").observeToJson().subscribe(new Consumer<JsonObject>() {
                                @Override
                                public void accept(@NonNull JsonObject data) throws Throwable {
                                    LoadingDialogFragment.dismiss(UserBaseInfoActivity.this);
                                    ToastUtils.showToastText(UserBaseInfoActivity.this, GsonHelper.getString(data, "message", ""));
                                    int code = GsonHelper.getInt(data, "code", -1);
                                    // Only code 0 updates the session and redraws; other codes
                                    // just show the server's message.
                                    if (code == 0) {
                                        UserSession.handleLoginResult(UserBaseInfoActivity.this, data, "", false);
                                        loadUserInfo();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Throwable {
                                    // A failure only closes the dialog and logs the error, so the
                                    // shown gender stays as it was.
                                    LoadingDialogFragment.dismiss(UserBaseInfoActivity.this);
                                    LogUtils.error(throwable, throwable.getMessage());
                                }
                            });
                        }
                    }).show(this);
        }
    }

    public void onMasterLayoutClick(View view) {
        // getUser is called twice here; the first call's null check guards the second call's
        // getMasterId.
        if (UserSession.getUser(this) != null && TextUtils.isEmpty(UserSession.getUser(this).getMasterId())) {
            UmengHelper.onEventWithTag(this, "USER_INFO_CLICK", "USER_INFO_MASTER_ID");
            Intent intent = new Intent(this, UserMasterAddActivity.class);
            startActivity(intent);
        }
    }

    public void onNickNameClick(View view) {
        UserBase userBase = UserSession.getUser(this);
        if (userBase != null) {
            UmengHelper.onEventWithTag(this, "USER_INFO_CLICK", "NICK_NAME_EDIT");
            // The editor gets a title, the field key it will send to the server, and the current
            // value to prefill. Its return comes back under REQUEST_UPDATE_INFO.
            Intent intent = new Intent(this, UserBaseInfoUpdateActivity.class);
            intent.putExtra("title", getString(R.string.user_info_set_nickname));
            intent.putExtra("key", "nickName");
            intent.putExtra("content", userBase.getNickName());
            startActivityForResult(intent, REQUEST_UPDATE_INFO);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is null after the early finish in onCreate, where no layout was set.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // onRefresh is also called from onActivityResult, so it returns when the activity is
        // already destroyed.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        UserApi.tokenLogin(this, new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject data) throws Throwable {
                // The session is updated before the destroyed check, so the refreshed user is
                // stored even if this screen is gone; only the view work is skipped.
                UserSession.handleLoginResult(UserBaseInfoActivity.this, data, "TOKEN", false);
                if (ActivityUtils.isActivityDestroyed(UserBaseInfoActivity.this)) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                loadUserInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is checked again on each resume, since the account and settings screens
        // opened from here return through this point. A null user sends this screen back.
        if (UserSession.loadUser(this, false) == null) {
            onBackPressed();
        }
    }

    public void onSignatureClick(View view) {
        UserBase userBase = UserSession.getUser(this);
        if (userBase != null) {
            UmengHelper.onEventWithTag(this, "USER_INFO_CLICK", "SIGNATURE_EDIT");
            // Same editor and request code as the nickname row; only the title, key and current
            // value differ.
            Intent intent = new Intent(this, UserBaseInfoUpdateActivity.class);
            intent.putExtra("title", getString(R.string.user_info_set_signature));
            intent.putExtra("key", "signature");
            intent.putExtra("content", userBase.getSignature());
            startActivityForResult(intent, REQUEST_UPDATE_INFO);
        }
    }
}
