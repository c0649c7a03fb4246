/*
 * Catches the authorization code, either from a URL the web view is about to load or from an
 * activity result, and submits it through AlimamaApi.applyPartner. handleUrl wraps a URL-borne
 * code in the same Intent shape as an app reply and calls onActivityResult directly. Both paths
 * therefore share one handler, which then ends the hosting activity.
 */
package cn.drabevex.android.alimama;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.partner.DaogouPartnerInfoLoader;

import com.dalviria.easyandroid.EasyWebFragment;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.response.BaseResult;

import io.reactivex.rxjava3.functions.Consumer;

public class AliMamaLoginFragment extends EasyWebFragment {

    public AliMamaLoginFragment(){
        putArgument("openClient","0");
    }

    @Override
    public boolean handleUrl(WebView view, String url) {
        // Only URLs containing the applyPartnerByCode path are examined, and everything else goes
        // to the base class. For example, ".../applyPartnerByCode?code=abc&x=1" parses to code
        // "abc".
        if (isActive() && url.contains("/api/daogouPartner/applyPartnerByCode")) {
            SimpleArrayMap<String, String> argsArr;
            // With no query string an empty map is used, so the containsKey check fails and the
            // URL falls through to super.handleUrl.
            if(!url.contains("?")){
                argsArr = new ArrayMap<>();
            } else {
                argsArr = ActionParamParser.parseParams(url.substring(url.indexOf("?")+1));
            }
            // 获取申请授权
            if(argsArr.containsKey("code")) {
                Intent intent = new Intent();
                intent.putExtra("result", argsArr.get("code"));
                onActivityResult(AliMamaLoginActivity.AUTH_REQUEST_CODE, Activity.RESULT_OK, intent);
                // Returning true reports the URL as handled here instead of passing it on to
                // super.handleUrl.
                return true;
            }
        }
        return super.handleUrl(view, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == AliMamaLoginActivity.AUTH_REQUEST_CODE){
            // resultCode is not checked; only the presence of the result extra decides. Without
            // the extra, the activity finishes with no explicit result, which Android reports to
            // the caller as RESULT_CANCELED.
            if(data != null && data.hasExtra("result")) {
                AlimamaApi.applyPartner(activity,data.getStringExtra("result"), new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult rs) throws Throwable {
                        ToastUtils.showToastText(activity, rs.message);
                        // Code 0 is success and any other code cancels. The server message is
                        // shown either way. On success the cached partner info (the new relation
                        // id) is refreshed before the caller resumes.
                        if(rs.code==0) {
                            DaogouPartnerInfoLoader.load(activity, partner -> {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                            });
                        } else {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    }
                });
            } else {
                activity.finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
