/*
 * Edits one text field of the user's profile. The caller names the field in the "key" extra and
 * passes a title, the current value and optional tips. Submitting sends the key and the typed text
 * to UserApi.updateUserField. A reply with code 0 goes to UserSession.handleLoginResult, and the
 * screen then finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.IntentExtras;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class UserBaseInfoUpdateActivity extends EasyActivity implements View.OnClickListener {
    TitleBar titleBar;
    TextView contentView;
    TextView tipsView;

    String title;
    String content;
    String tips;
    String key;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_info_update_submit) {
            // Empty text is not sent; the tap is ignored and no message is shown.
            if (TextUtils.isEmpty(contentView.getText())) {
                return;
            }
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
            UserApi.updateUserField(this, key, contentView.getText().toString()).observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject data) throws Throwable {
                    // The reply can arrive after the screen is destroyed; then the dialog dismiss
                    // and the session update are both skipped.
                    if (ActivityUtils.isActivityDestroyed(UserBaseInfoUpdateActivity.this)) {
                        return;
                    }
                    LoadingDialogFragment.dismiss(UserBaseInfoUpdateActivity.this);
                    ToastUtils.showToastText(UserBaseInfoUpdateActivity.this, GsonHelper.getString(data, "message", ""));
                    int code = GsonHelper.getInt(data, "code", -1);
                    // Any other code, or a missing one (-1), keeps the screen open with the
                    // server's message so the user can try again.
                    if (code == 0) {
                        UserSession.handleLoginResult(UserBaseInfoUpdateActivity.this, data, "", false);
                        finish();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    // A failure closes the dialog and shows the throwable's message, keeping the
                    // screen open for another submit.
                    LoadingDialogFragment.dismiss(UserBaseInfoUpdateActivity.this);
                    ToastUtils.showToastText(UserBaseInfoUpdateActivity.this, throwable.getMessage());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = IntentExtras.getString(getIntent(), "title", "");
        content = IntentExtras.getString(getIntent(), "content", "");
        tips = IntentExtras.getString(getIntent(), "tips", "");
        key = IntentExtras.getString(getIntent(), "key", "");
        // With no session user or no key there is nothing to edit, so the screen closes before any
        // layout is set.
        if (UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            finish();
            return;
        }
        setContentView(R.layout.user_info_update_activity);

        titleBar = ViewBinder.findView(this, R.id.titlebar);
        contentView = ViewBinder.findView(this, R.id.user_info_update_content);
        tipsView = ViewBinder.findView(this, R.id.user_info_update_tips);

        titleBar.setTitle(title);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));

        contentView.setText(content);
        tipsView.setText(tips);
        // The tips row is hidden when no tips extra was passed, as with the nickname and signature
        // launches in UserBaseInfoActivity.
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);

        ViewBinder.setOnClickListener(this, R.id.user_info_update_submit, this);
    }
}
