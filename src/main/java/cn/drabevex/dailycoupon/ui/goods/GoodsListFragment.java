/*
 * Shows a paged list of coupon goods with pull-to-refresh, load-more and optional sort tabs, all
 * driven by string flags in the fragment arguments. onRefresh and loadNextPage each cancel any
 * pending request and fetch a page with the current sortValue, and both success and error end in
 * handleResult. The first response carrying a sortTabList fills two matching tab bars. One is a
 * fixed bar in the layout and the other is a list header, and a scroll listener switches the fixed
 * one on and off. Picking a tab in either bar syncs both and reloads from page 1.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaGoodsUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to pull-to-refresh, load-more and both sort tab bars, so a single onTabSelected serves
 * the fixed bar and the header bar.
 */
public class GoodsListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, TabLayout.OnTabSelectedListener {
    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected TitleBar titleBar;
    protected RecyclerView recyclerView;
    protected GoodsListAdapter adapter;
    /**
     * The one in-flight list request; a new load disposes it first, so an older response cannot
     * land after a newer one.
     */
    protected Disposable disposable;

    /**
     * sortLayout and sortTabLayout are the fixed bar in the fragment layout; the sticky pair is
     * the copy placed as a list header.
     */
    protected View sortLayout;
    protected View stickySortLayout;
    protected TabLayout sortTabLayout;
    protected TabLayout stickySortTabLayout;
    protected List<GoodsSortTab> sortTabs;
    protected String sortLayoutMode;
    /**
     * Sent as the sort parameter of every request; stays empty until a tab with a different index
     * is picked.
     */
    protected String sortValue = "";
    protected int selectedTabIndex = 0;
    /**
     * Remembers the last first-visible position so the scroll listener only reconsiders the fixed
     * bar's visibility when that position changes.
     */
    protected int lastFirstVisiblePosition = -1;

    /**
     * Default flags are "1"/"0" strings compared with TextUtils.equals, so any other value counts
     * as off, except searchLayoutMode which is handed to the title bar as is.
     */
    public GoodsListFragment() {
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("searchLayoutMode", "");
        putArgument("sortLayoutMode", "1");
        putArgument("goodsGridMode", "0");
        putArgument("rightAction", "share");
    }

    @Override
    public void loadNextPage() {
        if (ActivityUtils.isActivityDestroyed(this.activity)) {
            return;
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }

        // Asks for page getPage()+1 with the current sort; the callbacks read getPage() again when
        // the result arrives rather than capturing it now.
        this.disposable = GoodsApi.buildGoodsListRequest(this.activity, "coupon", this.sortValue, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(
                new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        handleResult(result, adapter.getPage() + 1);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors become a ListResult with code -1 and the throwable's message, so
                        // the adapter handles failure through the same call as success.
                        handleResult(new ListResult<>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here; applySortTabs skips tab setup entirely when it is "0".
        this.sortLayoutMode = getArguments().getString("sortLayoutMode");
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);

        // Sharing only goes ahead when at least one item is loaded.
        if (TextUtils.equals(getArguments().getString("rightAction"), "share")) {
            titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_share) {
                @Override
                public void performAction(View v) {
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        AliMamaGoodsUtils.shareGoodsList(activity, "", "", adapter.getItems());
                    }
                }
            });
        }

        titleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title"))?"":getArguments().getString("title"));
        titleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));
        // A back action is also added whenever searchLayoutMode is "2", even if showBackAction is
        // not "1".
        if (TextUtils.equals(getArguments().getString("showBackAction"), "1") || TextUtils.equals(getArguments().getString("searchLayoutMode"), "2")) {
            titleBar.setLeftAction(new TitleBar.BackClickListener(this.activity));
        }
        titleBar.setSearchLayout(getArguments().getString("searchLayoutMode"), new TitleBar.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                // Hands the search activity's class name to EasyTypeAction rather than building an
                // Intent here.
                EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        adapter = new GoodsListAdapter(activity, getArguments().getString("goodsGridMode"));
        if (TextUtils.equals(getArguments().getString("goodsGridMode"), "1")) {
            // In grid mode each row holds two items; GridLayoutManager extends
            // LinearLayoutManager, so the scroll listener in applySortTabs still works.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        recyclerView.setBackgroundResource(R.color.white);

        // Starts hidden; from here on the result path only passes recyclerView to
        // adapter.handleResult.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnLoadMoreListener(recyclerView, this);

        sortLayout = ViewBinder.findView(view, R.id.goods_list_sort_layout);
        sortTabLayout = ViewBinder.findView(view, R.id.goods_list_sort_tablayout);
        sortTabLayout.addOnTabSelectedListener(this);
        // The fixed bar stays hidden until the scroll listener shows it.
        sortLayout.setVisibility(View.GONE);

        // Inflated with recyclerView as parent only to get layout params (attach is false); it
        // enters the list later as an adapter header.
        stickySortLayout = LayoutInflater.from(activity).inflate(R.layout.goods_list_sort_layout, recyclerView, false);
        stickySortTabLayout = ViewBinder.findView(stickySortLayout, R.id.goods_list_sort_tablayout);
        stickySortTabLayout.addOnTabSelectedListener(this);

        sortTabs = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_list_fragment, container, false);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(this.activity)) {
            return;
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }

        // Always page 1, and disposing first also drops any pending next-page load, so a late page
        // can't be appended after a refresh.
        this.disposable = GoodsApi.buildGoodsListRequest(this.activity, "coupon", this.sortValue, adapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(
                new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        handleResult(result, 1);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        handleResult(new ListResult<>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void loadData() {
        // Offline shows an error with a retry that calls loadData again; online shows the loading
        // state and then starts a page-1 refresh.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    public void handleResult(ListResult<Goods> result, int page) {
        // Responses can arrive after the fragment is detached, and then activity and views are no
        // longer safe to use.
        if (!isAdded()) {
            return;
        }

        // Tabs are built before handleResult, so the sticky header is in the adapter before the
        // items are shown.
        if (result != null && result.data instanceof JsonObject) {
            applySortTabs((JsonObject) result.data);
        }

        if (result != null && result.data instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) result.data;
            if (GsonHelper.hasKey(jsonObject, "openClickUrl")) {
                // Both values are passed on only when present, so a response without them leaves
                // the adapter's earlier settings in place.
                adapter.setClickMode(jsonObject.get("openClickUrl").getAsInt());
            }
            if (GsonHelper.hasKey(jsonObject, "rankingNum")) {
                adapter.setRankingLimit(jsonObject.get("rankingNum").getAsInt());
            }
        }

        // result is dereferenced here without the null check used above.
        adapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, result.code, result.message, result.items, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears a spinner that a pending load would otherwise leave running while the fragment is
        // paused.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab-count check skips events raised while the bars are being filled and one bar has
        // a tab the other lacks; the index check skips reselecting the current tab.
        if (sortTabs != null && sortTabs.size() > 0 && sortTabLayout.getTabCount() == stickySortTabLayout.getTabCount()
                && selectedTabIndex != tab.getPosition()) {
            selectedTabIndex = tab.getPosition();
            // The tab's tag holds the sort value set in applySortTabs, an empty string when the
            // server sent none.
            sortValue = tab.getTag().toString();
            // Selecting the same index in both bars keeps them in step; the repeat call it
            // triggers is dropped by the index check above.
            sortTabLayout.getTabAt(selectedTabIndex).select();
            stickySortTabLayout.getTabAt(selectedTabIndex).select();

            // Shows the spinner by hand, since this reload comes from a tab tap and not from a
            // pull.
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    public void applySortTabs(final JsonObject jsonObject) {
        if (TextUtils.equals(sortLayoutMode, "0")) {
            return;
        }

        if (GsonHelper.hasJsonArray(jsonObject, "sortTabList")) {
            try {
                List<GoodsSortTab> list = GsonHelper.listFromJsonElement(jsonObject.get("sortTabList"), GoodsSortTab.class);
                // Tabs are set up only once: after sortTabs is filled, later responses never
                // rebuild or re-add the header.
                if (list != null && list.size() > 0 && sortTabs.size() <= 0) {
                    sortTabs = list;

                    // The header copy of the bar scrolls with the list, and its position decides
                    // when the fixed bar appears.
                    adapter.addHeaderView(stickySortLayout);
                    stickySortLayout.setVisibility(View.VISIBLE);

                    // Show the pinned sort bar once the header copy has scrolled out of view
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                                return;
                            }

                            int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            if (lastFirstVisiblePosition != firstVisiblePosition) {
                                lastFirstVisiblePosition = firstVisiblePosition;

                                // With getHeadersCount() of 3, first-visible positions 0 and 1
                                // hide the fixed bar and 2 or more show it; with a single header
                                // any position of 0 or more shows it.
                                if (lastFirstVisiblePosition < adapter.getHeadersCount() - 1 && sortLayout.getVisibility() == View.VISIBLE) {
                                    sortLayout.setVisibility(View.GONE);
                                }
                                if (lastFirstVisiblePosition >= adapter.getHeadersCount() - 1 && sortLayout.getVisibility() != View.VISIBLE) {
                                    sortLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    // Both bars get the same tabs in the same order, so a tab index means the same
                    // sort in either bar.
                    sortTabLayout.removeAllTabs();
                    stickySortTabLayout.removeAllTabs();
                    for (GoodsSortTab tab : list) {
                        // Tab text is converted from HTML; a missing text or tag becomes an empty
                        // string.
                        String title = TextUtils.isEmpty(tab.getText()) ? "" : HtmlUtils.htmlToText(activity, tab.getText());
                        String tag = TextUtils.isEmpty(tab.getTag()) ? "" : tab.getTag();
                        sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(title));
                        stickySortTabLayout.addTab(stickySortTabLayout.newTab().setTag(tag).setText(title));
                    }
                    // Right after the build selectedTabIndex is still 0, so this call passes the
                    // index check only if another index was chosen earlier.
                    onTabSelected(sortTabLayout.getTabAt(selectedTabIndex));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the batch-share screen returns OK, the share of the loaded list is run again.
        if (requestCode == AliMamaGoodsUtils.REQUEST_CODE_SHARE_BATCH) {
            if (resultCode == Activity.RESULT_OK) {
                if (adapter != null && adapter.getItems().size() > 0) {
                    AliMamaGoodsUtils.shareGoodsList(activity, "", "", adapter.getItems());
                }
            }
        }
    }
}
