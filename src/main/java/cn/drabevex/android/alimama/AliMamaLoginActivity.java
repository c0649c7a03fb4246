/*
 * Starts partner authorization for a logged-in user. It prefers an installed client app's OAuth
 * gateway and otherwise loads a web authorization page, and in both cases an AliMamaLoginFragment
 * receives the code and closes the activity.
 */
package cn.drabevex.android.alimama;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserSession;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.PackageUtils;

public class AliMamaLoginActivity extends EasyActivity {

    /**
     * Shared with AliMamaLoginFragment, whose onActivityResult reacts only to this code, both for
     * real replies and for codes taken from URLs.
     */
    public static final int AUTH_REQUEST_CODE = 59995;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session there is nothing to authorize, so the activity closes before any
        // layout is set.
        if(UserSession.getUser(this)==null) {
            finish();
            return;
        }
        // 首先使用手淘授权登录，再使用网页登录
        if(TextUtils.equals(SpUtils.getString2(this,"taobao_auth_getway","1"),"1") && PackageUtils.isPackageInstalled(this,"com.taobao.taobao")){
            setContentView(R.layout.blank_activity);
            // Committed synchronously so the fragment exists and can be hidden before the external
            // app is launched.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new AliMamaLoginFragment().putArgument("url", "about:blank")) .commitNowAllowingStateLoss();
            ViewBinder.setVisible(this, R.id.blank_activity, false);

            Intent intent = new Intent("com.taobao.open.intent.action.GETWAY");
            intent.setData(Uri.parse("tbopen://m.taobao.com/getway/oauth?pluginName=taobao.oauth.code.create&apkSign=&sign=&appkey=" + SpUtils.getEncryptedString(this,"alimama_auth_app_key", "YOUR_ALIMAMA_APP_KEY")));
            startActivityForResult(intent, AUTH_REQUEST_CODE);
        } else {
            setContentView(R.layout.blank_activity);
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new AliMamaLoginFragment().putArgument("themeColor", themeColor).putArgument("url", "https://appsite.example/daogou/partnerTaobaoAuth")).commitNowAllowingStateLoss();
        }
    }

}
