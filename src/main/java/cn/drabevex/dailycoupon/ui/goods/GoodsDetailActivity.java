/*
 * Detail screen for one goods item. onCreate builds a single RecyclerView whose header views hold
 * the goods block, the description, an optional invite, the shop, the recommendations and a
 * picture title, and whose list items are description images. Loading runs loadData, then
 * onRefresh, then the request by itemId, then onGoodsLoaded, which fills the headers and calls
 * loadGoodsDetail. That second request merges richer fields into the same goods object, redraws,
 * resolves the shop and finally fetches the images. The fields goods, shop and videoEnabled are
 * shared across these steps and the lifecycle callbacks, and every button tap goes through one
 * onClick dispatcher.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaGoodsUtils;
import cn.drabevex.android.sharetoken.ShareTokenActivity;
import cn.drabevex.dailycoupon.partner.PartnerHelper;
import cn.drabevex.dailycoupon.ui.shop.Shop;
import cn.drabevex.dailycoupon.ui.shop.ShopScoreText;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.AliMamaConfig;
import com.dalviria.easyandroid.common.ClassAvailability;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.ErrorUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.response.ListResult;
import com.dalviria.easyandroid.response.ValueResult;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.screen.ScreenUtil;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.util.umeng.SocialShareHelper;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.video.VideoPlayView;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.comment.CommentInviteLayout;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import com.dalviria.easyandroid.view.squareview.SquareImageView;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Serves as its own click and long-click listener, so every button registered in onCreate goes to
 * onClick and the name and description views go to onLongClick, each dispatching on the view id.
 */
@SuppressLint("InflateParams")
public class GoodsDetailActivity extends ShareTokenActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLongClickListener {

    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected TitleBar titleBar;
    protected RecyclerView recyclerView;
    /**
     * Holds only description-image JSON objects as items; every other section is a header view, so
     * clearing or refilling the items never touches the goods, shop or recommendation blocks.
     */
    protected CommonHeaderFooterAdapter<JsonObject> adapter;

    /**
     * Bottom-bar views whose visibility showGoodsInfo switches between the purchase layout and the
     * tips-only layout, depending on the goods state.
     */
    protected TextView bottomTipsView;
    protected View backView;
    protected View copyTaoTokenView;
    protected TextView buyView;
    protected TextView shareView;

    /**
     * Header inflated once in onCreate; the banner, name, prices, coupon and commission rows and
     * the video toggle are all looked up inside it, so it must exist before initVideoPlayView
     * runs.
     */
    protected View goodsView;
    /**
     * Null when the player class is not on the classpath, which is why every use of it is
     * null-checked.
     */
    protected VideoPlayView videoPlayView;
    protected LinearLayout couponInfoLayout;
    protected TextView couponInfoTipsView;
    protected TextView couponInfoView;
    protected View commissionLayout;
    protected TextView commissionInfoView;
    protected TextView commissionTipsView;
    protected TextView couponedPriceView;
    protected TextView salePriceView;
    protected TextView saleQtyView;
    protected EasyBannerLayout bannerLayout;
    /**
     * Added as an empty header at creation; showDescription fills it with a divider and descView
     * the first time a description arrives, so the section takes no space until then.
     */
    protected LinearLayout descParentLayout;
    protected View descView;
    protected TextView descriptionText;
    /**
     * Placed in the list, behind a divider, only when its invite state is 1 at creation.
     */
    protected CommentInviteLayout inviteLayout;

    /**
     * Empty header slot filled by showShopInfo with a divider and shopView once a shop is known,
     * following the same pattern as descParentLayout.
     */
    protected LinearLayout shopParentLayout;
    protected View shopView;
    protected TextView shopNameView;
    protected TextView shopTypeView;
    protected ImageView shopIconView;

    /**
     * Hidden by loadRecommendGoods when the parsed recommendation list is empty.
     */
    protected View recommendView;
    protected RecyclerView recommendRecyclerView;
    protected GoodsListAdapter recommendAdapter;

    /**
     * Heading placed directly above the description images, which are the adapter's items and
     * follow all headers.
     */
    protected View picTitleView;

    /**
     * 0 until first set, 1 for the transparent bar over the banner, 2 for the solid titled bar;
     * setTitleBarStyle compares against it so each style is applied only on a change.
     */
    protected int titleBarStyle;
    /** true once the player has been given the goods video; gates the player's lifecycle calls */
    protected boolean videoEnabled;
    /**
     * Null until the first successful load; later merged in place with the detail response, and
     * onRefresh reuses it instead of requesting again.
     */
    protected Goods goods;
    /**
     * Starts as the intent extra and is replaced by the loaded goods' own id in onGoodsLoaded.
     */
    protected String itemId;
    /**
     * Set only when showShopInfo receives a Shop; the shop-open button does nothing while it is
     * null.
     */
    protected Shop shop;

    /**
     * Offline it shows the solid title bar and an error whose retry calls this method again;
     * online it shows the spinner under the transparent bar and starts onRefresh.
     */
    @Override
    public void loadData() {
        // The connectivity check runs on every retry, so tapping retry while still offline just
        // redraws the same error.
        if (NetworkUtils.isConnected(this)) {
            loadingLayout.showLoading("");
            setTitleBarStyle(1);
            onRefresh();
        } else {
            setTitleBarStyle(2);
            recyclerView.setVisibility(View.INVISIBLE);
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    /**
     * Lets the title bar sit under a translucent, light status bar so the banner can show through
     * it in style 1.
     */
    @Override
    public void initStatusBar() {
        int titlebarColor = ContextCompat.getColor(this, R.color.titlebar_background);
        // Navigation-bar coloring is enabled only when the config value is exactly "1"; any other
        // value, including a missing one, turns it off.
        super.applyBarColor(true, TextUtils.equals(AliMamaConfig.getConfig(this, "navigation_bar_color_enable"), "1"), titlebarColor);
        ScreenUtil.setTranslucentForView(this, 0, ViewBinder.findView(this, R.id.titlebar));
        ScreenUtil.setLightStatusBar(this);
    }

    /**
     * Returns the player only when the ExoPlayer PlayerView class is present, inflating its layout
     * into the frame inside goodsView; otherwise it returns null and the video toggle is never
     * shown.
     */
    public VideoPlayView initVideoPlayView() {
        // The class check runs before inflating, so an app built without the player library never
        // touches the layout that needs it.
        if (ClassAvailability.isAvailable("com.google.android.exoplayer2.ui.PlayerView")) {
            FrameLayout layout = ViewBinder.findView(goodsView, R.id.goods_detail_goods_video_play_layout);
            LayoutInflater.from(this).inflate(R.layout.goods_detail_goods_video_play_layout, layout);
            return (VideoPlayView) ViewBinder.findView(layout, R.id.goods_detail_goods_video_play_view);
        }
        return null;
    }

    /**
     * Resumes a pending buy, open-page or share action when its request comes back with RESULT_OK;
     * each of those returns early, so only other results, including cancelled ones, reach the
     * share helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three branches pass the current goods, which was already non-null when the matching
        // action first started.
        if (requestCode == AliMamaGoodsUtils.REQUEST_CODE_BUY && resultCode == Activity.RESULT_OK) {
            AliMamaGoodsUtils.copyTaoToken(this, goods);
            return;
        } else if (requestCode == AliMamaGoodsUtils.REQUEST_CODE_ULAND && resultCode == Activity.RESULT_OK) {
            AliMamaGoodsUtils.openGoodsUrl(this, goods);
            return;
        } else if (requestCode == AliMamaGoodsUtils.REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            AliMamaGoodsUtils.shareGoods(this, goods);
            return;
        }

        // Reached for every request code not handled above, and for the three known codes when the
        // result is not OK.
        SocialShareHelper.onActivityResult2(this, requestCode, resultCode, data);
    }

    /**
     * Does nothing until goods has loaded; it is shared by the bottom buy button and the
     * get-coupon button.
     */
    public void onBuyNowClick(View view) {
        if (goods != null) {
            UmengHelper.onEventWithTag(this, "GOODS_DETAIIL", "GOODS_DETAIL_BUY_NOW");
            AliMamaGoodsUtils.openGoodsUrl(this, goods);
        }
    }

    /**
     * Dispatches on view id. The checks are separate ifs rather than else-ifs, but each view has
     * one id, so at most one branch runs per tap.
     */
    @Override
    public void onClick(View view) {
        // Drops a tap that follows too soon after the last one, so a double tap cannot open the
        // same page or start the same share twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Switching to video resumes the player and switching to images pauses it, keeping
        // playback in step with which panel is visible.
        if (view.getId() == R.id.goods_detail_goods_video_type_video) {
            UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_VIDEO");
            switchVideoType(true);
            if (videoPlayView != null) {
                videoPlayView.onResume();
            }
        }
        if (view.getId() == R.id.goods_detail_goods_video_type_image) {
            UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_IMAGE");
            switchVideoType(false);
            if (videoPlayView != null) {
                videoPlayView.onPause();
            }
        }
        if (view.getId() == R.id.goods_detail_shop_open_btn && shop != null) {
            UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_SHOP_OPEN");
            // The shop list screen receives the shop and the current goods serialised as JSON in
            // the parameter string, URL-encoded so that an '&' inside them does not split it.
            EasyTypeAction.executeWithParams(this, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor=" + themeColor + "&title=" + shop.getShopName() + "&shopId=" + shop.getShopId() + "&shop=" + Uri.encode(GsonHelper.toJson2(shop)) + "&goods=" + Uri.encode(GsonHelper.toJson2(goods)));
        }
        // Partner levels of 21 and above open the help page with id 1001; every lower level,
        // including 0, opens the apply page under a translated title.
        if (view.getId() == R.id.goods_detail_commission_tips) {
            UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_COMMISSION_TIPS");
            // Uses the same 21 threshold as showGoodsInfo, so the tip text shown and the page
            // opened always agree.
            if (PartnerHelper.getPartnerLevel(this) >= 21) {
                EasyTypeAction.execute(this, "", "url", EasyHttp.getUrl(this, "/help").param("id", "1001").toString());
            } else {
                EasyTypeAction.execute(this, getString(R.string.daogou_partner_info_apply), "url", "https://partner-portal.example/daogou/partnerApply");
            }
        }
        if (view.getId() == R.id.goods_detail_bottom_back) {
            onBackPressed();
        }
        if (view.getId() == R.id.goods_detail_coupon_info_get_coupon) {
            onBuyNowClick(view);
        }
        if (view.getId() == R.id.goods_detail_bottom_copy_taokoken) {
            oncopyTaoTokenClick(view);
        }
        if (view.getId() == R.id.goods_detail_bottom_buy) {
            onBuyNowClick(view);
        }
        if (view.getId() == R.id.goods_detail_bottom_share) {
            onShareCommissionClick(view);
        }
    }

    /**
     * The order of addHeaderView calls is the display order: goods block, description slot,
     * optional divider and invite, subclass views, shop slot, divider and recommendations, divider
     * and picture title, and then the image items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_activity);

        itemId = getIntent().getStringExtra("itemId");
        // Without an itemId there is nothing to request, so the screen closes before any view is
        // looked up.
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }

        // A non-empty "uid" extra is stored in preferences under a fixed key; an empty or missing
        // one leaves any earlier value in place.
        if (getIntent().hasExtra("uid") && !TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
            SpUtils.putString2(this, "USER_TMP_MASTER_ID", getIntent().getStringExtra("uid"));
        }

        loadingLayout = ViewBinder.findView(this, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        recyclerView = ViewBinder.findView(this, R.id.swipe_target);

        // Pull-to-refresh is turned off. Loading is started only through loadData and onRefresh.
        refreshLayout.setRefreshEnabled(false);

        // Each item carries "img", "width" and "height", with the sizes sent as strings.
        adapter = new CommonHeaderFooterAdapter<JsonObject>(this, R.layout.goods_detail_desc_image_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject item, int position) {
                if (item != null) {
                    // Non-numeric sizes throw NumberFormatException. For example, width "750" and
                    // height "1000" give a 750x1000 load override and the same pair passed to
                    // setRatio.
                    int width = Integer.parseInt(item.get("width").getAsString());
                    int height = Integer.parseInt(item.get("height").getAsString());
                    GlideLoader.with(GoodsDetailActivity.this).loadObject(item.get("img").getAsString()).setOverride(width, height).into((ImageView) holder.getView(R.id.goods_detail_desc_image_item_image));
                    ((SquareImageView) holder.getView(R.id.goods_detail_desc_image_item_image)).setRatio(width, height);
                }
            }
        };
        // Keeps up to five offscreen image rows bound, so scrolling back over them does not bind
        // them again.
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        bottomTipsView = ViewBinder.findView(this, R.id.goods_detail_bottom_tips);
        backView = ViewBinder.findView(this, R.id.goods_detail_bottom_back);
        copyTaoTokenView = ViewBinder.findView(this, R.id.goods_detail_bottom_copy_taokoken);
        shareView = ViewBinder.findView(this, R.id.goods_detail_bottom_share);
        buyView = ViewBinder.findView(this, R.id.goods_detail_bottom_buy);

        ViewBinder.setOnClickListener(this, R.id.goods_detail_bottom_back, this);
        ViewBinder.setOnClickListener(this, R.id.goods_detail_bottom_copy_taokoken, this);
        ViewBinder.setOnClickListener(this, R.id.goods_detail_bottom_buy, this);
        ViewBinder.setOnClickListener(this, R.id.goods_detail_bottom_share, this);

        {
            // Inflated against the list for its layout params but not attached; the adapter
            // attaches it as a header.
            goodsView = LayoutInflater.from(this).inflate(R.layout.goods_detail_goods_layout, recyclerView, false);
            // Must follow the goodsView inflation, because the player frame is looked up inside
            // goodsView.
            videoPlayView = initVideoPlayView();
            couponInfoLayout = ViewBinder.findView(goodsView, R.id.goods_detail_coupon_info_layout);
            couponInfoTipsView = ViewBinder.findView(goodsView, R.id.goods_detail_coupon_info_tips);
            couponInfoView = ViewBinder.findView(goodsView, R.id.goods_detail_coupon_info);
            commissionLayout = ViewBinder.findView(goodsView, R.id.goods_detail_commission_layout);
            commissionInfoView = ViewBinder.findView(goodsView, R.id.goods_detail_commission_info);
            commissionTipsView = ViewBinder.findView(goodsView, R.id.goods_detail_commission_tips);
            couponedPriceView = ViewBinder.findView(goodsView, R.id.goods_detail_couponed_price);
            salePriceView = ViewBinder.findView(goodsView, R.id.goods_detail_sale_price);
            saleQtyView = ViewBinder.findView(goodsView, R.id.goods_detail_saleqty_info);
            bannerLayout = ViewBinder.findView(goodsView, R.id.goods_detail_goods_img_layout);
            // Each banner page loads its URL, and a tap opens the image viewer at that page's
            // position with the whole image list serialised as JSON.
            bannerLayout.setEasyBannerAdapter(new CommonLoopAdapter<String>(this, R.layout.goods_detail_image_item_layout) {
                @Override
                public void convert(ViewHolder holder, String item, int position) {
                    if (item != null) {
                        GlideLoader.with(GoodsDetailActivity.this).loadObject(item).into((ImageView) holder.getView(R.id.goods_detail_image_item_img));
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the index within getItems(), so the viewer opens on the
                            // tapped image.
                            EasyTypeAction.executeWithParams(GoodsDetailActivity.this, "", "class", "com.dalviria.easyandroid.imageselector.ImageDetailListActivity", "index=" + position + "&list=" + GsonHelper.toJson2(getItems()));
                        }
                    });
                }
            });

            ViewBinder.setOnClickListener(goodsView, R.id.goods_detail_commission_tips, this);
            ViewBinder.setOnClickListener(goodsView, R.id.goods_detail_coupon_info_get_coupon, this);
            ViewBinder.setOnClickListener(goodsView, R.id.goods_detail_goods_video_type_layout, this);
            ViewBinder.setOnClickListener(goodsView, R.id.goods_detail_goods_video_type_video, this);
            ViewBinder.setOnClickListener(goodsView, R.id.goods_detail_goods_video_type_image, this);
            // A long press on the name copies it, but only once goods has loaded; otherwise
            // onLongClick returns false.
            ViewBinder.setOnLongClickListener(goodsView, R.id.goods_detail_goods_name, this);
            adapter.addHeaderView(goodsView);
        }

        {
            // Starts empty; showDescription later inserts the divider and descView.
            descParentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_detail_shop_parent_layout, recyclerView, false);
            descView = LayoutInflater.from(this).inflate(R.layout.goods_detail_description_layout, recyclerView, false);
            descriptionText = ViewBinder.findView(descView, R.id.goods_detail_description);
            adapter.addHeaderView(descParentLayout);

            inviteLayout = (CommentInviteLayout) LayoutInflater.from(this).inflate(R.layout.goods_detail_invite_layout, recyclerView, false);
            // The invite gets its own divider, so when the state is not 1 neither view appears.
            if (inviteLayout.getInviteState() == 1) {
                adapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, recyclerView, false));
                adapter.addHeaderView(inviteLayout);
            }

            // Views added by a subclass here land after the invite and before the shop slot in
            // header order.
            initOptionalViews();
        }

        {
            // The shop header also starts empty, so a screen whose shop never resolves shows no
            // shop section.
            shopParentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_detail_shop_parent_layout, recyclerView, false);
            shopView = LayoutInflater.from(this).inflate(R.layout.goods_detail_shop_layout, recyclerView, false);
            shopIconView = ViewBinder.findView(shopView, R.id.goods_detail_shop_icon);
            shopNameView = ViewBinder.findView(shopView, R.id.goods_detail_shop_name);
            shopTypeView = ViewBinder.findView(shopView, R.id.goods_detail_shop_type);
            ViewBinder.setOnClickListener(shopView, R.id.goods_detail_shop_open_btn, this);
            adapter.addHeaderView(shopParentLayout);
        }

        {
            recommendView = LayoutInflater.from(this).inflate(R.layout.goods_detail_recommend_layout, recyclerView, false);
            recommendRecyclerView = ViewBinder.findView(recommendView, R.id.goods_detail_recommend_recyclerview);
            // The inner grid has two columns and its own adapter.
            recommendAdapter = new GoodsListAdapter(this, "1");
            recommendRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            // With nested scrolling off, the grid moves with the outer list instead of catching
            // the scroll gesture itself.
            recommendRecyclerView.setNestedScrollingEnabled(false);
            recommendRecyclerView.setBackgroundResource(R.color.white);
            recommendRecyclerView.setAdapter(recommendAdapter);
            ViewBinder.setText(recommendView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_recommend));
            adapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, recyclerView, false));
            adapter.addHeaderView(recommendView);
        }

        {
            picTitleView = LayoutInflater.from(this).inflate(R.layout.goods_list_mark_title_layout, recyclerView, false);
            ViewBinder.setText(picTitleView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_pic));
            adapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, recyclerView, false));
            adapter.addHeaderView(picTitleView);
        }
    }

    /**
     * The player is released only when loadGoodsDetail actually set it up, matching the guard on
     * the other lifecycle forwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SocialShareHelper.release2(this);
        if (videoEnabled) {
            if (videoPlayView != null) {
                videoPlayView.releasePlayer();
            }
        }
    }

    /**
     * Returns true only when it copied text; before goods loads it returns false so the long press
     * falls through. The description listener is attached in showDescription.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.goods_detail_goods_name) {
            if (goods != null) {
                UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_GOODS_NAME");
                ClipboardUtils.copyText(this, goods.getGoodsName(), getString(R.string.goods_detail_copy_name_success));
                return true;
            }
        }
        if (view.getId() == R.id.goods_detail_description) {
            if (goods != null) {
                UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_DESCRIPTION_CLICK");
                ClipboardUtils.copyText(this, goods.getDescription(), getString(R.string.goods_detail_copy_description_success));
                return true;
            }
        }
        return false;
    }

    /**
     * Stops banner autoplay and pauses playback while the screen is hidden; onResume restarts
     * both.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh spinner left running, even though pull-to-refresh is off.
        refreshLayout.setRefreshing(false);
        if (bannerLayout != null) {
            bannerLayout.stopAutoPlay();
        }
        if (videoEnabled) {
            if (videoPlayView != null) {
                videoPlayView.onPause();
            }
        }
    }

    /**
     * With goods already loaded it replays it through onGoodsLoaded as a code-0 result, redrawing
     * without the network; otherwise it requests by itemId.
     */
    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        // This is why a retry after a failed detail merge does not fetch the base record again.
        if (goods != null) {
            onGoodsLoaded(new ValueResult<Goods>(0, "", goods, ""));
        } else {
            GoodsApi.buildGoodsDetailRequest(this, itemId).observeToEasyObject(Goods.class).subscribe(new Consumer<ValueResult<Goods>>() {
                @Override
                public void accept(@NonNull ValueResult<Goods> result) throws Throwable {
                    onGoodsLoaded(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    // A thrown error becomes a code -1 result with a null value, so failures take
                    // the same error path as a failed response.
                    onGoodsLoaded(new ValueResult<Goods>(-1, throwable.getMessage(), null, null));
                }
            });
        }
    }

    /**
     * Ignores results that arrive after the screen is destroyed. It always clears the spinners
     * first and then either shows the error view or fills the goods block and starts the follow-up
     * loads.
     */
    public void onGoodsLoaded(ValueResult<Goods> result) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        loadingLayout.hide();
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        // Success needs both code 0 and a value; for example, a code-0 response with a null value
        // still shows the error with a retry.
        if (result.code != 0 || result.value == null) {
            setTitleBarStyle(2);
            recyclerView.setVisibility(View.INVISIBLE);
            loadingLayout.showError(ErrorUtils.getMessage(this, result.message, getString(R.string.tips_loading_error)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
            return;
        }
        goods = result.value;
        // Later requests use the server's id for the item rather than the intent extra.
        itemId = goods.getItemId();

        recyclerView.setVisibility(View.VISIBLE);

        ViewBinder.setText(goodsView, R.id.goods_detail_goods_img_layout_tips, GoodsDisplayHelper.getStateTips(this, goods));
        // The state tip is visible for every state except 1.
        ViewBinder.setVisible(goodsView, R.id.goods_detail_goods_img_layout_tips, goods.getState() != 1);
        // The name is rebuilt from scratch: setText resets it, then the presale tag, activity type
        // and plain name are appended in that order. The same sequence is repeated in
        // loadGoodsDetail.
        ViewBinder.setText(goodsView, R.id.goods_detail_goods_name, GoodsDisplayHelper.buildMarketTypeSpan(this, goods));
        ViewBinder.appendContent(goodsView, R.id.goods_detail_goods_name, GoodsDisplayHelper.buildPresaleTagSpan(this, goods));
        ViewBinder.appendContent(goodsView, R.id.goods_detail_goods_name, GoodsDisplayHelper.buildActivityTypeSpan(this, goods));
        ViewBinder.appendContent(goodsView, R.id.goods_detail_goods_name, goods.getGoodsName());
        // && binds tighter than ||. So a positive deposit with a positive discount fee shows the
        // row on its own, as does a positive activity type with a non-empty description; for
        // example, deposit 10 and fee 5 show it even with no activity.
        ViewBinder.setVisible(goodsView, R.id.goods_detail_activity_desc, goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0 || goods.getActivityType() > 0 && !TextUtils.isEmpty(goods.getActivityDesc()));
        ViewBinder.setText(goodsView, R.id.goods_detail_activity_desc, GoodsDisplayHelper.buildPresaleDiscountSpan(this, goods));
        ViewBinder.appendContent(goodsView, R.id.goods_detail_activity_desc, GoodsDisplayHelper.buildActivityDescSpan(this, goods));
        bannerLayout.setItems(goods.getImg());
        // Pages advance every 4000 ms, the same interval onResume uses.
        bannerLayout.startAutoPlay(4000L);

        // History, description and info are drawn from the base record first, and loadGoodsDetail
        // redraws them after merging.
        BrowsingHistory.addGoods(this, goods);
        showDescription();
        showGoodsInfo();
        // The base response's data may already carry recommendations; loadRecommendGoods fills the
        // grid only once, so a later call is a no-op.
        loadRecommendGoods(result);
        loadGoodsDetail();
    }

    /**
     * Restarts the banner and resumes the player only if a video was attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            bannerLayout.startAutoPlay(4000L);
        }
        if (videoEnabled) {
            if (videoPlayView != null) {
                videoPlayView.onResume();
            }
        }
    }

    public void onShareCommissionClick(View view) {
        if (goods != null) {
            UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_SHARE_COMMISSION");
            AliMamaGoodsUtils.shareGoods(this, goods);
        }
    }

    /**
     * Forwards start to the player only after a video is attached, so the player sees no lifecycle
     * calls before initPlayer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (videoEnabled) {
            if (videoPlayView != null) {
                videoPlayView.onStart();
            }
        }
    }

    /**
     * Pairs with onStart, with the same guard.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoEnabled) {
            if (videoPlayView != null) {
                videoPlayView.onStop();
            }
        }
    }

    /**
     * Does nothing until goods has loaded, like the other bottom-bar actions.
     */
    public void oncopyTaoTokenClick(View view) {
        if (goods != null) {
            UmengHelper.onEventWithTag(GoodsDetailActivity.this, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_TAOTOKEN");
            AliMamaGoodsUtils.copyTaoToken(this, goods);
        }
    }

    /**
     * Style 1 gives a blank title on a transparent bar with the back action; style 2 gives the
     * translated title on the title-bar color with a dark status bar. Other values and repeats of
     * the current style change nothing.
     */
    public void setTitleBarStyle(int style) {
        if (style == 1 && titleBarStyle != 1) {
            titleBarStyle = style;
            titleBar.setTitle(" ");
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            titleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimensionUtils.dpToPx(this, 6.0F), new TitleBar.BackClickListener(this));
            // No view to move: the title bar keeps the offset from initStatusBar, and the status
            // bar turns transparent over the banner.
            ScreenUtil.setTranslucentForView(this, 0, null);
            ScreenUtil.setLightStatusBar(this);
        }
        // Used for offline and error states, where there is no banner behind the bar to show
        // through.
        if (style == 2 && titleBarStyle != 2) {
            titleBarStyle = style;
            titleBar.setTitle(R.string.goods_detail_title);
            titleBar.setBackgroundResource(R.color.titlebar_background);
            titleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, new TitleBar.BackClickListener(this));
            ScreenUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.titlebar_background), 0);
            ScreenUtil.setDarkStatusBar(this);
        }
    }

    /**
     * Shows or hides the player frame and marks exactly one of the two toggles as selected.
     */
    public void switchVideoType(boolean video) {
        if (video) {
            ViewBinder.setVisibility(goodsView, R.id.goods_detail_goods_video_play_layout, View.VISIBLE);
            ViewBinder.findView(goodsView, R.id.goods_detail_goods_video_type_video).setSelected(true);
            ViewBinder.findView(goodsView, R.id.goods_detail_goods_video_type_image).setSelected(false);
        } else {
            ViewBinder.setVisibility(goodsView, R.id.goods_detail_goods_video_play_layout, View.GONE);
            ViewBinder.findView(goodsView, R.id.goods_detail_goods_video_type_video).setSelected(false);
            ViewBinder.findView(goodsView, R.id.goods_detail_goods_video_type_image).setSelected(true);
        }
    }

    /**
     * Acts only when the description is non-empty, so an empty one never inserts the section.
     */
    public void showDescription() {
        if (goods != null && !TextUtils.isEmpty(goods.getDescription())) {
            // The child-count check inserts the divider and descView once; adding descView a
            // second time would throw IllegalStateException, because it would already have a
            // parent.
            if (descParentLayout.getChildCount() <= 0) {
                descParentLayout.addView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, recyclerView, false));
                descParentLayout.addView(descView);
            }
            descView.setVisibility(View.VISIBLE);
            // The description is treated as HTML, formatted first and then parsed into styled
            // text.
            descriptionText.setText(HtmlUtils.fromHtml(HtmlUtils.formatHtml(this, goods.getDescription())));
            descriptionText.setOnLongClickListener(this);
        }
    }

    /**
     * State 1 gets the full purchase layout with commission and coupon rows; any other state hides
     * the buy controls, shows the bottom tips and clears the price texts.
     */
    public void showGoodsInfo() {
        if (goods != null) {
            if (goods.getState() == 1) {
                String commission = PartnerHelper.calcGoodsRebate(this, goods);
                int partnerLevel = PartnerHelper.getPartnerLevel(this);
                // Level 21 and above shows the computed commission; level 20 and levels 1 to 19
                // show the rebate from the final price and percentage with different tips; 0 or
                // below collapses the row to zero height.
                if (partnerLevel >= 21) {
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    commissionInfoView.setText(String.format(getString(R.string.goods_detail_share_commission), commission));
                    commissionTipsView.setText(R.string.goods_detail_share_commission_tips);
                } else if (partnerLevel == 20) {
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The final price text is parsed as a double, so text that is not numeric
                    // throws NumberFormatException here.
                    commissionInfoView.setText(String.format(getString(R.string.goods_detail_share_commission_auth), PartnerHelper.calcPartnerRebate(this, Double.parseDouble(GoodsDisplayHelper.getFinalPriceText(goods)), goods.getFanLiPercent())));
                    commissionTipsView.setText(R.string.goods_detail_share_commission_auth_now);
                } else if (partnerLevel > 0) {
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    commissionInfoView.setText(String.format(getString(R.string.goods_detail_share_commission_update), PartnerHelper.calcPartnerRebate(this, Double.parseDouble(GoodsDisplayHelper.getFinalPriceText(goods)), goods.getFanLiPercent())));
                    commissionTipsView.setText(R.string.goods_detail_share_commission_update_now);
                } else {
                    // A height of 0 hides the row while keeping it in the layout, and the emptied
                    // texts keep stale values from showing if the level changes.
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                    commissionInfoView.setText("");
                    commissionTipsView.setText("");

                }

                // Back and copy buttons show in every state-1 case; the non-1 branch hides them.
                backView.setVisibility(View.VISIBLE);
                copyTaoTokenView.setVisibility(View.VISIBLE);

                // A positive coupon value shows the coupon row and the coupon-style buy label;
                // otherwise the row is gone and the plain buy label is used.
                if (goods.getCouponValue() > 0) {
                    couponInfoLayout.setVisibility(View.VISIBLE);
                    shareView.setVisibility(View.VISIBLE);
                    buyView.setVisibility(View.VISIBLE);
                    buyView.setText(getString(R.string.goods_detail_coupon_now));
                    // Price text is the label, then a colored "￥", then the final price at 1.67
                    // times size in the same color.
                    couponedPriceView.setText(new SpanBuilder(GoodsDisplayHelper.getPriceLabel(this, goods)).appendSpan("￥", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background))).appendSpans(GoodsDisplayHelper.getFinalPriceText(goods), new RelativeSizeSpan(1.67f), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background))));
                    salePriceView.setText("￥" + GoodsDisplayHelper.getSalePriceText(goods));
                    salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    saleQtyView.setText(String.format(getString(R.string.goods_detail_sale_qty), "" + GoodsDisplayHelper.formatCount(this, goods.getSaleQty())));
                    // The currency sign is prefixed outside the formatted coupon string.
                    couponInfoView.setText("￥" + String.format(getString(R.string.goods_list_item_tips_coupon_info, GoodsDisplayHelper.getCouponText(goods))));
                    // The end time must match "yyyy-MM-dd HH:mm:ss" or parse throws
                    // DateTimeParseException; it is shown as the date part only.
                    couponInfoTipsView.setText(new SpanBuilder(String.format(getString(R.string.goods_detail_coupon_endtime), LocalDateTime.parse(goods.getCouponEndTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))));
                    // The spend condition is appended only when the coupon exceeds the sale price;
                    // for example, a coupon of 20 on a price of 15 adds it, and 5 on 15 does not.
                    if (goods.getCouponValue() > goods.getSalePrice()) {
                        couponInfoTipsView.append("，");
                        couponInfoTipsView.append(String.format(getString(R.string.goods_detail_coupon_condition), GoodsDisplayHelper.formatPrice(goods.getCouponCondition())));
                    }
                } else {
                    couponInfoLayout.setVisibility(View.GONE);
                    shareView.setVisibility(View.VISIBLE);
                    buyView.setVisibility(View.VISIBLE);
                    buyView.setText(getString(R.string.goods_detail_buy_now));
                    couponedPriceView.setText(new SpanBuilder(GoodsDisplayHelper.getPriceLabel(this, goods)).appendSpan("￥", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background))).appendSpans(GoodsDisplayHelper.getFinalPriceText(goods), new RelativeSizeSpan(1.67f), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.goods_list_item_coupon_background))));
                    salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    salePriceView.setText("");
                    saleQtyView.setText(String.format(getString(R.string.goods_detail_sale_qty), "" + GoodsDisplayHelper.formatCount(this, goods.getSaleQty())));
                    couponInfoView.setText("");
                    couponInfoTipsView.setText("");
                }
            } else {
                // The texts are cleared as well as hidden, so a screen redrawn from state 1 to
                // another state shows no old prices.
                shareView.setVisibility(View.GONE);
                buyView.setVisibility(View.GONE);
                couponInfoView.setVisibility(View.GONE);
                couponInfoTipsView.setVisibility(View.GONE);

                backView.setVisibility(View.GONE);
                copyTaoTokenView.setVisibility(View.GONE);
                bottomTipsView.setVisibility(View.VISIBLE);

                buyView.setText("");
                couponedPriceView.setText("");
                salePriceView.setText("");
                saleQtyView.setText("");
                couponInfoView.setText("");
                couponInfoTipsView.setText("");
            }
        }
    }

    /**
     * Fetches the images only while the adapter holds none, so repeated detail merges do not fetch
     * them again; a non-zero code leaves the list empty.
     */
    public void loadDescriptionImages() {
        // goods is checked here because this can run before any load has succeeded.
        if (goods != null && adapter.getItems().size() <= 0) {
            GoodsApi.getGoodsDetailPics(this, goods.getItemId(), new Consumer<ListResult<JsonObject>>() {
                @Override
                public void accept(ListResult<JsonObject> result) throws Throwable {
                    if (result.code == 0) {
                        adapter.setItems(result.items);
                    }
                }
            });
        }
    }

    /**
     * Dereferences goods right away, so it may only be called after onGoodsLoaded has stored a
     * record. A failed or empty response changes nothing on screen.
     */
    public void loadGoodsDetail() {
        GoodsApi.getGoodsDetail(this, goods.getItemId(), new Consumer<ValueResult<Goods>>() {
            @Override
            public void accept(ValueResult<Goods> result) throws Throwable {
                if (result.code == 0 && result.value != null) {
                    // Activity fields are replaced as a group only when the type differs and the
                    // new type is above 1; for example, 0 to 2 merges, and 2 to 0 keeps the old
                    // fields.
                    if (goods.getActivityType() != result.value.getActivityType() && result.value.getActivityType() > 1) {
                        goods.setActivityDesc(result.value.getActivityDesc());
                        goods.setActivityEndTime(result.value.getActivityEndTime());
                        goods.setActivityStartTime(result.value.getActivityStartTime());
                        goods.setActivityType(result.value.getActivityType());
                    }
                    // A new description replaces the old one only when it differs and is
                    // non-empty, so an empty response never blanks it.
                    if (!TextUtils.equals(goods.getDescription(), result.value.getDescription()) && !TextUtils.isEmpty(result.value.getDescription())) {
                        goods.setDescription(result.value.getDescription());
                    }

                    // A video is adopted only when the goods had none. The toggle and player are
                    // shown only when a player exists, and videoEnabled is set only then, so the
                    // lifecycle forwards start together with it.
                    if (TextUtils.isEmpty(goods.getVideoUrl()) && !TextUtils.isEmpty(result.value.getVideoUrl())) {
                        goods.setVideoUrl(result.value.getVideoUrl());
                        // Starts in image mode; the player becomes visible only when the video
                        // toggle is tapped.
                        switchVideoType(false);
                        if (videoPlayView != null) {
                            ViewBinder.setVisibility(GoodsDetailActivity.this, R.id.goods_detail_goods_video_type_layout, View.VISIBLE);
                            videoPlayView.initPlayer(0, false);
                            videoPlayView.setVideoUrl(goods.getVideoUrl());
                            videoEnabled = true;
                        }
                    }

                    // A coupon is adopted when the current one is missing, or when the new one is
                    // larger and positive with an activity id, provided the existing click URL is
                    // an http or https URL. For example, 5 to 10 is replaced, and 10 to 5 is kept.
                    if (goods.getCouponValue() <= 0 || (goods.getCouponValue() > 0 && goods.getCouponValue() < result.value.getCouponValue())) {
                        if (result.value.getCouponValue() > 0 && !TextUtils.isEmpty(result.value.getCouponActivityId()) && !TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                            goods.setCouponValue(result.value.getCouponValue());
                            goods.setCouponCondition(result.value.getCouponCondition());
                            goods.setCouponStartTime(result.value.getCouponStartTime());
                            goods.setCouponEndTime(result.value.getCouponEndTime());
                            goods.setCouponActivityId(result.value.getCouponActivityId());
                            goods.setCouponRemainedQty(result.value.getCouponRemainedQty());
                            goods.setCouponReceiveQty(result.value.getCouponReceiveQty());
                            goods.setCouponUrl(result.value.getCouponUrl());
                            // The new activity id is added as a query parameter on the existing
                            // click URL, so buying uses the merged coupon.
                            goods.setCoupon_click_url(EasyHttp.getUrl(GoodsDetailActivity.this, goods.getCoupon_click_url()).param("activityId", result.value.getCouponActivityId()).toString());
                        }
                    }

                    // Repeats the name and activity redraw from onGoodsLoaded using the merged
                    // fields.
                    ViewBinder.setText(goodsView, R.id.goods_detail_goods_name, GoodsDisplayHelper.buildMarketTypeSpan(GoodsDetailActivity.this, goods));
                    ViewBinder.appendContent(goodsView, R.id.goods_detail_goods_name, GoodsDisplayHelper.buildPresaleTagSpan(GoodsDetailActivity.this, goods));
                    ViewBinder.appendContent(goodsView, R.id.goods_detail_goods_name, GoodsDisplayHelper.buildActivityTypeSpan(GoodsDetailActivity.this, goods));
                    ViewBinder.appendContent(goodsView, R.id.goods_detail_goods_name, goods.getGoodsName());
                    ViewBinder.setVisible(goodsView, R.id.goods_detail_activity_desc, goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0 || goods.getActivityType() > 0 && !TextUtils.isEmpty(goods.getActivityDesc()));
                    ViewBinder.setText(goodsView, R.id.goods_detail_activity_desc, GoodsDisplayHelper.buildPresaleDiscountSpan(GoodsDetailActivity.this, goods));
                    ViewBinder.appendContent(goodsView, R.id.goods_detail_activity_desc, GoodsDisplayHelper.buildActivityDescSpan(GoodsDetailActivity.this, goods));
                    bannerLayout.setItems(goods.getImg());
                    bannerLayout.startAutoPlay(4000L);

                    BrowsingHistory.addGoods(GoodsDetailActivity.this, goods);
                    showDescription();
                    showGoodsInfo();
                    loadRecommendGoods(result);
                    // The detail response's data doubles as the shop; anything that is not a Shop
                    // makes showShopInfo request the shop separately.
                    showShopInfo(result.data);

                    // Runs last, after the header content is final, and only on a successful
                    // merge.
                    loadDescriptionImages();
                }
            }
        });
    }

    /**
     * Fills the grid once, from a JsonObject data payload that has "recommendGoodsList". A list
     * that fails to parse leaves the section as it was.
     */
    public void loadRecommendGoods(ValueResult<Goods> result) {
        if (recommendAdapter.getItems().size() <= 0 && result != null && result.data instanceof JsonObject) {
            JsonObject data = (JsonObject) result.data;
            if (GsonHelper.hasKey(data, "recommendGoodsList")) {
                try {
                    ArrayList<Goods> list = GsonHelper.listFromJsonElement(data.get("recommendGoodsList"), Goods.class);
                    recommendAdapter.setItems(list, 4);
                    // Checks the adapter's own item count after setItems rather than the raw list,
                    // and hides the section when it is empty.
                    recommendView.setVisibility(recommendAdapter.getItems().size() <= 0 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * A Shop fills the shop header. Anything else, including null, triggers a shop request by item
     * id whose successful result is fed back into this method.
     */
    public void showShopInfo(Object data) {
        Shop shop = data != null && data instanceof Shop ? (Shop) data : null;
        if (shop != null) {
            this.shop = shop;
            // Same one-time insertion guard as in showDescription, since shopView cannot be added
            // twice.
            if (shopParentLayout.getChildCount() <= 0) {
                shopParentLayout.addView(LayoutInflater.from(this).inflate(R.layout.common_list_divider_strip, recyclerView, false));
                shopParentLayout.addView(shopView);
            }
            shopView.setVisibility(View.VISIBLE);
            HtmlUtils.setHtmlText(shopNameView, shop.getShopName());
            shopTypeView.setText(GoodsDisplayHelper.buildShopTypeSpan(this, shop).append(" "));
            GlideLoader.with(this).loadObject(shop.getShopLogo()).setPlaceholder(R.drawable.image_default).into(shopIconView);
            // Score kinds 1, 2 and 3 fill the dsr, service and shipping rows, in that order.
            ViewBinder.setText(shopView, R.id.goods_detail_shop_score_dsr, ShopScoreText.buildScoreText(this, shop, 1));
            ViewBinder.setText(shopView, R.id.goods_detail_shop_score_service, ShopScoreText.buildScoreText(this, shop, 2));
            ViewBinder.setText(shopView, R.id.goods_detail_shop_score_ship, ShopScoreText.buildScoreText(this, shop, 3));
        } else {
            // Needs goods to be non-null; the method is only reached from loadGoodsDetail, which
            // runs after goods is stored.
            GoodsApi.getShopInfo(this, goods.getItemId(), new Consumer<ValueResult<Shop>>() {
                @Override
                public void accept(ValueResult<Shop> result) throws Throwable {
                    if (result.code == 0) {
                        showShopInfo(result.value);
                    }
                }
            });
        }
    }

    // Hook for subclasses, called while the header views are being added.
    public void initOptionalViews() {

    }
}
