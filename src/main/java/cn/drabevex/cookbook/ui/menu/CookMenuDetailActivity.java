/*
 * Shows one cook menu's details and its paged food list, and lets the user share it and mark it as
 * favorite or loved. Pull-to-refresh and reaching the end of the list both call loadFoods, which
 * fetches one page of 20 foods and fills the collapsing title, cover image, header text and
 * checkboxes. The first page replaces the adapter's items and later pages are appended. The
 * adapter also keeps the last page that returned foods, and loadNextPage uses it. Taps on the
 * favorite and love boxes go to sendActionState, which posts the action and flips the box back
 * when it fails or no user is signed in.
 */
package cn.drabevex.cookbook.ui.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.cookbook.R;
import cn.drabevex.cookbook.api.FoodApi;
import cn.drabevex.cookbook.entity.CookMenu;
import cn.drabevex.cookbook.entity.Food;
import cn.drabevex.cookbook.history.BrowsingHistory;
import cn.drabevex.cookbook.ui.food.FoodDetailActivity;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.JsonObject;
import com.umeng.socialize.media.UMWeb;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.bind.ViewInjector;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.screen.ScreenUtil;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the refresh listener and the load-more listener, so the two gestures share the same
 * loading path and the same callbacks.
 */
public class CookMenuDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    @Bind(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @Bind(R.id.loading_layout)
    private LoadingLayout loadingLayout;

    @Bind(R.id.toolbar)
    private Toolbar toolbar;
    @Bind(R.id.recyclerview)
    private RecyclerView recyclerView;
    @Bind(R.id.menu_desc)
    private TextView menuDesc;
    @Bind(R.id.collapsingToolbarLayout)
    private CollapsingToolbarLayout collapsingToolbarLayout;
    @Bind(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;
    @Bind(R.id.action_back)
    private ImageView actionBack;
    @Bind(R.id.action_share)
    private ImageView actionShare;
    @Bind(R.id.btn_love)
    private CheckBox loveCheckBox;
    @Bind(R.id.btn_favorite)
    private CheckBox favoriteCheckBox;

    /**
     * Holds the food rows and the header, and also records the last page that returned foods.
     */
    private MenuFoodAdapter menuFoodAdapter;
    /**
     * Never empty after onCreate, because a missing or empty intent extra becomes "0".
     */
    private String menuId;
    /**
     * Stays null until the first successful load, which is why sharing is ignored before then.
     */
    private CookMenu cookMenu;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_menu_detail);
        ViewInjector.inject(this);
        setSupportActionBar(toolbar);
        menuId = TextUtils.isEmpty(getIntent().getStringExtra("menuId")) ? "0" : getIntent().getStringExtra("menuId");

        // Inflated without a parent because the adapter attaches it as a list header. A second
        // injection pass then runs against it, since its views are not in the content view that
        // the first pass searched.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_cook_menu_detai_header, null);
        ViewInjector.injectView(this, headerView);
        menuFoodAdapter = new MenuFoodAdapter(this);
        menuFoodAdapter.addHeaderView(headerView);

        recyclerView.setAdapter(menuFoodAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(menuFoodAdapter);
        // Pull-to-refresh goes to onRefresh. Scrolling the recycler view to its end goes to
        // loadNextPage.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }

    @Override
    public void onRefresh() {
        // Always restarts from page 1, so a refresh replaces the list instead of appending to it.
        loadFoods(1);
    }

    /**
     * Asks for the given page with 20 foods per page. Both callbacks first clear the loading
     * layout and the refresh and load-more indicators, so neither spinner is left running whatever
     * the outcome.
     */
    private void loadFoods(final int page) {
        FoodApi.getMenuDetail(this, menuId, page, 20)
                .observeToEasyObject(CookMenu.class)
                .subscribe(new Consumer<ValueResult<CookMenu>>() {
                    @Override
                    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
                    public void accept(ValueResult<CookMenu> valueResult) throws Throwable {
                        loadingLayout.hide();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        // Success needs both code 0 and a non-null value. Any other response shows
                        // the server message with a retry button.
                        if(valueResult.code == 0 && valueResult.value != null) {
                            cookMenu = valueResult.value;
                            // Runs on every successful load, including appended pages, so the same
                            // menu may be recorded more than once.
                            BrowsingHistory.addRecord(CookMenuDetailActivity.this, cookMenu);
                            collapsingToolbarLayout.setTitle(HtmlUtils.fromHtml(CookMenuDetailActivity.this, cookMenu.getTitle()));
                            // The cover image lives in the activity layout, not in the header, so
                            // it is found with findViewById rather than through headerView.
                            GlideLoader.with(CookMenuDetailActivity.this).loadString(cookMenu.getPic()).dontAnimate().setPlaceholder(R.drawable.image_default).setError(R.drawable.image_default).into(((ImageView)findViewById(R.id.food_detail_img)));
                            ViewBinder.setText(headerView, R.id.menu_desc, cookMenu.getDesc());
                            ViewBinder.setText(headerView, R.id.menu_foodcount, String.format(getResources().getString(R.string.text_menu_food_count),cookMenu.getFoodQty(), 1));
                            // The boxes follow the user's state on every load, so a state other
                            // than "1" clears them.
                            favoriteCheckBox.setChecked("1".equals(cookMenu.getFavoriteState()));
                            loveCheckBox.setChecked("1".equals(cookMenu.getLoveState()));
                            List<Food> list = cookMenu.getFoodList();
                            // Example: pages 1 and 2 have loaded, so the stored page is 2. If page
                            // 3 returns foods, they are appended and the stored page becomes 3.
                            if(list != null && list.size() > 0) {
                                if(page == 1) {
                                    menuFoodAdapter.setItems(cookMenu.getFoodList()); 
                                } else {
                                    menuFoodAdapter.addItems(cookMenu.getFoodList());
                                }
                                // Record the page only after a non-empty result so loadNextPage asks
                                // for the following page.
                                menuFoodAdapter.setPage(page) ;
                            } else {
                                // An empty page only shows a toast and leaves the stored page as
                                // it was. The next load-more therefore asks for the same page
                                // again.
                                ToastUtils.showToastText(CookMenuDetailActivity.this, getResources().getString(R.string.tips_menu_no_food));
                            }
                        } else {
                            // Retry goes through onRefresh, so it reloads from page 1 even if a
                            // later page was the one that failed.
                            loadingLayout.showError(valueResult.message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRefresh();
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        loadingLayout.hide();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        // A network or parsing failure replaces the content with the error's
                        // message and the same page-1 retry. The failure is also logged.
                        loadingLayout.showError(throwable.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRefresh();
                            }
                        });
                        LogUtils.error(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void initData() {
        // Without a connection no request is made. The retry calls initData again, so the
        // connection check runs once more before loading.
        if (!NetworkUtils.isConnected(this)) {
            loadingLayout.showError(this.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            return;
        }
        // Shows the full-screen loading state before the first request. Later refreshes show only
        // the swipe indicator.
        loadingLayout.showLoading("");
        onRefresh();
    }

    @Override
    public void loadNextPage() {
        // Example: the stored page is 2, so page 3 is requested.
        loadFoods(menuFoodAdapter.getPage() + 1);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Passes 0 and the toolbar to the helper so the toolbar is laid out against the
        // translucent status bar.
        ScreenUtil.setTranslucentForView(this, 0, findViewById(R.id.toolbar));
    }
    
    @OnClick(R.id.action_back)
    private void onBackClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.action_share)
    private void onShareClick(View view) {
        // The shared link is built from menuId, and the title and description come from the loaded
        // menu.
        if(cookMenu != null) {
            UMWeb web = new UMWeb("http://cookbook.example/cookbook/menuDetail?menuId="+menuId,cookMenu.getTitle(),cookMenu.getDesc(), null);
            SocialShareHelper.share2(this, web, null);
        }
    }
    
    @OnClick(R.id.btn_favorite)
    private void onFavoriteClick(View view) {
        sendActionState(view, "FAVORITE");
    }

    @OnClick(R.id.btn_love)
    private void onLoveClick(View view) {
        sendActionState(view, "LOVE");
    }

    /**
     * state is "FAVORITE" or "LOVE". The box has already changed by the time this runs, so on
     * success the new check state is kept and the server's "message" field is shown as a toast.
     */
    private void sendActionState(final View actionView, String state) {
        UserBase userBase = UserSession.getUser(this);
        if(userBase != null) {
            FoodApi.sendMenuAction(this, userBase.getUserId(), this.menuId, state)
                    .observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Exception {
                    ToastUtils.showToastText(CookMenuDetailActivity.this, jsonObject.get("message").getAsString());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Request failed: undo the check state change
                    ((CheckBox)actionView).setChecked(!((CheckBox)actionView).isChecked());
                    ToastUtils.showToastText(CookMenuDetailActivity.this, throwable.getMessage());
                }
            });
        } else {
            // No user: undo the check state change
            CheckBox checkBox = (CheckBox)actionView;
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Shows foods below the header added in onCreate. Its page value is written by loadFoods and
     * read by loadNextPage.
     */
    public class MenuFoodAdapter extends MultiItemHeaderFooterAdapter<Food> {

        public MenuFoodAdapter(EasyActivity activity) {
            super(activity, new ArrayList<Food>());
            // The only delegate accepts every item, so every food row uses the same layout and
            // binding.
            addItemViewDelegate(new ItemViewDelegate<Food>() {
                @Override
                public boolean isForViewType(Food item, int position) {
                    return true;
                }

                @Override
                public void convert(ViewHolder holder, Food food, int position) {
                    bindFoodItem(holder, food, position);
                }

                @Override
                public int getItemViewLayoutId() {
                    return R.layout.activity_cook_menu_detail_item;
                }
            });
        }

        /**
         * The two padding values are used as the drawable's right and bottom bounds, that is, its
         * width and height in pixels, and the drawable goes on the left side of the text.
         */
        private void setDrawableResource(TextView textView, int resource, int paddingLeft, int paddingRight) {
            Drawable drawable = ContextCompat.getDrawable(activity, resource);
            drawable.setBounds(0, 0, paddingLeft, paddingRight);
            textView.setCompoundDrawables(drawable, null, null, null);
        }

        @SuppressLint("StringFormatMatches")
        public void bindFoodItem(ViewHolder holder, final Food food, int position) {
            // A null food leaves the row as it is, with no click listener added.
            if(food != null) {
                holder.itemView.setBackgroundColor(CookMenuDetailActivity.this.getResources().getColor(R.color.white));
                // An empty picture skips the image request, so the view shows whatever it already
                // had.
                if(!TextUtils.isEmpty(food.getPicture())) {
                    GlideLoader.with(activity).loadString(food.getPicture())
                            .setPlaceholder(R.drawable.image_default)
                            .setError(R.drawable.image_default)
                            .setTransformations(new CenterCrop(), new RoundedCorners(CookMenuDetailActivity.this.getResources().getDimensionPixelSize(R.dimen.easy_dp_3)))
                            .into((android.widget.ImageView) holder.getView(R.id.item_img));
                }
                holder.setText(R.id.item_name, food.getName());
                // Commas become a spaced separator. For example, "egg,flour" is shown as "egg 、
                // flour".
                holder.setText(R.id.item_material, TextUtils.isEmpty(food.getMaterialStr()) ? "" : food.getMaterialStr().replace(",", " 、 "));
                // Empty counts show as "0", and this also applies to the love and favorite counts
                // below.
                holder.setText(R.id.item_hits, TextUtils.isEmpty(food.getHits()) ? "0" : food.getHits());
                holder.setText(R.id.item_loves, TextUtils.isEmpty(food.getLoves()) ? "0" : food.getLoves());
                holder.setText(R.id.item_favorites, TextUtils.isEmpty(food.getFavorites()) ? "0" : food.getFavorites());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores a tap that comes too soon after the last one, so a double tap
                        // does not open two detail screens.
                        if(ClickUtils.isFastClick()) {
                            return;
                        }
                        UmengHelper.onEventWithTag(activity, "HOME_PAGE_ITEM_CLICK", "HomePageFragment");
                        // The detail screen receives the food's id under the "foodId" extra.
                        CookMenuDetailActivity.this.startActivity(new Intent(activity, FoodDetailActivity.class).putExtra("foodId" , food.getFoodId()));
                    }
                });
            }
        }

        /**
         * Set after each successful load. It lets loadNextPage compute the next page number.
         */
        public void setPage(int page) {
            this.page = page;
        }
    }
}
