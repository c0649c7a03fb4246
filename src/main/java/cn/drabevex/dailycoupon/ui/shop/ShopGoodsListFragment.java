/*
 * Lists a shop's goods that carry coupons, under a header with the shop's logo, name, type tag and
 * three score rows. onViewCreated reads the shopId, shop and goods arguments, the last two as
 * JSON, and adds the header views. onRefresh fetches page 1 and loadNextPage fetches the page
 * after the adapter's current one, both through ShopGoodsRequest. Every response or error ends in
 * handleResult, which lets the superclass apply the page, removes the argument goods and rebinds
 * the header. The disposable field holds the one request in flight, and each new request disposes
 * the previous one first.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.HtmlUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class ShopGoodsListFragment extends GoodsListFragment {
    protected String shopId;
    protected Shop shop;
    protected Goods goods;

    protected LinearLayout shopLayout;
    protected ImageView shopIcon;
    protected TextView shopNameView;
    protected TextView shopTypeView;

    /**
     * Registers the argument keys that onViewCreated reads; shop and goods are still null when
     * this runs.
     */
    public ShopGoodsListFragment() {
        putArgument("shopId", "");
        putArgument("shop", GsonHelper.toJson2(shop));
        putArgument("goods", GsonHelper.toJson2(goods));
    }

    @Override
    public void loadNextPage() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // Disposing the pending request keeps an older response from reaching handleResult after a
        // newer request has started.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The "coupon" type makes ShopGoodsRequest send hasCoupon=1; the requested page is one
        // past the adapter's current page.
        disposable = ShopGoodsRequest.buildShopGoodsRequest(activity, "coupon", sortValue, shopId, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> listResult) throws Throwable {
                        handleResult(listResult, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // A failure becomes a ListResult with code -1, the error message and no
                        // items, so errors go through the same handling as pages.
                        handleResult(new ListResult<>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void handleResult(ListResult<Goods> result, int pageNum) {
        super.handleResult(result, pageNum);
        // Removal runs after super.handleResult, so it applies to the list with this page's items
        // already in place.
        adapter.removeItem(goods);
        // A page shorter than the page size means nothing more is available, so load-more is
        // turned off (held as loading until the next refresh result clears it).
        if (adapter.getItems().size() < adapter.getPageSize() || result.items != null && result.items.size() < adapter.getPageSize()) {
            refreshLayout.setLoading(true);
            adapter.removeItem(goods);
        }
        bindShopView();
    }

    public void bindShopView() {
        // Does nothing until a shop has been parsed from the arguments; the three score rows pass
        // indices 1 to 3 to ShopScoreText.
        if (shop != null) {
            ViewBinder.setVisibility(shopLayout, R.id.goods_detail_shop_open_btn, View.GONE);
            shopLayout.setVisibility(View.VISIBLE);
            HtmlUtils.setHtmlText(shopNameView, shop.getShopName());
            shopTypeView.setText(
                    GoodsDisplayHelper.buildShopTypeSpan(activity, shop).append(" ")
            );
            GlideLoader.with(activity).loadString(shop.getShopLogo()).setPlaceholder(R.drawable.image_default).into(shopIcon);
            ViewBinder.setText(shopLayout, R.id.goods_detail_shop_score_dsr, ShopScoreText.buildScoreText(activity, shop, 1));
            ViewBinder.setText(shopLayout, R.id.goods_detail_shop_score_service, ShopScoreText.buildScoreText(activity, shop, 2));
            ViewBinder.setText(shopLayout, R.id.goods_detail_shop_score_ship, ShopScoreText.buildScoreText(activity, shop, 3));
        }
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Refresh always asks for page 1 and hands 1 to handleResult, on error as well.
        disposable = ShopGoodsRequest.buildShopGoodsRequest(activity, "coupon", sortValue, shopId, adapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> listResult) throws Throwable {
                        handleResult(listResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        handleResult(new ListResult<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // titleBar, adapter and recyclerView come from the superclass and are used only after its
        // onViewCreated has run.
        super.onViewCreated(view, savedInstanceState);

        shopId = getArguments().getString("shopId");
        String shopString = getArguments().getString("shop");
        // An empty shop argument leaves shop null, and bindShopView then leaves the header
        // unbound.
        if (!TextUtils.isEmpty(shopString)) {
            shop = GsonHelper.fromJson2(shopString, Shop.class);
        }
        String goodsString = getArguments().getString("goods");
        if (!TextUtils.isEmpty(goodsString)) {
            goods = GsonHelper.fromJson2(goodsString, Goods.class);
        }

        titleBar.setTitle(R.string.shop_goods_list_title);

        // Inflated against recyclerView without attaching, so layout parameters fit the list while
        // the adapter places the view.
        View detailShopView = LayoutInflater.from(activity).inflate(R.layout.goods_detail_shop_layout, recyclerView, false);
        shopLayout = ViewBinder.findView(detailShopView, R.id.goods_detail_shop_layout);
        shopIcon = ViewBinder.findView(detailShopView, R.id.goods_detail_shop_icon);
        shopNameView = ViewBinder.findView(detailShopView, R.id.goods_detail_shop_name);
        shopTypeView = ViewBinder.findView(detailShopView, R.id.goods_detail_shop_type);

        // Header order is divider, shop block, divider.
        adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, recyclerView, false));
        adapter.addHeaderView(detailShopView);
        adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, recyclerView, false));
    }
}
