/*
 * Hosts a single goods-list fragment and picks its kind from the launch intent. The extras are
 * checked in a fixed order: search text, then special id, then category id, then shop id, with a
 * plain GoodsListFragment as the fallback. Only the first non-empty one counts. Every branch
 * passes the same title, title-bar, layout-mode and inherited themeColor arguments, plus the
 * extras its own fragment needs. The search text is kept so that back navigation can return it to
 * the caller.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.dailycoupon.ui.category.CategoryGoodsListFragment;
import cn.drabevex.dailycoupon.ui.shop.ShopGoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.SpecialGoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.SpecialHomeFragment;

public class GoodsListActivity extends ShareTokenActivity {

    /**
     * Set only when the activity was opened with non-empty searchInfo. A non-empty value is what
     * makes onBackPressed return a result instead of using the default back behaviour.
     */
    protected String searchInfo;

    @Override
    public void onBackPressed() {
        // When launched for a search, back returns the search text to the caller with RESULT_OK
        // so it can restore its query.
        if (!TextUtils.isEmpty(searchInfo)) {
            setResult(RESULT_OK, new Intent().putExtra("searchInfo", searchInfo));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every branch below replaces the content of R.id.blank_activity from this layout.
        // commitNowAllowingStateLoss applies the change at once and does not throw if state has
        // already been saved.
        setContentView(R.layout.blank_activity);

        String title = getIntent().getStringExtra("title");
        String showTitleBar = getIntent().getStringExtra("showTitleBar");
        String showBackAction = getIntent().getStringExtra("showBackAction");

        String searchLayoutMode = getIntent().getStringExtra("searchLayoutMode");
        String sortLayoutMode = getIntent().getStringExtra("sortLayoutMode");
        String goodsGridMode = getIntent().getStringExtra("goodsGridMode");

        // Search has the highest priority. An intent that carries both searchInfo and, for
        // example, categoryId opens the search list.
        if (getIntent().hasExtra("searchInfo") && !TextUtils.isEmpty(getIntent().getStringExtra("searchInfo"))) {
            searchInfo = getIntent().getStringExtra("searchInfo");
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GoodsSearchListFragment()
                    .putArgument("themeColor", themeColor)
                    .putArgument("title", title).putArgument("showTitleBar", showTitleBar).putArgument("showBackAction", showBackAction)
                    .putArgument("searchLayoutMode", searchLayoutMode).putArgument("sortLayoutMode", sortLayoutMode).putArgument("goodsGridMode", goodsGridMode)
                    .putArgument("searchInfo", searchInfo)).commitNowAllowingStateLoss();
        } else if (getIntent().hasExtra("specialId") && !TextUtils.isEmpty(getIntent().getStringExtra("specialId"))) {
            String specialId = getIntent().getStringExtra("specialId");
            String specialTab = getIntent().getStringExtra("specialTab");
            String specialTabMode = getIntent().getStringExtra("specialTabMode");
            // A specialTabMode of exactly "1" opens the tabbed special home screen. Any other
            // value, including a missing one, opens the single special goods list. Both receive
            // the same arguments.
            if (TextUtils.equals(specialTabMode, "1")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new SpecialHomeFragment()
                        .putArgument("themeColor", themeColor)
                        .putArgument("title", title).putArgument("showTitleBar", showTitleBar).putArgument("showBackAction", showBackAction)
                        .putArgument("searchLayoutMode", searchLayoutMode).putArgument("sortLayoutMode", sortLayoutMode).putArgument("goodsGridMode", goodsGridMode)
                        .putArgument("specialId", specialId).putArgument("specialTab", specialTab).putArgument("specialTabMode", specialTabMode)).commitNowAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new SpecialGoodsListFragment()
                        .putArgument("themeColor", themeColor)
                        .putArgument("title", title).putArgument("showTitleBar", showTitleBar).putArgument("showBackAction", showBackAction)
                        .putArgument("searchLayoutMode", searchLayoutMode).putArgument("sortLayoutMode", sortLayoutMode).putArgument("goodsGridMode", goodsGridMode)
                        .putArgument("specialId", specialId).putArgument("specialTab", specialTab).putArgument("specialTabMode", specialTabMode)).commitNowAllowingStateLoss();
            }
        } else if (getIntent().hasExtra("categoryId") && !TextUtils.isEmpty(getIntent().getStringExtra("categoryId"))) {
            // categoryType may be null, and it is passed through unchanged with the category id.
            String categoryType = getIntent().getStringExtra("categoryType");
            String categoryId = getIntent().getStringExtra("categoryId");
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new CategoryGoodsListFragment()
                    .putArgument("themeColor", themeColor)
                    .putArgument("title", title).putArgument("showTitleBar", showTitleBar).putArgument("showBackAction", showBackAction)
                    .putArgument("searchLayoutMode", searchLayoutMode).putArgument("sortLayoutMode", sortLayoutMode).putArgument("goodsGridMode", goodsGridMode)
                    .putArgument("categoryType", categoryType).putArgument("categoryId", categoryId)).commitNowAllowingStateLoss();
        } else if (getIntent().hasExtra("shopId") && !TextUtils.isEmpty(getIntent().getStringExtra("shopId"))) {
            String shopId = getIntent().getStringExtra("shopId");
            // The shop and goods extras are URI-decoded before being passed on, since Uri.decode
            // turns percent-escapes back into plain text.
            String shop = Uri.decode(getIntent().getStringExtra("shop"));
            String goods = Uri.decode(getIntent().getStringExtra("goods"));
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new ShopGoodsListFragment()
                    .putArgument("themeColor", themeColor)
                    .putArgument("title", title).putArgument("showTitleBar", showTitleBar).putArgument("showBackAction", showBackAction)
                    .putArgument("searchLayoutMode", searchLayoutMode).putArgument("sortLayoutMode", sortLayoutMode).putArgument("goodsGridMode", goodsGridMode)
                    .putArgument("goodsGridMode", "0")
                    .putArgument("shopId", TextUtils.isEmpty(shopId) ? "" : shopId)
                    .putArgument("shop", shop).putArgument("goods", goods)).commitNowAllowingStateLoss();
        } else {
            // With none of the identifying extras present, a generic goods list gets only the
            // shared display arguments.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GoodsListFragment()
                    .putArgument("themeColor", themeColor)
                    .putArgument("title", title).putArgument("showTitleBar", showTitleBar).putArgument("showBackAction", showBackAction)
                    .putArgument("searchLayoutMode", searchLayoutMode).putArgument("sortLayoutMode", sortLayoutMode).putArgument("goodsGridMode", goodsGridMode)).commitNowAllowingStateLoss();
        }
    }
}
