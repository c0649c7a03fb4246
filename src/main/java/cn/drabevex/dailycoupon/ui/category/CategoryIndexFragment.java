/*
 * Shows a two-pane category browser: a vertical list of top-level categories, and beside it a
 * three-column grid of the selected category's sub-entries under a header title and an optional
 * banner. loadData checks connectivity and shows a loading state before onRefresh requests the
 * category list. A successful response fills the index list and selects the first entry.
 * selectCategory is the one place that syncs the highlighted index row, the header text, the grid
 * and the banner. It runs both after loading and on index row clicks. onPause and onResume stop
 * and restart banner autoplay, and the other methods rely on the views bound in onViewCreated.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CategoryIndexFragment extends EasyFragment {

    protected TitleBar titleBar;
    protected LoadingLayout loadingLayout;
    protected RecyclerView indexRecyclerView;
    protected CategoryIndexAdapter indexAdapter;
    protected EasyBannerLayout bannerLayout;
    protected TextView markTitle;
    protected CategoryAdapter categoryAdapter;
    protected RecyclerView goodsRecyclerView;

    /**
     * Holds the subscription of the latest category list request so onRefresh can cancel it before
     * starting another.
     */
    protected Disposable requestDisposable;

    /**
     * Default arguments are read back in onViewCreated. The flags are compared as strings, so only
     * "1" shows the title bar and back action, and search mode "2" also adds the back action.
     */
    public CategoryIndexFragment() {
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("searchLayoutMode", "1");
    }

    @Override
    public void loadData() {
        // The retry listener calls loadData again, so connectivity is rechecked on each tap.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }
    }

    /**
     * Expects position to index the adapter's items and item to be the entry at that position.
     * setSelectedPosition rebinds every row, which clears the old highlight.
     */
    public void selectCategory(int position, CategoryIndex item) {
        indexAdapter.setSelectedPosition(position);
        indexRecyclerView.smoothScrollToPosition(position);

        HtmlUtils.setHtmlText(markTitle, item.getCategoryName());
        categoryAdapter.setItems(item.getSubList());

        try {
            // The banner is shown only for a non-null, non-empty list. Otherwise it is hidden,
            // emptied and stopped, so the previous category's slides stop cycling. An exception
            // thrown by any banner call is ignored here, after the title and grid have already
            // been updated.
            if (item.getTopBannerList() != null && item.getTopBannerList().size() > 0) {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerLayout.setItems(item.getTopBannerList());
                bannerLayout.startAutoPlay(3000);
            } else {
                bannerLayout.setVisibility(View.GONE);
                bannerLayout.setItems(null);
                bannerLayout.stopAutoPlay();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return inflater.inflate(R.layout.goods_category_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerLayout != null) {
            bannerLayout.stopAutoPlay();
        }
    }

    @SuppressLint("CheckResult")
    public void onRefresh() {
        // Skips the request when the host activity is already destroyed, since the callbacks would
        // touch its views.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // Disposing the earlier request keeps an older, slower response from overwriting the list
        // after a newer refresh.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        requestDisposable = CategoryRequests.buildCategoryListRequest(activity)
                .observeToEasyList(CategoryIndex.class)
                .subscribe(new Consumer<ListResult<CategoryIndex>>() {
                    @Override
                    public void accept(ListResult<CategoryIndex> urlResult) throws Throwable {
                        // A failed or empty answer shows its message with a retry instead.
                        if (urlResult.code != 0 || urlResult.items == null || urlResult.items.isEmpty()) {
                            // An empty server message falls back to the generic empty-list string.
                            // The retry goes through loadData and its network check.
                            loadingLayout.showError(TextUtils.isEmpty(urlResult.message) ? activity.getString(R.string.easy_list_empty) : urlResult.message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData();
                                }
                            });
                            return;
                        }
                        // items is known to be non-empty here, so get(0) cannot fail, and the
                        // first category is selected and shown right after the load.
                        loadingLayout.hide();
                        indexAdapter.setItems(urlResult.items);
                        selectCategory(0, urlResult.items.get(0));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        loadingLayout.showError(throwable.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            bannerLayout.startAutoPlay(3000);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = ViewBinder.findView(view, R.id.titlebar);
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        indexRecyclerView = ViewBinder.findView(view, R.id.goods_category_recyclerview1);
        goodsRecyclerView = ViewBinder.findView(view, R.id.goods_category_recyclerview2);

        titleBar.setTitle(TextUtils.isEmpty(getArguments().getString("title")) ? "" : getArguments().getString("title"));
        titleBar.setVisible(TextUtils.equals(getArguments().getString("showTitleBar"), "1"));
        // The back action is added when showBackAction is "1" or when searchLayoutMode is "2".
        if (TextUtils.equals(getArguments().getString("showBackAction"), "1") || TextUtils.equals(getArguments().getString("searchLayoutMode"), "2")) {
            titleBar.setLeftAction(new TitleBar.BackClickListener(activity));
        }
        titleBar.setSearchLayout(getArguments().getString("searchLayoutMode"), new TitleBar.OnSearchClickListener() {

            @Override
            public void onSearchClick(View searchLayout) {
                // Tapping the search box passes the goods search activity's class name to
                // EasyTypeAction instead of building an Intent here.
                EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        indexAdapter = new CategoryIndexAdapter(activity);
        indexRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        indexRecyclerView.setAdapter(indexAdapter);

        categoryAdapter = new CategoryAdapter(activity, themeColor, R.layout.goods_category_item_2);
        // Sub-entries are laid out three per row, and nested scrolling is turned off on this grid.
        goodsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setBackgroundResource(R.color.white);
        goodsRecyclerView.setAdapter(categoryAdapter);

        bannerLayout = ViewBinder.findView(view, R.id.goods_category_banner_layout);
        bannerLayout.setVisibility(View.GONE);
        bannerLayout.setRatio(5, 2);
        bannerLayout.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        // The header is inflated without a parent and added to the grid adapter, so the category
        // title scrolls with the grid. markTitle is the view selectCategory writes to.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.goods_category_header, null);
        markTitle = ViewBinder.findView(headerView, R.id.goods_list_mark_title_title);
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        markTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));
        ViewBinder.setBackgroundColor(headerView, R.id.goods_list_mark_title_layout, -1);
        categoryAdapter.addHeaderView(headerView);
    }

    /**
     * selectedPosition starts at 0, so the first row is drawn as selected even before
     * selectCategory runs.
     */
    class CategoryIndexAdapter extends CommonAdapter<CategoryIndex> {

        private int selectedPosition;

        public CategoryIndexAdapter(EasyActivity activity) {
            super(activity, R.layout.goods_category_index_item);
        }

        @Override
        public void convert(ViewHolder holder, CategoryIndex item, int position) {
            if (item != null) {
                holder.setText(R.id.goods_category_index_item_text, item.getCategoryName());
                // The selected row gets white text over the round action background. Other rows
                // use the normal item text color, and background 0 clears any background left from
                // an earlier bind.
                holder.setTextColor(R.id.goods_category_index_item_text, ContextCompat.getColor(activity, selectedPosition == position ? R.color.white : R.color.easy_item_text));
                holder.getView(R.id.goods_category_index_item_text).setBackgroundResource(selectedPosition == position ? R.drawable.easy_button_action_round_selector : 0);
                // The listener is set on each bind, so it always carries the position and item of
                // the row now shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectCategory(position, item);
                    }
                });
            }
        }

        public CategoryIndex getSelectedItem() {
            return getItem(selectedPosition);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }
}
