/*
 * Shows a paged list of coupon goods for one category, with a banner carousel and a sub-category
 * grid added above the list as header views when the server sends them. onRefresh and loadNextPage
 * share one disposable. Each cancels any request still in flight, asks CategoryRequests for page 1
 * or the next page, and routes both successes and errors through handleResult. handleResult lifts
 * banners and categories out of a JSON object payload before the base class handles the goods.
 * Banner auto play starts on resume and after binding, and stops on pause.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class CategoryGoodsListFragment extends GoodsListFragment {

    protected EasyBannerLayout bannerLayout ;
    protected RecyclerView categoryRecyclerView ;
    protected CategoryAdapter categoryAdapter ;
    protected View headerView ;

    /**
     * Read from the arguments in onViewCreated; a request made before that sends a null category.
     */
    protected String categoryId ;

    public CategoryGoodsListFragment() {
        super();
        // Empty defaults for both keys, which callers override through putArgument.
        putArgument("categoryType", "") ;
        putArgument("categoryId", "") ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        categoryId = this.getArguments().getString("categoryId");
        bannerLayout = new EasyBannerLayout(activity);
        bannerLayout.setRatio(5, 2);
        bannerLayout.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        // Inflated against recyclerView without attaching, so its layout params suit the list; it
        // joins the list as a header only once categories arrive.
        headerView = LayoutInflater.from(activity).inflate(R.layout.goods_list_category_layout, recyclerView, false) ;
        categoryAdapter = new CategoryAdapter(activity, themeColor) ;
        categoryRecyclerView = ViewBinder.findView(headerView, R.id.goods_list_category_recyclerview);
        // Five columns, with nested scrolling off so the grid moves with the outer list instead of
        // scrolling on its own.
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5)) ;
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setBackgroundResource(R.color.white);
        categoryRecyclerView.setAdapter(categoryAdapter) ;
        if (TextUtils.equals(this.getArguments().getString("categoryType"), "1")) {
            categoryRecyclerView.setAdapter(categoryAdapter) ;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            bannerLayout.startAutoPlay(3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh spinner left running when the page leaves the screen.
        refreshLayout.setRefreshing(false);
        if (bannerLayout != null) {
            bannerLayout.stopAutoPlay();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Disposing the previous subscription keeps an earlier, slower page from landing after
        // this refresh.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable =  CategoryRequests.buildGoodsListRequest(activity, "coupon", sortValue, categoryId, adapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        handleResult(result, 1) ;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Failures become a result with code -1 and no data, so the base class
                        // sees an ordinary error result.
                        handleResult(new ListResult<Goods>(-1, throwable.getMessage(), null, null) , 1) ;
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadNextPage() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The page is adapter.getPage() + 1 and is read again in the callbacks. With page 2
        // loaded, the request asks for 3 and the result is handled as page 3, as long as the
        // adapter's page has not changed in between.
        disposable =  CategoryRequests.buildGoodsListRequest(activity, "coupon", sortValue, categoryId, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        handleResult(result, adapter.getPage()+1) ;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        handleResult(new ListResult<Goods>(-1, throwable.getMessage(), null, null),adapter.getPage()+1) ;
                    }
                });
    }

    @Override
    public void handleResult(ListResult<Goods> result, int page) {
        if (result != null && result.data instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) result.data;
            // Headers are bound before super.handleResult, so the goods update lands with them in
            // place; a payload that is not a JSON object skips this step.
            bindTopBanners(jsonObject);
            bindCategories(jsonObject) ;
        }

        super.handleResult(result, page) ;
    }

    public void bindTopBanners(JsonObject jsonObject) {
        if (GsonHelper.hasJsonArray(jsonObject, "topBannerList")) {
            // Parse or bind failures are swallowed, leaving the banner as it was.
            try {
                List<Special> topBanners = GsonHelper.listFromJsonElement(jsonObject.get("topBannerList"),  Special.class) ;
                if (topBanners != null && topBanners.size() > 0) {
                    // The header is added only while the banner holds no items, so a later refresh
                    // replaces the items instead of adding a second header. This check must run
                    // before setItems.
                    if (bannerLayout.getEasyBannerAdapter().getItems().size() <= 0) {
                        adapter.addHeaderView(bannerLayout);
                    }
                    bannerLayout.setItems(topBanners);
                    bannerLayout.startAutoPlay(3000);
                }
            } catch (Exception e) {}
        }
    }

    public void bindCategories(JsonObject jsonObject) {
        if (GsonHelper.hasJsonArray(jsonObject, "categoryList")) {
            try {
                List<Category> categories = GsonHelper.listFromJsonElement(jsonObject.get("categoryList"), Category.class) ;
                if (categories != null && categories.size() > 0) {
                    // Same first-time rule as the banners: the header view joins the list once,
                    // and later results only replace the grid's items.
                    if (categoryAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(headerView);
                    }
                    categoryAdapter.setItems(categories, 10);
                }
            } catch (Exception e) {

            }
        }
    }

}
