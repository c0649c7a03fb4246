/*
 * Shows one recipe's detail page for the "foodId" extra of the launching Intent. initData puts a
 * native ad into adLayout and, when online, shows the loading view and calls onRefresh. onRefresh
 * fetches the food for the current user, keeps it in mFood, records it in browsing history and
 * rebuilds the header, counts, intro, check boxes, material rows, step rows and tips. mFood is
 * shared with the share button and the scroll listener, which both allow it to be null before the
 * first successful load. The love and favorite boxes post an action for the signed-in user and
 * undo their toggle when that cannot be done, while scrolling fades the title bar across the
 * header image.
 */
package cn.drabevex.cookbook.ui.food;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdManager;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.cookbook.R;
import cn.drabevex.cookbook.api.FoodApi;
import cn.drabevex.cookbook.entity.Food;
import cn.drabevex.cookbook.entity.FoodMaterial;
import cn.drabevex.cookbook.entity.FoodStep;
import cn.drabevex.cookbook.history.BrowsingHistory;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.JsonObject;
import com.umeng.socialize.media.UMWeb;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.ViewInjector;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.screen.ScreenUtil;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.squareview.SquareImageView;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.functions.Consumer;

public class FoodDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, NestedScrollView.OnScrollChangeListener {
    /**
     * Read once in onCreate. It is null if the extra is absent, and it is sent as-is in the share
     * link, the action requests and the detail request.
     */
    private String foodId;
    /**
     * Last food from a successful load. It stays null until then and keeps its old value when a
     * later refresh fails.
     */
    private Food mFood;

    @Bind(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @Bind(R.id.loading_layout)
    private LoadingLayout loadingLayout;
    @Bind(R.id.food_detail_img)
    private SquareImageView ivFood;
    @Bind(R.id.nested_scrollview)
    private NestedScrollView scrollView;
    @Bind(R.id.layout_titlebar)
    private RelativeLayout titleBar;
    @Bind(R.id.action_back)
    private ImageView backBtn;
    @Bind(R.id.action_share)
    private ImageView mActionShare;
    @Bind(R.id.bar_text_title)
    private TextView titleText;
    @Bind(R.id.food_detail_name)
    private TextView foodDetailName;
    @Bind(R.id.food_detail_intro)
    private TextView foodDetailIntro;
    @Bind(R.id.food_detail_hits)
    private TextView foodDetailHits;
    @Bind(R.id.food_detail_loves)
    private TextView foodDetailLoves;
    @Bind(R.id.food_detail_favorites)
    private TextView foodDetailFavorites;
    @Bind(R.id.layout_material)
    private LinearLayout layoutMaterial;
    @Bind(R.id.layout_step)
    private LinearLayout layoutStep;
    @Bind(R.id.food_material_qty)
    private TextView foodMaterialQty;
    @Bind(R.id.food_step_qty)
    private TextView foodStepQty;
    @Bind(R.id.food_tips)
    private TextView foodTips;
    /**
     * Its checked state is set from the loaded food and toggled by the user, whose click is then
     * sent by submitAction.
     */
    @Bind(R.id.btn_love)
    private CheckBox btnLove;
    @Bind(R.id.btn_favorite)
    private CheckBox btnFavorite;
    /**
     * Host for the rendered native ad view. Only the ad callbacks in initData show, fill or empty
     * it.
     */
    @Bind(R.id.food_detail_ad_layout)
    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detail);
        // The @Bind fields stay null until injection, which needs the content view set just above.
        // The listener calls below would fail if they ran first.
        ViewInjector.inject(this);

        foodId = getIntent().getStringExtra("foodId");
        // Every scroll step goes to onScrollChange, which drives the title bar fade.
        scrollView.setOnScrollChangeListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @OnClick(R.id.action_back)
    private void onBackClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.action_share)
    private void onShareClick(View view) {
        // Sharing does nothing until a load has succeeded.
        if (mFood != null) {
            // The description is the intro, or the tips when the intro is null or empty.
            UMWeb web = new UMWeb("http://share.example/cookbook/foodDetail?foodId=" + foodId, mFood.getName(),
                    !TextUtils.isEmpty(mFood.getIntro()) ? mFood.getIntro() : mFood.getTips(), null);

            SocialShareHelper.share2(FoodDetailActivity.this, web, null);
        }
    }

    @OnClick(R.id.btn_favorite)
    private void onFavoriteClick(View view) {
        // By the time this click handler runs, the CheckBox has already toggled itself, so its new
        // state is the one the user asked for.
        submitAction(view, "FAVORITE");
    }

    @OnClick(R.id.btn_love)
    private void onLoveClick(View view) {
        submitAction(view, "LOVE");
    }

    /**
     * The request sends only the action name, not the checked state. On failure, or when no user
     * is signed in, the box is flipped back by inverting its current state.
     */
    private void submitAction(View view, String action) {
        UserBase userBase = UserSession.getUser(this);
        if (userBase != null) {
            // Sends the action for the signed-in user and this food, and reads the reply as JSON.
            FoodApi.foodAction(this, userBase.getUserId(), foodId, action).observeToJson()
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Exception {
                            // On success the box keeps its new state and the server's "message"
                            // field is shown as a toast.
                            ToastUtils.showToastText(FoodDetailActivity.this, jsonObject.get("message").getAsString());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Revert the check state when the request fails
                            ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
                            ToastUtils.showToastText(FoodDetailActivity.this, throwable.getMessage());
                        }
                    });
        } else {
            ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
        }
    }

    @Override
    public void initData() {
        // Of the ad callbacks, only close and render success act on the page. All the others are
        // left empty.
        new AdManager().showNative(this, "food_detail", new AdManager.AdListener2() {
            @Override
            public void onAdLoaded(String placement) {

            }

            @Override
            public void onAdClicked(String placement) {
            }

            @Override
            public void onAdOpened(String placement) {
            }

            @Override
            public void onAdFailed(String placement, int code, String message) {
            }

            @Override
            public void onAdClosed(String placement) {
                // The null check lets a late ad callback run safely after the layout has lost its
                // view.
                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                    adLayout.removeAllViews();
                }
            }

            @Override
            public void onReward(String placement, String reward) {
            }

            @Override
            public void onRenderSuccess(String placement, View view) {
                if (adLayout != null) {
                    adLayout.setVisibility(View.VISIBLE);
                    // Old content is cleared first, so a second render replaces the earlier ad
                    // instead of stacking under it.
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                }
            }
        });

        // When offline, the retry handler reruns all of initData, including a new ad request.
        if (NetworkUtils.isConnected(this)) {
            // Both outcomes of onRefresh hide this loading view again.
            loadingLayout.showLoading("");
            this.onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // The translucent status bar is used, and the title bar is then padded down by the status
        // bar height so its contents start below it.
        ScreenUtil.setTranslucentForView(this, 0, null);
        ViewBinder.setPadding(this, R.id.layout_titlebar, 0, ScreenUtil.getStatusBarHeight(this), 0, 0);
    }

    @Override
    public void onRefresh() {
        // A guest is sent an empty string as the user id.
        UserBase userBase = UserSession.loadUser(this, false);
        FoodApi.foodDetail(this, foodId, userBase == null ? "" : userBase.getUserId()).observeToEasyObject(Food.class)
                .subscribe(new Consumer<ValueResult<Food>>() {
                    @Override
                    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
                    public void accept(ValueResult<Food> response) throws Throwable {
                        // The loading view and both refresh indicators are cleared first, whatever
                        // the outcome.
                        loadingLayout.hide();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        // A load counts as a success only when the code is 0 and a value is
                        // present. Any other reply shows the server message with a retry that
                        // calls onRefresh again.
                        if (response.code == 0 && response.value != null) {
                            mFood = response.value;
                            // A history record is added on every successful load, pull-to-refresh
                            // included.
                            BrowsingHistory.addRecord(FoodDetailActivity.this, mFood);

                            // With no picture, no load is started and the header keeps whatever it
                            // already showed.
                            if (!TextUtils.isEmpty(mFood.getPicture())) {
                                GlideLoader.with(FoodDetailActivity.this).loadString(mFood.getPicture()).setTransformation(new CenterCrop())
                                        .setPlaceholder(R.drawable.image_default).setError(R.drawable.image_default).into(ivFood);
                            }
                            // The name is parsed as HTML, so markup in it is rendered and not
                            // shown as text.
                            foodDetailName.setText(HtmlUtils.fromHtml(FoodDetailActivity.this, mFood.getName()));

                            // The hit, love and favorite counts are placed into their format
                            // string resources.
                            foodDetailHits.setText(String.format(getResources().getString(R.string.text_food_hits), mFood.getHits(), 1));
                            foodDetailLoves.setText(String.format(getResources().getString(R.string.text_food_loves), mFood.getLoves(), 1));
                            foodDetailFavorites.setText(String.format(getResources().getString(R.string.text_food_favorites), mFood.getFavorites(), 1));

                            // The intro is hidden when null or empty, so no blank space is left
                            // for it.
                            if (TextUtils.isEmpty(mFood.getIntro())) {
                                foodDetailIntro.setVisibility(View.GONE);
                            } else {
                                foodDetailIntro.setVisibility(View.VISIBLE);
                                foodDetailIntro.setText(HtmlUtils.fromHtml(FoodDetailActivity.this, mFood.getIntro()));
                            }

                            // Boxes follow the user's state on every load, so a refresh that
                            // reports "0" clears them.
                            btnFavorite.setChecked("1".equals(mFood.getIsFavorite()));
                            // setChecked does not go through the click handlers, so setting the
                            // boxes here never sends an action request.
                            btnLove.setChecked("1".equals(mFood.getIsLove()));

                            // Clearing old rows keeps a refresh from adding a second copy of the
                            // materials.
                            layoutMaterial.removeAllViews();
                            if (mFood.getMaterials() != null && mFood.getMaterials().size() > 0) {
                                layoutMaterial.removeAllViews();
                                for (FoodMaterial material : mFood.getMaterials()) {
                                    // Each row shows a material's name and amount.
                                    View view = LayoutInflater.from(FoodDetailActivity.this).inflate(R.layout.activity_food_detail_material, null);
                                    ViewBinder.setText(view, R.id.item_material_name, material.getMaterialName());
                                    ViewBinder.setText(view, R.id.item_material_amount, material.getAmount());
                                    // Tapping a row opens the list screen in search mode, with the
                                    // material name as both keyword and title and the title bar
                                    // shown.
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(FoodDetailActivity.this, FoodListActivity.class)
                                                    .putExtra("keyword", material.getMaterialName())
                                                    .putExtra("title", material.getMaterialName())
                                                    .putExtra("actionType", FoodListFragment.TYPE_SEARCH)
                                                    .putExtra("showTitleBar", "1"));
                                        }
                                    });
                                    layoutMaterial.addView(view);
                                }
                                // The count is passed as a string, so three materials give "3".
                                foodMaterialQty.setText(String.format(getResources().getString(R.string.text_food_material_count), mFood.getMaterials().size() + "", 1));
                            } else {
                                // A null or empty material list shows a count of 0.
                                foodMaterialQty.setText(String.format(getResources().getString(R.string.text_food_material_count), 0 + "", 1));
                            }

                            // The step rows are cleared before rebuilding for the same reason as
                            // the material rows.
                            layoutStep.removeAllViews();
                            if (mFood.getSteps() != null && mFood.getSteps().size() > 0) {
                                for (int i = 0; i < mFood.getSteps().size(); i++) {
                                    FoodStep step = mFood.getSteps().get(i);
                                    // Inflated with layoutStep as parent but not attached, so the
                                    // row gets that parent's layout params and is added once,
                                    // below.
                                    View view = LayoutInflater.from(FoodDetailActivity.this).inflate(R.layout.activity_food_detail_step, layoutStep, false);
                                    // Step numbers are 1-based: the step at i = 0 is shown as "1".
                                    ViewBinder.setText(view, R.id.food_step_index, String.format(getResources().getString(R.string.text_food_step_index), (i + 1) + "", 1));
                                    ViewBinder.setText(view, R.id.food_step_desc, step.getDescription());
                                    // Loaded even when the step picture is empty, in which case
                                    // the placeholder or error drawable is shown. The two
                                    // transforms are applied in the order given, with the corner
                                    // radius the easy_dp_3 dimension in pixels.
                                    GlideLoader.with(FoodDetailActivity.this).loadString(step.getPicture()).setPlaceholder(R.drawable.image_default).setError(R.drawable.image_default)
                                            .setTransformations(new CenterCrop(), new RoundedCorners(
                                                    getResources().getDimensionPixelSize(R.dimen.easy_dp_3))).into((ImageView) ViewBinder.findView(view, R.id.food_step_img));

                                    layoutStep.addView(view);
                                }
                                // The step count is the list size as a string, and 0 when the list
                                // is null or empty.
                                foodStepQty.setText(String.format(getResources().getString(R.string.text_food_step_count), mFood.getSteps().size() + "", 1));
                            } else {
                                foodStepQty.setText(String.format(getResources().getString(R.string.text_food_step_count), 0 + "", 1));
                            }
                            // When the tips are null or empty, a fixed text is shown, so the tips
                            // view never stays blank.
                            foodTips.setText(HtmlUtils.fromHtml(FoodDetailActivity.this, TextUtils.isEmpty(mFood.getTips()) ? "无" : mFood.getTips()));

                        } else {
                            loadingLayout.showError(response.message, new View.OnClickListener() {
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
                        // Failure path: the indicators are cleared, the error message is shown
                        // with a retry that calls onRefresh, and the error is logged. mFood is
                        // left as it was.
                        loadingLayout.hide();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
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
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The header image height sets the fade zones; half is found by integer division. With 600
        // px, a scrollY of 150 gives an alpha of 1 − 150/300 = 0.5 on the clear bar, 300 gives 0,
        // and 450 gives (450 − 300)/300 = 0.5 on the colored bar. Past 600 the bar is fully
        // opaque. Before layout the height is 0, so any scrollY > 0 falls to the last branch and
        // no division by zero occurs.
        int headerHeight = ivFood.getHeight();
        if (scrollY <= 0) {
            titleBar.setAlpha(1f);
        } else if (scrollY < headerHeight / 2) {
            // Fade out the transparent title bar over the first half of the header image
            titleBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            titleText.setText("");
            titleBar.setAlpha((1f - ((float) scrollY) / ((float) (headerHeight / 2))) * 1f);
        } else if (scrollY >= headerHeight / 2 && scrollY <= headerHeight) {
            // Past the halfway point the bar turns to its solid color and shows the recipe name as
            // the title.
            titleBar.setBackgroundColor(getResources().getColor(R.color.titlebar_background));
            // Scrolling can start before the first load has brought the recipe.
            titleText.setText(mFood != null ? HtmlUtils.fromHtml(this,mFood.getName()) : "");
            titleBar.setAlpha(((float) (scrollY - ((float) (headerHeight / 2)))) / ((float) (headerHeight / 2)) * 1f);
        } else {
            titleBar.setAlpha(1f);
        }
    }
}
