/*
 * Receives the social SDK's authorization callbacks for one platform and turns a successful
 * profile map into a server login request. onComplete normalises the map, stores every entry in
 * preferences, extracts tokens, ids and profile fields, shows a loading dialog and calls
 * UserApi.socialLogin. The reply goes through SocialLoginCallback, which reaches back to the
 * activity held here. Start, cancel, error and a null map each end in a toast only.
 */
package cn.drabevex.android.user;

import android.text.TextUtils;

import cn.drabevex.android.R;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;

import java.util.Map;

class SocialLoginListener implements UMAuthListener {
    final UserLoginActivity activity;
    final SHARE_MEDIA loginMedia;


    SocialLoginListener(UserLoginActivity activity, SHARE_MEDIA loginMedia) {
        this.activity = activity;
        this.loginMedia = loginMedia;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        ToastUtils.showToast(this.activity, R.string.tips_login_social_start);
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
        if(data!=null) {
            // The location value is split on one space, and it is kept only when it yields exactly
            // two parts. For example "A B" gives province "A" and city "B", while "A B C" adds
            // neither.
            if(share_media==SHARE_MEDIA.SINA&&data.containsKey("location")) {
                String[] location = data.get("location").split(" ");
                if(location!=null&&location.length==2) {
                    data.put("province", location[0]);
                    data.put("city", location[1]);
                }
            }
            if(data.containsKey("gender")&&TextUtils.equals(data.get("gender"), "男")) {
                data.put("gender", "1");
            } else if(data.containsKey("gender")&&TextUtils.equals(data.get("gender"), "女")) {
                data.put("gender", "2");
            } else {
                data.put("gender", "0");
            }
            // Each entry is saved under "social_<media>_<key>" after the edits above, so the
            // stored gender and any derived province or city are the normalised values.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                SpUtils.putString2(activity, "social_"+share_media.name()+"_"+entry.getKey(), entry.getValue());
            }

            String accessToken = data.containsKey("accessToken")&&!TextUtils.isEmpty(data.get("accessToken"))?data.get("accessToken"):"";
            String refreshToken = data.containsKey("refreshToken")&&!TextUtils.isEmpty(data.get("refreshToken"))?data.get("refreshToken"):"";
            String unionId = data.containsKey("uid")&&!TextUtils.isEmpty(data.get("uid"))?data.get("uid"):"";
            String unionId2 = data.containsKey("unionid")&&!TextUtils.isEmpty(data.get("unionid"))?data.get("unionid"):"";
            // The unionid value wins whenever it is non-empty, otherwise uid is used. For example
            // uid "u1" with an empty unionid gives socialId "u1".
            String socialId = TextUtils.isEmpty(unionId2)?unionId:unionId2;
            String name = data.containsKey("name")&&!TextUtils.isEmpty(data.get("name"))?data.get("name"):"";
            String icon = data.containsKey("iconurl")&&!TextUtils.isEmpty(data.get("iconurl"))?data.get("iconurl"):"";
            String gender = data.containsKey("gender")&&!TextUtils.isEmpty(data.get("gender"))?data.get("gender"):"";
            String province = data.containsKey("province")&&!TextUtils.isEmpty(data.get("province"))?data.get("province"):"";
            String city = data.containsKey("city")&&!TextUtils.isEmpty(data.get("city"))?data.get("city"):"";
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showIn(activity);
            // The media name comes from the constructor's loginMedia, not the callback's
            // share_media argument. The loading dialog shown here is dismissed later in
            // handleLoginResponse.
            UserApi.socialLogin(activity, accessToken, refreshToken, unionId, unionId2, socialId, this.loginMedia.name(), name, icon, gender, province, city, new SocialLoginCallback(this));
        } else {
            ToastUtils.showToast(this.activity, R.string.tips_login_social_error);
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
        // Appending "" turns a null message into the text "null" instead of passing null to the
        // toast.
        ToastUtils.showToastText(this.activity, throwable.getMessage()+"");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int action) {
        ToastUtils.showToast(this.activity, R.string.tips_login_social_cancel);
    }
}
