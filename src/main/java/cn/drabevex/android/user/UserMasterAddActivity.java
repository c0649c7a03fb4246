/*
 * Lets a signed-in user submit a master id. onCreate closes at once when there is no stored user.
 * Otherwise it fills the generic info-update layout with an add-master-id title and the stored
 * master id. Submit posts masterId to /api/user/writeMaster and shows the reply's message as a
 * toast. Code 0 closes the screen, and code 11003 opens UserPhoneBindActivity on top.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class UserMasterAddActivity extends EasyActivity implements View.OnClickListener {
    TitleBar titleBar;
    TextView masterIdView;
    TextView tipsView;

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.user_info_update_submit){
            // Empty text simply returns, with no message or focus change.
            if(TextUtils.isEmpty(masterIdView.getText())){
                return;
            }
            // 开启加载进度对话框
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
            ArrayMap<String, String> params = new ArrayMap<>();
            // The text is sent as a string form parameter with no trimming or format check.
            params.put("masterId", ""+masterIdView.getText().toString());
            ((EasyHttpPost)((EasyHttpPost) EasyHttp.post(this).url("/api/user/writeMaster")).params(params))
                    .observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // A late reply after the screen was destroyed is ignored entirely, dialog
                    // included.
                    if(ActivityUtils.isActivityDestroyed(UserMasterAddActivity.this)){
                        return;
                    }
                    // 关闭加载进度对话框
                    LoadingDialogFragment.dismiss(UserMasterAddActivity.this);
                    ToastUtils.showToastText(UserMasterAddActivity.this, GsonHelper.getString(jsonObject, "message", ""));
                    // getInt falls back to -1, so a reply without a code matches neither branch
                    // and the screen stays open.
                    if(GsonHelper.getInt(jsonObject, "code", -1) == 0){
                        finish();
                    }else if(GsonHelper.getInt(jsonObject, "code", -1) == 11003){
                        startActivity(new Intent(UserMasterAddActivity.this, UserPhoneBindActivity.class));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    // 关闭加载进度对话框
                    LoadingDialogFragment.dismiss(UserMasterAddActivity.this);
                    // Transport errors only toast the exception message. The entered id stays for
                    // another try.
                    ToastUtils.showToastText(UserMasterAddActivity.this, throwable.getMessage());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserSession.getUser(this) == null) {
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // The layout and view ids are the generic info-update ones, used here to hold the master
        // id.
        setContentView(R.layout.user_info_update_activity);

        titleBar = ViewBinder.findView(this, R.id.titlebar);
        masterIdView = ViewBinder.findView(this, R.id.user_info_update_content);
        tipsView = ViewBinder.findView(this, R.id.user_info_update_tips);

        titleBar.setTitle(R.string.user_info_master_id_add);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        // The field is pre-filled with the stored master id, so the current value can be
        // resubmitted unchanged.
        masterIdView.setText(UserSession.getUser(this).getMasterId());
        ViewBinder.setOnClickListener(this, R.id.user_info_update_submit, this);
    }

}
