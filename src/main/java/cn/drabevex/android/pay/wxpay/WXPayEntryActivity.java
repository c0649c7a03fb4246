/*
 * Receives payment results from the WeChat Open SDK and passes them on to PayActivity. The SDK
 * parses the launching intent in onCreate and each later intent in onNewIntent, and calls back
 * onReq or onResp. Each response is serialized to JSON, handed to PayActivity, and this activity
 * then closes.
 */
package cn.drabevex.android.pay.wxpay;

import android.content.Intent;
import android.os.Bundle;

import cn.drabevex.android.pay.PayActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.json.GsonHelper;

public class WXPayEntryActivity extends EasyActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the "social_weixin_appid" config value and must be ready before
        // the first handleIntent call.
        api = WXAPIFactory.createWXAPI(this, AliMamaConfig.getConfig(this, "social_weixin_appid"));
        // The SDK parses the intent and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests are ignored; only responses are forwarded.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(this, PayActivity.class);
        // The whole response is sent as a JSON string under the "resp" extra, so PayActivity must
        // read it back from that key.
        intent.putExtra("resp", GsonHelper.toJson2(resp));
        startActivity(intent);
        // Finishing right away keeps this activity off the back stack once the result is handed
        // over.
        finish();
    }
}
