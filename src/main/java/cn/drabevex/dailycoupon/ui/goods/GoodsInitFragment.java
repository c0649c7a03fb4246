/*
 * Builds the home goods list: a grid of goods under a stack of header sections that are filled
 * from the same paged response. onViewCreated creates every header view and its adapter but
 * attaches none. onRefresh and loadNextPage cancel any running request and send the result to
 * handleGoodsResult. That method picks out the header data and calls the bind methods in a fixed
 * order, and each one adds its header only the first time it has items. The three banners autoplay
 * only while the top of the list is visible and the fragment is resumed.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.Category;
import cn.drabevex.dailycoupon.ui.category.CategoryAdapter;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerToutiaoAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialButtonAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialHolidayAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialLabelAdapter;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GoodsInitFragment extends GoodsListFragment {

    protected EasyBannerLayout topBanner;
    protected View buttonView;
    protected RecyclerView buttonRecyclerView;
    protected SpecialButtonAdapter buttonAdapter;
    protected SpecialHolidayAdapter holidayAdapter;
    protected View holidayView;
    protected RecyclerView holidayRecyclerView;
    protected EasyBannerLayout toutiaoBanner;
    protected EasyBannerLayout smallBanner;
    protected View labelView;
    protected RecyclerView labelRecyclerView;
    protected SpecialLabelAdapter labelAdapter;
    protected View categoryView;
    protected RecyclerView categoryRecyclerView;
    protected CategoryAdapter categoryAdapter;
    protected View markTitleView;
    protected TextView markTitle;

    /**
     * Defaults goodsGridMode to "1" before any caller arguments exist, so this home list starts in
     * the grid layout.
     */
    public GoodsInitFragment() {
        super();
        putArgument("goodsGridMode", "1");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each header is built here but added to the list adapter later by its bind method, and
        // only once data for it arrives. Empty sections therefore never take space.
        topBanner = new EasyBannerLayout(activity);
        topBanner.setRatio(5, 2);
        topBanner.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        // Inflating with recyclerView as parent but attachToRoot false gives the correct layout
        // params without attaching the view. The header adapter adds it later.
        buttonView = LayoutInflater.from(activity).inflate(R.layout.goods_list_button_layout, recyclerView, false);
        buttonRecyclerView = ViewBinder.findView(buttonView, R.id.goods_list_button_recyclerview);
        buttonAdapter = new SpecialButtonAdapter(activity);
        buttonRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        // Nested scrolling is turned off on each inner grid so that only the outer goods list
        // scrolls.
        buttonRecyclerView.setNestedScrollingEnabled(false);
        buttonRecyclerView.setAdapter(buttonAdapter);

        holidayView = LayoutInflater.from(activity).inflate(R.layout.goods_list_holiday_layout, recyclerView, false);
        holidayAdapter = new SpecialHolidayAdapter(activity);
        holidayRecyclerView = ViewBinder.findView(holidayView, R.id.goods_list_holiday_recyclerview);
        // The holiday grid has 6 columns, so a span of 6 is a full row, 3 is half a row and 2 is a
        // third.
        GridLayoutManager holidayLayoutManager = new GridLayoutManager(activity, 6);
        holidayLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A "spanSize" value in the item's args overrides the computed layout for that
                // position.
                SimpleArrayMap<String, String> objectObjectSimpleArrayMap = ActionParamParser.parseParams(holidayAdapter.getItem(position).getArgs());
                if (objectObjectSimpleArrayMap != null && objectObjectSimpleArrayMap.containsKey("spanSize")) {
                    return Integer.parseInt(objectObjectSimpleArrayMap.get("spanSize"));
                }

                // Default pattern: item 0 takes a full row, items 1–4 form two rows of halves, and
                // from item 5 on items come in rows of three thirds. A final row that is short
                // stretches to fill the width. Example with 7 items: spans 6, 3, 3, 3, 3, then 5
                // and 6 are the last two, so each gets 3. With 6 items, item 5 is last and gets 6.
                int count = holidayAdapter.getItems().size();
                if (position == 0) {
                    return 6;
                } else if (position == 1 || position == 3) {
                    // If item 1 or 3 is the last one, it has no partner on its row and takes the
                    // full width.
                    return count == position + 1 ? 6 : 3;
                } else if (position == 2 || position == 4) {
                    return 3;
                } else {
                    if ((position - 5) % 3 == 0) {
                        // This is the first of a group of three. It is full width if it is the
                        // last item, half width if only one item follows it, and a third
                        // otherwise.
                        return count == position + 1 ? 6 : count == position + 2 ? 3 : 2;
                    } else if ((position - 5) % 3 == 1) {
                        return count == position + 1 ? 3 : 2;
                    } else {
                        return 2;
                    }
                }
            }
        });
        holidayRecyclerView.setLayoutManager(holidayLayoutManager);
        holidayRecyclerView.setNestedScrollingEnabled(false);
        holidayRecyclerView.setAdapter(holidayAdapter);

        toutiaoBanner = new EasyBannerLayout(activity);
        toutiaoBanner.setBackgroundResource(R.drawable.easy_item_underline_normal_background);
        // The ratio is screen width to 40dp, so at full width this banner is 40dp tall.
        toutiaoBanner.setRatio(getResources().getDisplayMetrics().widthPixels, DimensionUtils.dpToPx(activity, 40.0f));
        toutiaoBanner.setEasyBannerAdapter(new SpecialBannerToutiaoAdapter(activity));
        // Uses the "toutiaoTitle" argument as the banner title, falling back to the built-in text
        // when it is missing or empty.
        toutiaoBanner.setTitle(TextUtils.isEmpty(getArguments().getString("toutiaoTitle")) ? "省钱头条" : getArguments().getString("toutiaoTitle"), 0.1f);

        smallBanner = new EasyBannerLayout(activity);
        smallBanner.setBackgroundResource(R.drawable.easy_item_underline_normal_background);
        smallBanner.setRatio(9, 2);
        smallBanner.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        labelView = LayoutInflater.from(activity).inflate(R.layout.goods_list_label_layout, recyclerView, false);
        labelAdapter = new SpecialLabelAdapter(activity);
        labelRecyclerView = ViewBinder.findView(labelView, R.id.goods_list_label_recyclerview);
        labelRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        labelRecyclerView.setNestedScrollingEnabled(false);
        labelRecyclerView.setAdapter(labelAdapter);

        categoryView = LayoutInflater.from(activity).inflate(R.layout.goods_list_category_layout, recyclerView, false);
        categoryAdapter = new CategoryAdapter(activity, themeColor);
        categoryRecyclerView = ViewBinder.findView(categoryView, R.id.goods_list_category_recyclerview);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // The text of markTitle stays empty until initMarkTitle runs, and that method uses the
        // empty text to tell whether it has already added this header.
        markTitleView = LayoutInflater.from(activity).inflate(R.layout.goods_list_mark_title_layout, recyclerView, false);
        markTitle = ViewBinder.findView(markTitleView, R.id.goods_list_mark_title_title);

        // The banners sit in the headers near the top, so autoplay runs only while the first
        // visible item is item 0. The lastFirstVisiblePosition check means that start or stop is
        // called only when that position changes, not on every scroll event.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The position lookup needs a LinearLayoutManager. GridLayoutManager extends it,
                // so both the list and grid modes pass this check.
                if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                    int currentVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (lastFirstVisiblePosition != currentVisiblePosition) {
                        lastFirstVisiblePosition = currentVisiblePosition;
                        if (currentVisiblePosition == 0) {
                            if (smallBanner != null) smallBanner.startAutoPlay(3000);
                            if (topBanner != null) topBanner.startAutoPlay(3000);
                            if (toutiaoBanner != null) toutiaoBanner.startAutoPlay(2000);
                        } else {
                            if (smallBanner != null) smallBanner.stopAutoPlay();
                            if (topBanner != null) topBanner.stopAutoPlay();
                            if (toutiaoBanner != null) toutiaoBanner.stopAutoPlay();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void loadNextPage() {
        if (ActivityUtils.isActivityDestroyed(activity)) return;
        // Disposes any running request first so that only one response, from either refresh or
        // paging, reaches handleGoodsResult.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        disposable = GoodsApi.buildInitRequest(activity, adapter.getPageSize(), adapter.getPage() + 1).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject json) throws Throwable {
                // adapter.getPage() is read again when the response arrives, so the page passed is
                // one past whatever page the adapter holds at that moment.
                handleGoodsResult(json, adapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable t) throws Throwable {
                // On a network or parse error a null json is passed as the failure result for the
                // same page.
                handleGoodsResult(null, adapter.getPage() + 1);
            }
        });
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(activity)) return;
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        // A refresh always asks for page 1 with the adapter's current page size.
        disposable = GoodsApi.buildInitRequest(activity, adapter.getPageSize(), 1).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject json) throws Throwable {
                handleGoodsResult(json, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable t) throws Throwable {
                handleGoodsResult(null, 1);
            }
        });
    }

    /**
     * Does nothing if the fragment has been detached or its activity destroyed while the request
     * was running. Otherwise it reads the response, fills the headers when code is 0 and passes
     * the goods to adapter.handleResult for paging, empty and error display.
     */
    public void handleGoodsResult(JsonObject json, int nextPage) {
        if (isAdded() && !ActivityUtils.isActivityDestroyed(activity)) {
            String message = GsonHelper.getString(json, "message", "");
            int code = GsonHelper.getInt(json, "code", -1);
            List<Goods> goodsList = new ArrayList<>();
            // Two response shapes are accepted. In the first, "extra" is an object holding the
            // header lists and "data" is the goods list. In the second, "data" is an object
            // holding both the header lists and a "goodsList" array. If neither shape matches,
            // goodsList stays empty and the bind calls find no arrays in the empty extraObject.
            if (code == 0 && GsonHelper.hasKey(json, "data")) {
                JsonObject extraObject = new JsonObject();
                if (GsonHelper.hasJsonObject(json, "extra")) {
                    extraObject = json.get("extra").getAsJsonObject();
                    goodsList = GsonHelper.listFromJsonElement(json.get("data"), Goods.class);
                } else if (GsonHelper.hasJsonObject(json, "data")) {
                    if (GsonHelper.hasJsonArray(json.get("data").getAsJsonObject(), "goodsList")) {
                        extraObject = json.get("data").getAsJsonObject();
                        goodsList = GsonHelper.listFromJsonElement(extraObject.get("goodsList"), Goods.class);
                    }
                }

                // The order of these calls is the order in which new headers are appended.
                // bindSmallBanner and bindCategories also check the button adapter, so they must
                // run after bindButtons. initMarkTitle comes last so that the title sits directly
                // above the goods.
                bindTopBanner(extraObject);
                bindButtons(extraObject);
                bindHolidays(extraObject);
                bindToutiao(extraObject);
                bindSmallBanner(extraObject);
                bindLabels(extraObject);
                bindCategories(extraObject);
                initMarkTitle();
            }

            // The click mode and ranking limit are read from "extra" even when code is not 0. They
            // apply only to the first response shape.
            if (GsonHelper.hasJsonObject(json, "extra")) {
                JsonObject extraObject = json.get("extra").getAsJsonObject();
                if (GsonHelper.hasKey(extraObject, "openClickUrl")) {
                    adapter.setClickMode(extraObject.get("openClickUrl").getAsInt());
                }
                if (GsonHelper.hasKey(extraObject, "rankingNum")) {
                    adapter.setRankingLimit(extraObject.get("rankingNum").getAsInt());
                }
            }
            // The click listener passed here calls loadData, giving the adapter's error view a way
            // to retry the load.
            adapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, code, message, goodsList, nextPage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    /**
     * Like each bind method, it adds its header only while its adapter has no items, so a refresh
     * replaces the items without adding the header again. A malformed list is caught here so that
     * it cannot stop the later sections from binding.
     */
    public void bindTopBanner(JsonObject extraObject) {
        if (GsonHelper.hasJsonArray(extraObject, "topBannerList")) {
            try {
                List<Special> extraList = GsonHelper.listFromJsonElement(extraObject.get("topBannerList"), Special.class);
                if (extraList != null && extraList.size() > 0) {
                    if (topBanner.getEasyBannerAdapter().getItems().size() <= 0) {
                        adapter.addHeaderView(topBanner);
                    }
                    topBanner.setItems(extraList);
                    topBanner.startAutoPlay(3000);
                }
            } catch (Exception e) {
                LogUtils.error(e, e.getMessage());
            }
        }
    }

    public void bindButtons(JsonObject extraObject) {
        if (GsonHelper.hasJsonArray(extraObject, "buttonList")) {
            // 按钮列表
            try {
                List<Special> extraList = GsonHelper.listFromJsonElement(extraObject.get("buttonList"), Special.class);
                if (extraList != null && extraList.size() > 0) {
                    if (buttonAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(buttonView);
                    }
                    buttonAdapter.setItems(extraList, 10);
                }
            } catch (Exception e) {
            }
        }
    }

    public void bindHolidays(JsonObject extraObject) {
        if (GsonHelper.hasJsonArray(extraObject, "holidayList")) {
            // 节日列表
            try {
                List<Special> extraList = GsonHelper.listFromJsonElement(extraObject.get("holidayList"), Special.class);
                if (extraList != null && extraList.size() > 0) {
                    if (holidayAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(holidayView);
                    }
                    holidayAdapter.setItems(extraList);
                }
            } catch (Exception e) {
            }
        }
    }

    public void bindToutiao(JsonObject extraObject) {
        if (GsonHelper.hasJsonArray(extraObject, "toutiaoList")) {
            // 头条
            try {
                List<Special> extraList = GsonHelper.listFromJsonElement(extraObject.get("toutiaoList"), Special.class);
                if (extraList != null && extraList.size() > 0) {
                    if (toutiaoBanner.getEasyBannerAdapter().getItems().size() <= 0) {
                        adapter.addHeaderView(toutiaoBanner);
                    }
                    toutiaoBanner.setItems(extraList);
                    // Scrolling one past the current position after new items are set makes the
                    // headline banner move on straight away instead of waiting for the next
                    // autoplay tick.
                    toutiaoBanner.getEasyBannerView().smoothScrollToPosition(toutiaoBanner.getEasyBannerIndicatorAdapter().getCurrentPosition() + 1);
                    toutiaoBanner.startAutoPlay(2000);
                }
            } catch (Exception e) {
            }
        }
    }

    public void bindSmallBanner(JsonObject extraObject) {
        if (GsonHelper.hasJsonArray(extraObject, "smallBannerList")) {
            // 小广告
            try {
                List<Special> extraList = GsonHelper.listFromJsonElement(extraObject.get("smallBannerList"), Special.class);
                if (extraList != null && extraList.size() > 0) {
                    if (smallBanner.getEasyBannerAdapter().getItems().size() <= 0) {
                        // When there is no button section, a divider strip is added before the
                        // small banner to separate it from the header above. bindButtons has
                        // already run at this point, so the check reflects the current response.
                        if (buttonAdapter.getItems().size() <= 0) {
                            adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, recyclerView, false));
                        }
                        adapter.addHeaderView(smallBanner);
                    }
                    smallBanner.setItems(extraList);
                    smallBanner.startAutoPlay(3000);
                }
            } catch (Exception e) {
            }
        }
    }

    public void bindLabels(JsonObject extraObject) {
        if (GsonHelper.hasJsonArray(extraObject, "lableList")) {
            // 标签列表
            try {
                List<Special> extraList = GsonHelper.listFromJsonElement(extraObject.get("lableList"), Special.class);
                // Labels fill a 2-column grid, so at least two are needed. The count passed is
                // rounded down to an even number so that every row is full: 5 labels show as 4.
                if (extraList != null && extraList.size() >= 2) {
                    if (labelAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(labelView);
                    }
                    labelAdapter.setItems(extraList, extraList.size() / 2 * 2);
                }
            } catch (Exception e) {
            }
        }
    }

    public void bindCategories(JsonObject data) {
        if (GsonHelper.hasJsonArray(data, "categoryList")) {
            // 分类列表
            try {
                List<Category> categoryList = GsonHelper.listFromJsonElement(data.get("categoryList"), Category.class);
                // Inside a CategoryHomeFragment the categories are handed to the parent as JSON,
                // even when the list is empty, and no category header is shown here.
                if (categoryList != null && getParentFragment() instanceof CategoryHomeFragment) {
                    ((CategoryHomeFragment) getParentFragment()).loadCategories(GsonHelper.toJson2(categoryList));
                } else if (categoryList != null && categoryList.size() > 0 && buttonAdapter.getItems().size() <= 0) {
                    if (categoryAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(categoryView);
                    }
                    categoryAdapter.setItems(categoryList, 10);
                }
            } catch (Exception e) {
            }
        }
    }

    public void initMarkTitle() {
        // The empty title text marks that this header has not been added yet. Once it is set,
        // later refreshes skip adding the divider and the title again.
        if (TextUtils.isEmpty(markTitle.getText())) {
            adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, recyclerView, false));
            adapter.addHeaderView(markTitleView);

            markTitle.setText(R.string.goods_list_mark_title_title);
            markTitle.setTextColor(ContextCompat.getColor(activity, R.color.easy_action_color));
            markTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));

            ViewBinder.setBackgroundColor(markTitleView, R.id.goods_list_mark_title_mark_left, ContextCompat.getColor(activity, R.color.easy_action_color));
            ViewBinder.setBackgroundColor(markTitleView, R.id.goods_list_mark_title_mark_right, ContextCompat.getColor(activity, R.color.easy_action_color));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a resume that happens before onViewCreated has built the banners.
        if (smallBanner != null) smallBanner.startAutoPlay(3000);
        if (topBanner != null) topBanner.startAutoPlay(3000);
        if (toutiaoBanner != null) toutiaoBanner.startAutoPlay(2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh indicator that is still showing, since a response that arrives after
        // the activity is destroyed never reaches adapter.handleResult to clear it.
        refreshLayout.setRefreshing(false);
        if (smallBanner != null) smallBanner.stopAutoPlay();
        if (topBanner != null) topBanner.stopAutoPlay();
        if (toutiaoBanner != null) toutiaoBanner.stopAutoPlay();
    }
}
