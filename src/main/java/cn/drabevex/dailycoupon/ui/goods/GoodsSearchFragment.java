/*
 * Runs a goods search screen: a title-bar search field, a results list whose header shows a small
 * banner, hot words and saved search history, and a suggestion list that takes the results list's
 * place while the user types. The search button, the keyboard search action, suggestion rows,
 * history chips and plain hot-word chips each save the keyword through SearchHistory and open
 * GoodsListActivity with request code 20071, which onActivityResult checks before copying a
 * returned keyword into the field. Hot-action chips run their own type and action instead.
 * onRefresh fetches the hot-words payload and fills the header, and loadData wraps it with a
 * network check and loading state. onViewCreated must run before the other methods, since they use
 * the views it binds without checking them.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.KeyboardUtils;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.flowlayout.FlowLayout;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public class GoodsSearchFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher {
    /**
     * Read from the arguments in onViewCreated and shown as the title bar text.
     */
    protected String searchInfo;

    protected TitleBar titleBar;
    protected EditText searchEdit;
    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected RecyclerView resultRecyclerView;
    protected RecyclerView suggestRecyclerView;
    protected GoodsListAdapter goodsAdapter;
    protected CommonAdapter<String> suggestAdapter;
    /**
     * Holds the running hot-words subscription so that onRefresh can cancel a pending request
     * before it starts another.
     */
    protected Disposable disposable;

    /**
     * The header views come from goods_search_head_layout, which becomes the results adapter's
     * header.
     */
    protected LinearLayout smallBannerLayout;
    protected FlowLayout hotWordsLayout;
    protected FlowLayout historyLayout;
    protected LinearLayout historyContainer;
    /**
     * Created in onViewCreated but not placed in the layout there; showSmallBanner adds it to
     * smallBannerLayout the first time it has items.
     */
    protected EasyBannerLayout bannerLayout;

    /**
     * Default values for the three keys that onViewCreated reads with getArguments(): search
     * layout mode "2", an empty title, and grid mode "0", which gives a one-column list.
     */
    public GoodsSearchFragment() {
        putArgument("searchLayoutMode", "2");
        putArgument("searchInfo", "");
        putArgument("goodsGridMode", "0");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_search_activity, container, false);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is used without a null check here and below, so the fragment must be
        // created with its arguments set.
        searchInfo = getArguments().getString("searchInfo");

        titleBar = ViewBinder.findView(view, R.id.titlebar);
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        resultRecyclerView = ViewBinder.findView(view, R.id.swipe_target);
        suggestRecyclerView = ViewBinder.findView(view,R.id.goods_search_suggest_recyclerview);
        // The title-bar search icon and the keyboard's search key both run performSearch, so both
        // follow the same path.
        titleBar.addRightAction(new TitleBar.Action(R.drawable.ic_action_search) {
            @Override
            public void performAction(View view) {
                performSearch();
            }
        });

        titleBar.setTitle(searchInfo);
        titleBar.setLeftAction(new TitleBar.BackClickListener(activity));
        // setSearchLayout returns the EditText that all later code reads as searchEdit; the mode
        // string comes from the arguments, "2" by default.
        searchEdit = titleBar.setSearchLayout(getArguments().getString("searchLayoutMode"), null);

        // Top and bottom padding are set to zero and the right padding is doubled, so a right
        // padding of 8 px becomes 16 px.
        searchEdit.setPadding(searchEdit.getPaddingLeft(), 0, searchEdit.getPaddingRight() * 2, 0);
        searchEdit.addTextChangedListener(this);
        // The hint starts empty so that showHotWords can put the first hot word there, and
        // performSearch falls back to the hint when the field is empty.
        searchEdit.setHint("");
        searchEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchEdit.setCursorVisible(true);
        // the tag is "1" while a suggestion request is running
        searchEdit.setTag(R.string.app_name,"0");
        // Moves the cursor to the end of any text already present.
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes only the search action; other editor actions return
                // false and are handled the default way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // The same grid-mode string is passed to the adapter so that its rows match the layout
        // manager chosen below.
        goodsAdapter = new GoodsListAdapter(activity, getArguments().getString("goodsGridMode"));

        View headView = LayoutInflater.from(activity).inflate(R.layout.goods_search_head_layout, null);
        ViewBinder.setOnClickListener(headView, R.id.goods_search_head_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within ClickUtils' fast-click window are ignored.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Clears the stored keywords and the chips, but historyContainer keeps its
                // visibility until the next onResume computes it again.
                SearchHistory.clear(activity);
                historyLayout.removeAllViews();
            }
        });
        smallBannerLayout = ViewBinder.findView(headView, R.id.goods_search_head_small_banner_layout);
        hotWordsLayout = ViewBinder.findView(headView, R.id.goods_search_head_hotwords_flowlayout);
        historyLayout = ViewBinder.findView(headView, R.id.goods_search_head_history_flowlayout);
        historyContainer = ViewBinder.findView(headView, R.id.goods_search_head_history_layout);
        goodsAdapter.addHeaderView(headView);

        // Only "1" gives a two-column grid; any other value, including null, gives a single-column
        // list.
        if (TextUtils.equals(getArguments().getString("goodsGridMode"), "1")) {
            resultRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            resultRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        resultRecyclerView.setBackgroundResource(R.color.white);
        resultRecyclerView.setAdapter(goodsAdapter);

        // A pull-to-refresh gesture calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(true);

        // Suggestion rows come from afterTextChanged; tapping one saves the keyword and opens the
        // results screen with request code 20071, like the other search paths.
        suggestAdapter = new CommonAdapter<String>(activity,R.layout.goods_search_suggest_item) {
            @Override
            public void convert(ViewHolder holder, final String keyword, int position) {
                // A null keyword leaves the row without new text or a click listener.
                if (keyword != null) {
                    holder.setText(R.id.goods_search_suggest_item_name,keyword);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            UmengHelper.onEventWithTag(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SUGGEST_ITEM");
                            SearchHistory.addKeyword(activity,keyword + "");
                            EasyTypeAction.executeWithRequestCode(activity, "","class",
                                    "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity",
                                    "searchInfo=" + keyword, 20071);
                        }
                    });
                }
            }
        };
        suggestRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        suggestRecyclerView.setAdapter(suggestAdapter);

        // Touches on the main layout hide the soft keyboard.
        KeyboardUtils.bindHideKeyboardOnTouch(ViewBinder.findView(view, R.id.goods_search_main_layout));
        // The banner is set to a 9 by 2 ratio and to SpecialBannerAdapter, whose items
        // showSmallBanner checks to decide whether to attach the banner.
        bannerLayout = new EasyBannerLayout(activity);
        bannerLayout.setRatio(9, 2);
        bannerLayout.setEasyBannerAdapter(new SpecialBannerAdapter(activity));
    }

    /**
     * When the field is empty the hint is searched instead, which is the first hot word once
     * showHotWords has set it; the keyword is saved to history before GoodsListActivity opens.
     */
    public void performSearch() {
        if (searchEdit != null) {
            String kw;
            if (TextUtils.isEmpty(searchEdit.getText())) {
                kw = searchEdit.getHint().toString();
            } else {
                kw = searchEdit.getText().toString();
            }
            UmengHelper.onEventWithTag(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SEARCH_BTN");
            SearchHistory.addKeyword(activity,kw + "");
            EasyTypeAction.executeWithRequestCode(activity, "","class",
                    "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity",
                    "searchInfo=" + kw, 20071);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from a search opened with code 20071 that carries a
        // "searchInfo" extra is handled; setting the text fires afterTextChanged and so starts a
        // suggestion request.
        if (requestCode == 20071 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("searchInfo")) {
            searchEdit.setText(data.getStringExtra("searchInfo"));
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // historyContainer is null until onViewCreated has run; the history is rebuilt on each
        // resume so that a keyword saved before leaving the screen shows up on return.
        if(historyContainer != null) {
            List<String> history = SearchHistory.getKeywords(activity);
            // The history section is hidden when the list is null or empty.
            historyContainer.setVisibility(history != null && history.size() > 0 ? View.VISIBLE : View.GONE);
            showHistory(history);
        }
        if(bannerLayout!=null) {
            // Restarts the 3000 ms autoplay that onPause stops.
            bannerLayout.startAutoPlay(3000L);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A suggestion request is sent only when online, the text is not empty and the busy tag is
        // not "1"; edits made while a request runs are skipped. For example, typing "a" then "b"
        // quickly sends only "a", and the suggestions shown match "a".
        if (NetworkUtils.isConnected(activity)) {
            if (s.length() > 0) {
                if (!TextUtils.equals(searchEdit.getTag(R.string.app_name).toString(), "1")) {
                    searchEdit.setTag(R.string.app_name,"1");
                    //请求数据
                    GoodsApi.getSearchSuggestions(activity, s.toString(), new Consumer<ListResult<String>>() {
                        @Override
                        public void accept(ListResult<String> result) throws Throwable {
                            // Suggestions show only for result code 0 with at least one item;
                            // otherwise the list is cleared and the results list returns. Both
                            // branches reset the busy tag to "0" so that the next edit can send a
                            // request.
                            if (result.code == 0 && result.items != null && result.items.size() > 0) {
                                suggestAdapter.setItems(result.items);
                                suggestRecyclerView.setVisibility(View.VISIBLE);
                                resultRecyclerView.setVisibility(View.GONE);
                                searchEdit.setTag(R.string.app_name,"0");
                            } else {
                                suggestAdapter.setItems(null);
                                suggestRecyclerView.setVisibility(View.GONE);
                                resultRecyclerView.setVisibility(View.VISIBLE);
                                searchEdit.setTag(R.string.app_name,"0");
                            }
                        }
                    });
                }
            }
        }
        // Clearing the field always resets the busy tag and returns to the results list, whether
        // or not the device is online.
        if (s.length() <= 0) {
            searchEdit.setTag(R.string.app_name,"0");
            suggestRecyclerView.setVisibility(View.GONE);
            resultRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops any refresh indicator that is still showing when the screen leaves the foreground.
        refreshLayout.setRefreshing(false);
        if (bannerLayout != null) {
            bannerLayout.stopAutoPlay();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        // Skips the request when the host activity is already destroyed.
        if(ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Disposing the earlier subscription means only the latest request updates the header.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // On success the loading and refresh indicators are cleared first; the header is refilled
        // only when the response has a "data" object.
        disposable = GoodsApi.buildHotWordsRequest(activity).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject object) throws Throwable {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (GsonHelper.hasJsonObject(object, "data")) {
                    showSmallBanner(object.get("data").getAsJsonObject());
                    showHotWords(object.get("data").getAsJsonObject());
                    // History is redrawn together with the hot words, so the header shows current
                    // keywords after each refresh.
                    showHistory(SearchHistory.getKeywords(activity));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                // The error view shows the throwable's message, and its retry goes through
                // loadData so that the network check runs again.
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
    public void loadData() {
        // When online the loading view is shown and onRefresh does the fetch; when offline a
        // no-network error is shown, and each retry tap calls loadData again.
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

    public void showHistory(List<String> history) {
        // Removes every chip first, so repeated calls never pile up duplicates; a null or empty
        // list leaves the section empty.
        historyLayout.removeAllViews();
        if (history != null && history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                String hot = history.get(i);
                // Each keyword becomes a chip using the same layout as the plain hot words.
                View flowitem = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                ViewBinder.setText(flowitem, R.id.goods_search_hotwords_item_text, hot);
                flowitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        UmengHelper.onEventWithTag(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HISTORY_ITEM");
                        // Tapping a history chip saves the keyword again before it opens the
                        // search results.
                        SearchHistory.addKeyword(activity,hot + "");
                        EasyTypeAction.executeWithRequestCode(activity, "","class",
                                "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity",
                                "searchInfo=" + hot, 20071);
                    }
                });
                historyLayout.addView(flowitem);
            }
        }
    }

    /**
     * Builds hot-word chips from two sources in turn: "hotActions" objects and the
     * semicolon-separated "hotWords" string. The first entry of either source sets the hint only
     * while the hint is still empty, so a usable first hot action wins over the first plain hot
     * word.
     */
    public void showHotWords(JsonObject data) {
        hotWordsLayout.removeAllViews();
        if (GsonHelper.hasJsonArray(data, "hotActions")) {
            JsonArray jsonArray = data.get("hotActions").getAsJsonArray();
            // Entries without "text", "type" and "action" are skipped; if entry 0 is skipped, no
            // hint comes from this array, because the hint check is tied to index 0.
            for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                JsonObject hotAction = jsonArray.get(i).getAsJsonObject();
                if (GsonHelper.hasKey(hotAction, "text")
                        && GsonHelper.hasKey(hotAction, "type")
                        && GsonHelper.hasKey(hotAction, "action")) {
                    String hot = hotAction.get("text").getAsString();

                    if(i == 0 && TextUtils.isEmpty(searchEdit.getHint())){
                        searchEdit.setHint(hot);
                    }

                    View flowitem = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                    ViewBinder.setText(flowitem, R.id.goods_search_hotwords_item_text, hot);
                    // Hot-action chips get the easy_action_color text color; plain hot-word chips
                    // keep the color from their layout.
                    ViewBinder.setTextColor(flowitem, R.id.goods_search_hotwords_item_text, ContextCompat.getColor(activity, R.color.easy_action_color));
                    flowitem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            UmengHelper.onEventWithTag(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                            SearchHistory.addKeyword(activity,hot + "");
                            // Type, action and optional args (empty when missing) come from the
                            // server entry and are passed to EasyTypeAction as they are, with the
                            // chip text as its label.
                            String type = hotAction.get("type").getAsString();
                            String action = hotAction.get("action").getAsString();
                            String args = GsonHelper.hasKey(hotAction, "args") ? hotAction.get("args").getAsString() : "";
                            EasyTypeAction.executeWithRequestCode(activity, hot, type, action, args, 20071);
                        }
                    });
                    hotWordsLayout.addView(flowitem);
                }
            }
        }
        if (GsonHelper.hasKey(data, "hotWords")) {
            String hotWords = data.get("hotWords").getAsString();
            if (!TextUtils.isEmpty(hotWords)) {
                // String.split drops trailing empty parts but keeps inner ones: "a;b;" gives two
                // chips, while "a;;b" gives three, the middle one empty.
                List<String> hotWordsList = Arrays.asList(hotWords.split(";"));
                if (hotWordsList != null && hotWordsList.size() > 0) {
                    for (int i = 0; i < hotWordsList.size(); i++) {
                        String hot = hotWordsList.get(i);

                        if(i == 0 && TextUtils.isEmpty(searchEdit.getHint())){
                            searchEdit.setHint(hot);
                        }

                        View flowitem = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                        ViewBinder.setText(flowitem, R.id.goods_search_hotwords_item_text, hot);
                        flowitem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                UmengHelper.onEventWithTag(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                                SearchHistory.addKeyword(activity,hot + "");
                                // Plain hot words always open GoodsListActivity with the word as
                                // searchInfo, unlike hot actions.
                                EasyTypeAction.executeWithRequestCode(activity, "","class",
                                        "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity",
                                        "searchInfo=" + hot, 20071);
                            }
                        });
                        hotWordsLayout.addView(flowitem);
                    }
                }
            }
        }
    }

    /**
     * Fills the header banner from "smallBannerList" when it is an array, and otherwise from a
     * stored "search_guide_image" value as a single item. Parse errors in the list branch are
     * ignored, so onRefresh still goes on to draw the hot words and history.
     */
    public void showSmallBanner(JsonObject data) {
        if (GsonHelper.hasJsonArray(data, "smallBannerList")) {
            try {
                List<Special> smallBannerList = GsonHelper.listFromJsonElement(data.get("smallBannerList"), Special.class);
                if (smallBannerList != null && smallBannerList.size() > 0) {
                    // The banner is attached only while its adapter has no items, so later
                    // refreshes reuse the view already in smallBannerLayout instead of adding it
                    // again.
                    if(bannerLayout.getEasyBannerAdapter().getItems().size() <= 0) {
                        smallBannerLayout.addView(bannerLayout);
                    }
                    bannerLayout.setItems(smallBannerList);
                    bannerLayout.startAutoPlay(3000L);
                }
            } catch (Exception ex) {
            }
        } else {
            // With no banner list in the response, a non-empty stored guide image becomes a
            // one-item banner; an empty stored value leaves the banner as it was.
            if(!TextUtils.isEmpty(SpUtils.getString2(activity,"search_guide_image",""))) {
                if(bannerLayout.getEasyBannerAdapter().getItems().size() <= 0) {
                    smallBannerLayout.addView(bannerLayout);
                }
                List<Special> smallBannerList = new ArrayList<>();
                Special special = new Special();
                special.setBanner(SpUtils.getString2(activity,"search_guide_image",""));
                smallBannerList.add(special);
                bannerLayout.setItems(smallBannerList);
                bannerLayout.startAutoPlay(3000L);
            }
        }
    }
}
