/*
 * Goods list for one special and one of its tabs, built on GoodsListFragment's paging, sort tabs
 * and adapter. Refresh and paging both ask SpecialApi for the special's coupon goods. Each
 * response first goes through handleResult, which pulls out the tab list, the special's header
 * info and the sort tabs before the base class handles the page. With specialTabMode "1" the tab
 * list goes up to the parent SpecialHomeFragment as pager tabs. Otherwise the tabs become this
 * list's own sort tabs, and picking one switches specialId and specialTab and reloads.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.circle.content.ContentLayoutFiller;
import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.squareview.SquareRelativeLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class SpecialGoodsListFragment extends GoodsListFragment {
    protected String specialId;
    protected String specialTab;
    protected String specialTabMode;
    protected Special special;

    /**
     * Registers empty defaults for the three keys read back in onViewCreated.
     */
    public SpecialGoodsListFragment() {
        putArgument("specialId", "");
        putArgument("specialTab", "");
        putArgument("specialTabMode", "");
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadNextPage() {
        if (ActivityUtils.isActivityDestroyed(activity)) return;

        // Disposing the previous request first keeps a slower earlier response from being handled
        // after this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Fetches the page after the adapter's current one and reports the same page + 1 to
        // handleResult. For example, when page 2 is shown this fetches and reports page 3.
        disposable = SpecialApi.getSpecialGoodsList(activity, "coupon", sortValue, specialId, specialTab, adapter.getPageSize(),adapter.getPage() +1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> listResult) throws Throwable {
                        handleResult(listResult, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // A failed request becomes a ListResult with code -1 and the error
                        // message, so the base handling sees one result shape for both outcomes.
                        handleResult(new ListResult<Goods>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void handleResult(ListResult<Goods> listResult, int page) {
        // The three helpers run before super.handleResult, so header views are added and any built
        // sortTabList key is already in data when the base class processes the page. Data that is
        // not a JsonObject skips them.
        if (listResult != null && listResult.data instanceof JsonObject) {
            JsonObject data = (JsonObject) listResult.data;
            handleTabList(data);
            handleSpecialInfo(data);
            buildSortTabs(data);
        }
        super.handleResult(listResult, page);
    }

    public void handleTabList(JsonObject data) {
        if (GsonHelper.hasJsonArray(data, "specialTabList")) {
            try {
                List<SpecialTab> specialTabList = GsonHelper.listFromJsonElement(data.get("specialTabList"), SpecialTab.class);
                // Tabs go to the parent only in mode "1", and only when this fragment sits inside
                // a SpecialHomeFragment. The parent keeps the first non-empty list it receives.
                if (specialTabList != null && TextUtils.equals(specialTabMode, "1") && getParentFragment() instanceof SpecialHomeFragment) {
                    ((SpecialHomeFragment)getParentFragment()).loadCategories(GsonHelper.toJson2(specialTabList));
                }
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(activity)) return;

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Refresh always starts again at page 1, using the current specialId and specialTab.
        disposable = SpecialApi.getSpecialGoodsList(activity, "coupon", sortValue, specialId, specialTab, adapter.getPageSize(),1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> listResult) throws Throwable {
                        handleResult(listResult, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        handleResult(new ListResult<Goods>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // In mode "1" the tabs live in the parent pager, so the base sort handling applies
        // unchanged.
        if (TextUtils.equals(specialTabMode, "1")) {
            super.onTabSelected(tab);
            return;
        }
        // Switches only when all of these hold: sort tabs exist, the inline and sticky bars hold
        // the same number of tabs, the tab differs from the current one, and its tag has the
        // id_tab form built in buildSortTabs.
        if (sortTabs != null && sortTabs.size() > 0 && sortTabLayout.getTabCount() == stickySortTabLayout.getTabCount() && selectedTabIndex != tab.getPosition() && tab.getTag().toString().contains("_")) {
            selectedTabIndex = tab.getPosition();
            // For tag "12_hot" this gives specialId "12" and specialTab "hot". The -1 limit keeps
            // a trailing empty piece, so "12_" yields specialTab "". A plain split would drop that
            // piece, and index 1 would throw.
            specialId = tab.getTag().toString().split("_")[0];
            specialTab = tab.getTag().toString().split("_", -1)[1];
            // Selecting the tab in both bars keeps the inline and sticky copies showing the same
            // tab.
            sortTabLayout.getTabAt(selectedTabIndex).select();
            stickySortTabLayout.getTabAt(selectedTabIndex).select();
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        specialId = getArguments().getString("specialId");
        specialTab = getArguments().getString("specialTab");
        specialTabMode = getArguments().getString("specialTabMode");
    }

    public void buildSortTabs(JsonObject data) {
        if (GsonHelper.hasJsonArray(data, "specialTabList")) {
            try {
                List<SpecialTab> specialTabList = GsonHelper.listFromJsonElement(data.get("specialTabList"), SpecialTab.class);
                if (specialTabList != null) {
                    // In mode "1" the list already went to the parent in handleTabList, so no sort
                    // tabs are built here.
                    if (TextUtils.equals(specialTabMode, "1")) return;

                    JsonArray tabList = new JsonArray();
                    for (SpecialTab specialTab: specialTabList) {
                        JsonObject tabInfo = new JsonObject();
                        // The tag joins id and tab with "_" so that onTabSelected can split them
                        // apart again.
                        tabInfo.addProperty("tag", specialTab.getId() + "_" + specialTab.getTab());
                        tabInfo.addProperty("text", specialTab.getText());
                        tabList.add(tabInfo);
                    }
                    // Writes the built tabs into the response data under sortTabList, which is the
                    // data applySortTabs receives.
                    data.add("sortTabList", tabList);
                    applySortTabs(data);
                }
            } catch (Exception e) {
            }
        }
    }

    public void handleSpecialInfo(JsonObject data) {
        if (GsonHelper.hasJsonObject(data, "specialInfo")) {
            try {
                Special specialInfo = GsonHelper.fromJsonElement(data.get("specialInfo"), Special.class);
                // Only the first specialInfo is used. Later pages and refreshes skip it because
                // special is already set, so the headers are never added twice.
                if (specialInfo != null && special == null) {
                    special = specialInfo;
                    // 添加头部banner
                    if (!TextUtils.isEmpty(special.getBanner())) {
                        SquareRelativeLayout header = (SquareRelativeLayout) LayoutInflater.from(activity).inflate(R.layout.goods_special_goods_list_special_banner_layout,recyclerView,false);
                        // Fixes the banner header's width-to-height ratio at 5:2.
                        header.setRatio(5,2);
                        adapter.addHeaderView(header);
                        GlideLoader.with(activity)
                                .loadString(special.getBanner())
                                .into((ImageView) ViewBinder.findView(header,R.id.goods_special_goods_list_special_banner_image));
                    }
                    // 添加内容
                    if (special.getContent() != null && special.getContent().size() > 0) {
                        LinearLayout footer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.goods_special_goods_list_special_content_layout,recyclerView,false);
                        // The content block is also added through addHeaderView, as a second
                        // header after the banner when both exist.
                        adapter.addHeaderView(footer);
                        ContentLayoutFiller.fillContents(footer, special.getContent());
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
    }
}
