/*
 * Lists foods page by page, 20 per request, from one of several query kinds chosen by the
 * "actionType" argument. onViewCreated reads the arguments and sets up the title bar, list,
 * pull-to-refresh and load-more. loadData checks the network and then calls onRefresh, which loads
 * page 1. loadNextPage asks for the adapter's page count plus one. Both the results and the errors
 * of every request go to the adapter's handleResult along with the requested page. Tapping a row
 * opens FoodDetailActivity for that food.
 */
package cn.drabevex.cookbook.ui.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.cookbook.R;
import cn.drabevex.cookbook.api.FoodApi;
import cn.drabevex.cookbook.entity.Food;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewInjector;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.http.EasyHttpRequest;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class FoodListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * These values are compared with "actionType" in loadPage. TYPE_NORMAL is not checked by name,
     * so it, null and any unknown value all take the general food list branch.
     */
    public final static String TYPE_SEARCH = "search";
    public final static String TYPE_MATERIAL = "material";
    public final static String TYPE_FAVORITE = "favorite";
    public final static String TYPE_CATEGORY = "category";
    public final static String TYPE_NORMAL = "normal";

    /**
     * This field and the three below are read from the arguments in onViewCreated. Each is used
     * only by its matching branch in loadPage.
     */
    private String actionType;
    private String keyword;
    private String categoryId;
    private ArrayList<String> materialList;

    @Bind(R.id.titlebar)
    private TitleBar titlebar;
    @Bind(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView recyclerView;
    @Bind(R.id.loading_layout)
    private LoadingLayout loadingLayout;

    private FoodAdapter adapter;

    /**
     * Defaults: the title bar and back action are shown, and the other keys are empty strings.
     */
    public FoodListFragment() {
        super();
        putArgument("themeColor", "");
        putArgument("title", "");
        putArgument("showTitleBar", "1");//1为显示，0为隐藏
        putArgument("showBackAction", "1");//0为不显示，1为显示
        putArgument("searchLayoutMode", "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // injectView fills the @Bind fields from this view, which onViewCreated relies on.
        View view = inflater.inflate(R.layout.fragment_food_list, null);
        ViewInjector.injectView(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be set before the view is created, since getArguments is used here
        // without a null check.
        this.keyword = getArguments().getString("keyword");
        this.actionType = getArguments().getString("actionType");
        this.materialList = getArguments().getStringArrayList("materialList");
        this.categoryId = getArguments().getString("categoryId");

        String title = getArguments().getString("title");
        // An empty or missing title falls back to the string resource. Otherwise the title is
        // rendered as HTML.
        titlebar.setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.title_cook_food) : HtmlUtils.fromHtml(activity, title));
        // The title bar is hidden only when the value is exactly "0". A missing value leaves it
        // shown.
        titlebar.setVisible(!"0".equals(getArguments().getString("showTitleBar")));
        adapter = new FoodAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is driven by the scrolling of this RecyclerView and calls loadNextPage.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
        // The back action is added only for exactly "1".
        if ("1".equals(getArguments().getString("showBackAction"))) {
            titlebar.setLeftAction(new TitleBar.BackClickListener(activity));
        }
    }

    @Override
    public void loadData() {
        // When offline, the error view's retry calls loadData again, which checks the network
        // again.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            this.onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts from page 1.
        loadPage(1);
    }

    /**
     * The next page number comes from the adapter's own count of loaded pages, so this relies on
     * handleResult updating that count.
     */
    @Override
    public void loadNextPage() {
        loadPage(adapter.getPage() + 1);
    }

    /**
     * The branch is chosen again on every call from the stored fields, and each branch asks for 20
     * items of the given page.
     */
    public void loadPage(int page) {
        EasyHttpRequest request;
        if (TYPE_SEARCH.equals(actionType)) {
            request = FoodApi.searchFoods(activity, keyword, page, 20);
        } else if (TYPE_MATERIAL.equals(actionType)) {
            request = FoodApi.foodsByMaterials(activity, materialList, page, 20);
        } else if (TYPE_FAVORITE.equals(actionType)) {
            UserBase userBase = UserSession.loadUser(activity, false);
            // With no signed-in user, the favorites request is sent with the user id "0".
            String userId = userBase == null ? "0" : userBase.getUserId();
            request = FoodApi.userActionFoods(activity, userId, "FAVORITE", page, 20);
        } else if (TYPE_CATEGORY.equals(actionType)) {
            request = FoodApi.foodsByCategory(activity, categoryId, page, 20);
        } else {
            request = FoodApi.foodList(activity, page, 20);
        }
        // Both outcomes go through handleResult with the requested page number, so the adapter
        // can tell a first-page replace from an append. A thrown error is passed in as code -1
        // with no items.
        request.observeToEasyList(Food.class)
                .subscribe(new Consumer<ListResult<Food>>() {
                    @Override
                    public void accept(ListResult<Food> response) throws Throwable {
                        adapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message,
                                response.items, page, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry starts over through loadData, not from the
                                        // failed page.
                                        loadData();
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        adapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, -1, throwable.getMessage(),
                                null, page, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadData();
                                    }
                                });
                    }
                });
    }

    /**
     * Merges the bundle into args with putAll, creating args if needed, so keys given here replace
     * earlier values with the same name. It returns this so calls can be chained.
     */
    public EasyFragment putArguments(Bundle bundle) {
        if (args == null) args = new Bundle();
        args.putAll(bundle);
        setArguments(args);
        return this;
    }

    /**
     * A null or empty list is not stored, so the key stays absent and materialList is read as null
     * in onViewCreated.
     */
    public EasyFragment putStringListArgument(String key, ArrayList<String> value) {
        if (args == null) args = new Bundle();
        if (value != null && value.size() > 0) {
            args.putStringArrayList(key, value);
        }
        setArguments(args);
        return this;
    }

    /**
     * Uses one delegate for every item, so all rows share one layout and one binding method.
     */
    public class FoodAdapter extends MultiItemHeaderFooterAdapter<Food> {

        public FoodAdapter(EasyActivity activity) {
            super(activity, new ArrayList<Food>());

            addItemViewDelegate(new ItemViewDelegate<Food>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.fragment_home_page_item_1;
                }

                @Override
                public boolean isForViewType(Food item, int position) {
                    // True for every item, so this delegate handles every position.
                    return true;
                }

                @Override
                public void convert(ViewHolder holder, Food food, int position) {
                    bindItem(holder, food, position);
                }
            });
        }

        public void bindItem(ViewHolder holder, final Food food, int position) {
            // A null item returns early and leaves the recycled row's views as they were.
            if (food == null) return;
            // With no picture no load is started. The row shows the default image instead.
            if (!TextUtils.isEmpty(food.getPicture())) {
                GlideLoader.with(activity).loadString(food.getPicture()).setPlaceholder(R.drawable.image_default).setError(R.drawable.image_default)
                        .setTransformations(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.easy_dp_3))).into((ImageView) holder.getView(R.id.item_food_img));
            } else {
                ImageView imageView = holder.getView(R.id.item_food_img);
                // Clearing cancels any load still running for a recycled row, so an older picture
                // cannot later replace the default image.
                Glide.with(activity).clear(imageView);
                imageView.setImageResource(R.drawable.image_default);
            }
            holder.setText(R.id.item_food_name, food.getName());
            // The hit and favorite counts are put into their format string resources.
            holder.setText(R.id.item_food_hits, String.format(getResources().getString(R.string.text_food_hit), food.getHits(), 1));
            holder.setText(R.id.item_food_favorite, String.format(getResources().getString(R.string.text_food_favorite), food.getFavorites(), 1));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated fast taps are dropped, so one row cannot open two detail screens.
                    if (ClickUtils.isFastClick()) return;
                    // Logs a tagged analytics event before opening the detail screen.
                    UmengHelper.onEventWithTag(activity, "HOME_PAGE_ITEM_CLICK", "HomePageFragment");

                    // Passes "foodId", the extra that FoodDetailActivity reads in onCreate.
                    startActivity(new Intent(activity, FoodDetailActivity.class).putExtra("foodId", food.getFoodId()));
                }
            });
        }
    }
}
