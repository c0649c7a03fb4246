/*
 * Hosts GoodsSearchFragment in a blank layout and passes it the inherited themeColor and the
 * intent's searchInfo.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;

@SuppressLint("InflateParams")
public class GoodsSearchActivity extends ShareTokenActivity {
    public static final int SEARCH_REQUEST_CODE = 20071;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        String searchInfo = getIntent().getStringExtra("searchInfo");
        // Commits at once and allows state loss, so the fragment is in place before onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GoodsSearchFragment().putArgument("themeColor", themeColor).putArgument("searchInfo", searchInfo)).commitNowAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaches onActivityResult as an OK result for SEARCH_REQUEST_CODE, so the
        // code handling that request receives it.
        onActivityResult(SEARCH_REQUEST_CODE, Activity.RESULT_OK, intent);
    }
}
