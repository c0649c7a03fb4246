/*
 * Shows search results for one keyword as a paged list, with coupon and Tmall filter toggles, sort
 * tabs and a share action. onRefresh and loadNextPage send the same request built from the
 * filters, the sort value and the search text; both success and failure pass through handleResult.
 * handleResult keeps the server's paging cursor and page total in the adapter, so the following
 * loadNextPage can send them back. Sort tabs arrive in the first response that carries them and
 * are installed once, in a header row and in a floating bar that appears after the header scrolls
 * away. onViewCreated must run before any load, since it creates the filter views and the adapter
 * that every request reads.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaGoodsUtils;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlApi;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.text.UrlCodec;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpCookie;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class GoodsSearchListFragment extends GoodsListFragment {
    /**
     * Created in onViewCreated; until then loadNextPage, onRefresh and the share action have no
     * adapter to read.
     */
    protected GoodsSearchListAdapter searchAdapter;

    /**
     * Read from the "searchInfo" argument, which the constructor defaults to an empty string.
     */
    protected String searchInfo;
    protected TextView couponFilterView;
    protected TextView tmallFilterView;
    /**
     * Set by the share action; onActivityResult reuses the value from the last share.
     */
    protected String shareUrl;

    public GoodsSearchListFragment() {
        super();
        // Mode "2" also makes onViewCreated install a back action, whatever "showBackAction" says.
        putArgument("searchLayoutMode", "2");
        putArgument("searchInfo", "");
        // The share action of this screen is added in onViewCreated; the parent's one would work
        // on its own adapter, which is not shown here.
        putArgument("rightAction", "");
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadNextPage() {
        if(ActivityUtils.isActivityDestroyed(activity)){
            return;
        }

        // Any request still in flight is cancelled first, so a late response from an older request
        // cannot be applied over this page.
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // The filter views' selected state becomes "1"/"0" and "coupon"/"all". The cursor, the
        // page total and the next page number come from the adapter, as earlier responses left
        // them.
        disposable = GoodsApi.buildGoodsSearchRequest(activity, tmallFilterView.isSelected() ? "1" : "0", couponFilterView.isSelected() ? "coupon" : "all", sortValue, searchInfo, searchAdapter.getItemId(), searchAdapter.getPage() + 1, searchAdapter.getColumnCount())
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        handleResult(result, searchAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable result) throws Throwable {
                        // A failed request becomes a ListResult with code -1 and the error
                        // message, so the adapter shows one error path for both cases.
                        handleResult(new ListResult<Goods>(-1, result.getMessage(), null, null), searchAdapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void handleResult(final ListResult<Goods> result, int pageNum) {
        // The response can arrive after the fragment has left its activity; touching views then
        // would act on a detached screen.
        if(!isAdded()){
            return;
        }
        if (pageNum == 1){
            // Page 1 starts with no cursor; one is set only if this response carries
            // "mamaBeginItemId".
            searchAdapter.setItemId("");
        }
        if(result != null && result.data instanceof JsonObject){
            JsonObject object = (JsonObject) result.data;
            if(GsonHelper.hasKey(object, "totalPage")){
                // totalPage is kept in the adapter's column count and sent back with the next
                // page.
                searchAdapter.setColumnCount(object.get("totalPage").getAsInt());
            }
            if(!TextUtils.isEmpty(GsonHelper.getString(object, "mamaBeginItemId", ""))){
                searchAdapter.setItemId(object.get("mamaBeginItemId").getAsString());
            }
            // Tabs are read from every response, but applySortTabs installs them only once.
            applySortTabs(object);
        }
        if(result != null && result.data instanceof JsonObject) {
            JsonObject object = (JsonObject) result.data;
            // Click mode and ranking limit are updated only when the response includes them;
            // otherwise the adapter keeps its earlier values.
            if (GsonHelper.hasKey(object, "openClickUrl")) {
                searchAdapter.setClickMode(object.get("openClickUrl").getAsInt());
            }
            if(GsonHelper.hasKey(object, "rankingNum")) {
                searchAdapter.setRankingLimit(object.get("rankingNum").getAsInt());
            }
        }
        // The adapter shows the items, the empty state or the error; its retry button calls
        // loadData.
        searchAdapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, result.code, result.message, result.items, pageNum, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void applySortTabs(final JsonObject object){
        // Sort layout mode "0" hides sorting, so any tabs in the response are ignored.
        if(TextUtils.equals(sortLayoutMode, "0")){
            return;
        }
        if(GsonHelper.hasJsonArray(object, "sortTabList")){
            try {
                List<GoodsSortTab> sortTabList = GsonHelper.listFromJsonElement(object.get("sortTabList"), GoodsSortTab.class);
                // The check on sortTabs makes this run once: later pages carrying the same list
                // would otherwise add the header and the scroll listener again.
                if(sortTabList != null && sortTabList.size() > 0 && sortTabs.size() <= 0){
                    sortTabs = sortTabList;
                    searchAdapter.addHeaderView(stickySortLayout);
                    stickySortLayout.setVisibility(View.VISIBLE);

                    // Show the floating sort bar only once the header copy has scrolled out of view
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if(layoutManager == null || !(layoutManager instanceof LinearLayoutManager)){
                                return;
                            }
                            int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            // Visibility is rechecked only when the first visible row changes, not
                            // on every scroll pixel.
                            if (lastFirstVisiblePosition != firstVisiblePosition) {
                                lastFirstVisiblePosition = firstVisiblePosition;
                                // The sort header sits at position getHeadersCount() - 1: with
                                // three headers, a first visible row of 0 or 1 hides the floating
                                // bar, and 2 or higher shows it.
                                if(firstVisiblePosition < searchAdapter.getHeadersCount() - 1 && sortLayout.getVisibility() == View.VISIBLE){
                                    sortLayout.setVisibility(View.GONE);
                                }
                                if(lastFirstVisiblePosition >= searchAdapter.getHeadersCount() - 1 && sortLayout.getVisibility() != View.VISIBLE){
                                    sortLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    sortTabLayout.removeAllTabs();
                    stickySortTabLayout.removeAllTabs();
                    // Both tab layouts get the same text and tag in the same order, so one index
                    // picks the same tab in either. HTML in the tab text is reduced to plain text.
                    for (GoodsSortTab tab : sortTabList) {
                        String text = TextUtils.isEmpty(tab.getText()) ? "" : HtmlUtils.htmlToText(activity, tab.getText());
                        String tag = TextUtils.isEmpty(tab.getTag()) ? "" : tab.getTag();
                        sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(text));
                        stickySortTabLayout.addTab(stickySortTabLayout.newTab().setTag(tag).setText(text));
                    }
                    // Reapplies the tab selected before the tabs were rebuilt.
                    onTabSelected(sortTabLayout.getTabAt(selectedTabIndex));
                }
            } catch (Exception e){

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The batch share returns here; the list is shared with the URL built by the last share
        // action.
        if(requestCode == AliMamaGoodsUtils.REQUEST_CODE_SHARE_BATCH && resultCode == Activity.RESULT_OK){
            if(searchAdapter != null && searchAdapter.getItems().size() > 0) {
                AliMamaGoodsUtils.shareGoodsList(activity, "", shareUrl, GoodsDisplayHelper.filterGoodsFromObjects(searchAdapter.getItems()));
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        if(ActivityUtils.isActivityDestroyed(activity)){
            return;
        }
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // A refresh always requests page 1 and search page 1, without a cursor: the one kept in
        // the adapter belongs to the previous search, and handleResult clears it for page 1.
        disposable = GoodsApi.buildGoodsSearchRequest(activity, tmallFilterView.isSelected() ? "1" : "0", couponFilterView.isSelected() ? "coupon" : "all", sortValue, searchInfo, "", 1, 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<ListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull ListResult<Goods> result) throws Throwable {
                        handleResult(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable result) throws Throwable {
                        handleResult(new ListResult<Goods>(-1, result.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(searchAdapter != null){
            // Redraws the visible rows when the screen returns to the front.
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Search text for the title bar box and for every request.
        searchInfo = getArguments().getString("searchInfo");

        titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_share) {
            @Override
            public void performAction(View view) {
                // With no results there is nothing to share, and the action does nothing.
                if(searchAdapter.getItems() != null && searchAdapter.getItems().size() > 0) {
                    // The share link carries the user id from the server cookie, the tool key and
                    // the URL-encoded search text.
                    shareUrl = EasyHttp.getUrl(activity, AliMamaGoodsUtils.getGoodsSearchShareUrl(activity))
                            .param("uid", EasyHttpCookie.getCookie(AppRemoteConfig.getServerUrl(activity), "userId"))
                            .param("toolKey", AliMamaGoodsUtils.getToolKey(activity))
                            .param("searchInfo", UrlCodec.encode(searchInfo, "UTF-8"))
                            .toString();
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showIn(activity);
                    ShortUrlApi.shortenUrl(activity, shareUrl, new Consumer<ValueResult<ShortUrl>>() {
                        @Override
                        public void accept(ValueResult<ShortUrl> result) throws Throwable {
                            LoadingDialogFragment.dismiss(activity);
                            // If shortening fails, the long URL is kept, and the list is still
                            // shared.
                            if (result.code == 0) {
                                shareUrl = result.value.getShortUrl();
                            }
                            AliMamaGoodsUtils.shareGoodsList(activity, "", shareUrl, GoodsDisplayHelper.filterGoodsFromObjects(searchAdapter.getItems()));
                        }
                    });
                }
            }
        });
        titleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? "" : getArguments().getString("title"));
        titleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));
        // Constructor default layout mode "2" makes this true unless the arguments change it.
        if(TextUtils.equals(getArguments().getString("showBackAction"), "1") || TextUtils.equals(getArguments().getString("searchLayoutMode"), "2")){
            titleBar.setLeftAction(new TitleBar.BackClickListener(activity));
        }
        EditText searchEdit = titleBar.setSearchLayout(getArguments().getString("searchLayoutMode"), new TitleBar.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                // Tapping the search box opens the search screen with the current text and closes
                // this one, so a new search replaces this result screen.
                Intent searchIntent = new Intent();
                searchIntent.setClassName(activity.getPackageName(), EasyTypeAction.resolveStringResource(activity, "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity"));
                activity.startActivity(searchIntent.putExtra("searchInfo", searchInfo));
                activity.finish();
            }
        });
        searchEdit.setHint(R.string.goods_search_title_text);
        searchEdit.setText(TextUtils.isEmpty(searchInfo) ? "" : searchInfo);
        // The filter layout is inflated twice, into the floating bar and into the header copy;
        // only this first copy gets click handlers here.
        View sortView = LayoutInflater.from(activity).inflate(R.layout.goods_list_filter_layout, (ViewGroup) sortLayout, true);
        couponFilterView = ViewBinder.findView(sortView, R.id.goods_list_filter_coupon);
        tmallFilterView = ViewBinder.findView(sortView, R.id.goods_list_filter_tmall);
        couponFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(activity, v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                refreshLayout.setRefreshing(true);
                // Any filter change reloads from page 1 with a new request.
                onRefresh();
            }
        });
        tmallFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(activity, v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        LayoutInflater.from(activity).inflate(R.layout.goods_list_filter_layout, (ViewGroup) stickySortLayout, true);
        // The adapter is created only after super.onViewCreated, which supplies recyclerView and
        // refreshLayout.
        searchAdapter = new GoodsSearchListAdapter(activity);
        recyclerView.setAdapter(searchAdapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
        // Places the refresh spinner 80 to 100 dp from the top.
        refreshLayout.setProgressViewOffset(false, DimensionUtils.dpToPx(activity, 80.0F), DimensionUtils.dpToPx(activity, 100.0F));
    }
}
