/*
 * Shows the VIP membership page: the signed-in user's avatar, type and expiry, a horizontal row of
 * purchasable VIP goods, and a two-column grid with the benefits of the selected good. Each resume
 * logs in again by token through onRefresh, and the result flows to onUserInfoLoaded and then
 * updateUserView. updateUserView picks among VIP, ordinary-user and signed-out layouts. loadData
 * fetches the goods and decides, from the pay-enable preference and super-VIP status, whether to
 * fill the goods row or only the benefit grid. The field selectedPosition links the two adapters,
 * because binding the selected good pushes its content into the grid. Buying creates an order and
 * opens the payment screen with a request code, and a successful result triggers another refresh.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdManager;
import cn.drabevex.adplus.RewardApi;
import cn.drabevex.android.R;
import cn.drabevex.android.pay.PayActivity;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.NetworkUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.dialog.LoadingDialogFragment;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class UserVipInfoActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TitleBar titleBar;                      // 标题栏
    private RefreshLayout refreshLayout;            // 刷新控件
    private LinearLayout userInfoLayout;            // 用户信息Layout
    private ImageView avatarView;                   //用户头像
    private TextView nickNameView;                  //用户昵称
    private TextView userTypeView;                  //用户类型
    private TextView expireView;                    //用户过期日期

    private RecyclerView goodsRecyclerView;         // 商品
    private CommonAdapter<JsonObject> goodsAdapter; // 商品适配器
    private LinearSnapHelper snapHelper;

    private RecyclerView benefitRecyclerView;        // 权益列表
    private CommonAdapter<JsonObject> benefitAdapter;// 权益列表适配器

    /**
     * Index of the highlighted good in goodsAdapter, and the item buyNow orders. loadData starts
     * it at the last index, so with three goods the third (index 2) is preselected.
     */
    private int selectedPosition;

    /**
     * Value of the optional "template" intent extra, empty when absent, passed unchanged to both
     * reward-video requests.
     */
    private String template;
    /**
     * loadData replaces this instance with a fresh one that does not retry. The exchange button
     * later reuses whichever instance is current, with retry switched on.
     */
    private AdManager rewardHelper = new AdManager();

    @Override
    public void onRefresh() {
        // The token login answers asynchronously, so a refresh requested after the activity is
        // destroyed is skipped instead of issued.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return;
        }
        UserApi.tokenLogin(this, new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                // The response is passed to UserSession.handleLoginResult with the "TOKEN" tag.
                // Its result goes to onUserInfoLoaded, which stops the spinner and redraws the
                // user header.
                onUserInfoLoaded(UserSession.handleLoginResult(UserVipInfoActivity.this, jsonObject, "TOKEN", false));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen shows the spinner and reloads the user by token, so a status
        // change made on another screen is picked up.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner while the page is hidden. A login still in flight will call
        // onUserInfoLoaded later anyway.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void loadData() {
        if (NetworkUtils.isConnected(this)) {
            // Goods are requested first. In the same pass a reward video is requested with retry
            // off and a listener that ignores every event.
            VipApi.getVipGoodsList(this, new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // Only a response with code 0 and a non-empty data array changes the lists;
                    // anything else leaves the adapters as they were.
                    if(jsonObject != null && GsonHelper.getInt(jsonObject,"code", -1) == 0) {
                        List<JsonObject> goodsList = GsonHelper.listFromJsonElement(GsonHelper.getJsonArray(jsonObject, "data"), JsonObject.class);
                        if(goodsList != null && goodsList.size() > 0) {

                            // The preference defaults to "1" when unset. There are three cases.
                            // Pay enabled and super VIP: show only the benefits of the last good,
                            // since updateUserView hides that user's goods row. Pay enabled
                            // otherwise: fill the goods row and preselect its last item, whose
                            // binding fills the grid. Pay disabled: show the first good's benefits
                            // directly.
                            if(TextUtils.equals(SpUtils.getString2(UserVipInfoActivity.this, "user_vip_order_pay_enable", "1"), "1")) {
                                if(UserSession.isSuperVip(UserVipInfoActivity.this)) {
                                    List<JsonObject> contentList = GsonHelper.listFromJsonElement(GsonHelper.getJsonArray(goodsList.get(goodsList.size() - 1), "content"), JsonObject.class);
                                    selectedPosition = contentList.size() - 1;
                                    benefitAdapter.setItems(contentList);
                                } else {
                                    selectedPosition = goodsList.size() - 1;
                                    goodsAdapter.setItems(goodsList);
                                }
                            } else {
                                List<JsonObject> contentList = GsonHelper.listFromJsonElement(GsonHelper.getJsonArray(goodsList.get(0), "content"), JsonObject.class);
                                selectedPosition = contentList.size() - 1;
                                benefitAdapter.setItems(contentList);
                            }

                        }
                    }
                }
            });

            (rewardHelper = new AdManager()).setRetryOnFail(false)
                    .showRewardVideo(this, true, "rewardType=no_ad&rewardAmount=100", template, new AdManager.AdListener2() {
                        @Override
                        public void onAdLoaded(String adPlatform) {

                        }

                        @Override
                        public void onAdOpened(String adPlatform) {

                        }

                        @Override
                        public void onReward(String adPlatform, String params) {

                        }

                        @Override
                        public void onAdClicked(String adPlatform) {

                        }

                        @Override
                        public void onAdClosed(String adPlatform) {

                        }

                        @Override
                        public void onAdFailed(String adPlatform, int failCode, String failMsg) {

                        }

                        @Override
                        public void onRenderSuccess(String adPlatform, View content) {

                        }
                    });
        } else {
            // Offline, neither request is made and the inherited dataLoaded flag is cleared
            // instead.
            dataLoaded = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        template = getIntent().hasExtra("template") ? getIntent().getStringExtra("template") : "";

        setContentView(R.layout.user_vip_info_activity);

        // 标题栏初始化
        titleBar = ViewBinder.findView(this, R.id.titlebar);
        titleBar.setLeftAction(new TitleBar.BackClickListener(this));
        titleBar.setTitle(R.string.user_vip_title);

        userInfoLayout = ViewBinder.findView(this, R.id.user_vip_user_info);
        avatarView = ViewBinder.findView(this, R.id.user_vip_avatar);
        nickNameView = ViewBinder.findView(this, R.id.user_vip_nick_name);
        userTypeView = ViewBinder.findView(this, R.id.user_vip_user_type);
        expireView = ViewBinder.findView(this, R.id.user_vip_expireat);

        refreshLayout = ViewBinder.findView(this, R.id.refresh_layout);                // 刷新控件
        // Pull-to-refresh runs the same token login as onResume.
        refreshLayout.setOnRefreshListener(this);

        // Binds one good: its name, its sale price and its struck-through original price, both
        // prices formatted from doubles that default to 0.0. Only the selected position is
        // highlighted, and binding it also replaces the benefit grid with that good's content
        // array. The grid therefore follows whichever good was last bound as selected.
        goodsAdapter = new CommonAdapter<JsonObject>(this, R.layout.user_vip_recyclerview1_item) {
            @Override
            public void convert(ViewHolder holder, final JsonObject item, final int position) {
                holder.setText(R.id.user_vip_recyclerview1_item_goods_name, GsonHelper.getString(item, "goodsName", ""));
                holder.setText(R.id.user_vip_recyclerview1_item_sale_price, "￥" + GoodsDisplayHelper.formatPrice(GsonHelper.getDouble(item, "salePrice", 0.0)));
                holder.setText(R.id.user_vip_recyclerview1_item_original_price, "原价￥" + GoodsDisplayHelper.formatPrice(GsonHelper.getDouble(item, "originalPrice", 0.0)));

                TextView priceView = holder.getView(R.id.user_vip_recyclerview1_item_original_price);
                // setFlags replaces the paint's whole flag set, keeping anti-aliasing next to the
                // strike-through. Recycled holders get the same flags on each bind.
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.setSelected(R.id.user_vip_recyclerview1_item_layout, selectedPosition == position);
                if (selectedPosition == position) {
                    // A selected good without a content array leaves the grid showing the benefits
                    // it already had.
                    if(GsonHelper.hasJsonArray(item, "content")) {
                        List<JsonObject> contentList = GsonHelper.listFromJsonElement(GsonHelper.getJsonArray(item, "content"), JsonObject.class);
                        benefitAdapter.setItems(contentList);
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 手动居中滚动选中项
                        int[] snapDistance = snapHelper.calculateDistanceToFinalSnap(goodsRecyclerView.getLayoutManager(), v);
                        // calculateDistanceToFinalSnap returns the x and y offsets to the snap
                        // helper's target position for the tapped view; in this horizontal list
                        // only x is non-trivial.
                        goodsRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);

                        // The full rebind after moving the selection clears the old highlight and,
                        // through the selected branch above, loads the new good's benefits.
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        goodsRecyclerView = ViewBinder.findView(this, R.id.user_vip_recyclerview1);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setAdapter(goodsAdapter);
        snapHelper = new LinearSnapHelper();
        // The snap helper settles the nearest good after a fling; the click handler above reuses
        // it to compute the scroll to a tapped item.
        snapHelper.attachToRecyclerView(goodsRecyclerView);

        // Binds one benefit: title, description, an optional title colour and an optional network
        // icon. Tapping the benefit toasts its description.
        benefitAdapter = new CommonAdapter<JsonObject>(this, R.layout.user_vip_recyclerview2_item) {
            @Override
            public void convert(ViewHolder holder, final JsonObject item, final int position) {
                holder.setText(R.id.user_vip_recyclerview2_item_title, GsonHelper.getString(item, "title", ""));
                holder.setText(R.id.user_vip_recyclerview2_item_desc, GsonHelper.getString(item, "desc", ""));

                String colorString = GsonHelper.getString(item, "color", "");
                // Only strings starting with # reach Color.parseColor, which throws
                // IllegalArgumentException on text it cannot parse. For example "#FF5500" is
                // applied, while "red" is skipped and the layout colour stays.
                if(!TextUtils.isEmpty(colorString) && colorString.startsWith("#")) {
                    holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(colorString));
                }

                String iconUrl = GsonHelper.getString(item, "icon", "");
                // URLUtil.isNetworkUrl accepts only http and https addresses, so empty values and
                // other schemes load nothing into the icon view.
                if(!TextUtils.isEmpty(iconUrl) && URLUtil.isNetworkUrl(iconUrl)) {
                    GlideLoader.with(activity)
                            .loadString(iconUrl)
                            .into((ImageView) holder.getView(R.id.user_vip_recyclerview2_item_icon));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToastText(UserVipInfoActivity.this, GsonHelper.getString(item, "desc", ""));
                    }
                });
            }
        };
        benefitRecyclerView = ViewBinder.findView(this, R.id.user_vip_recyclerview2);
        // Two benefits per row.
        benefitRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        benefitRecyclerView.setNestedScrollingEnabled(false);
        benefitRecyclerView.setAdapter(benefitAdapter);

        // All eight buttons share onClick, which tells them apart by view id.
        ViewBinder.setOnClickListener(this, R.id.user_vip_user_info, this);
        ViewBinder.setOnClickListener(this, R.id.user_vip_adplus_exchange, this);
        ViewBinder.setOnClickListener(this, R.id.user_vip_app_feedback, this);
        ViewBinder.setOnClickListener(this, R.id.user_vip_haoping_exchange, this);
        ViewBinder.setOnClickListener(this, R.id.user_vip_code_exchange, this);
        ViewBinder.setOnClickListener(this, R.id.user_vip_order_list, this);
        ViewBinder.setOnClickListener(this, R.id.user_vip_tips, this);
        ViewBinder.setOnClickListener(this, R.id.user_vip_buy_now, this);
        // The buy-now bar shows only when the pay-enable preference reads "1", which is also the
        // default when unset.
        ViewBinder.setVisible(this, R.id.user_vip_buy_now_layout, TextUtils.equals(SpUtils.getString2(this, "user_vip_order_pay_enable", "1"), "1"));
        // Draws the header from the locally stored user right away, before the token refresh
        // started in onResume returns.
        updateUserView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayActivity is opened from buyNow under its request code. A successful
        // payment reloads the user so the new VIP status appears.
        if(requestCode == PayActivity.PAY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that follow the previous one too quickly are dropped.
        if(ClickUtils.isFastClick()) {
            return;
        }

        // Without a signed-in user no button does anything, buying and ad exchange included.
        if(UserSession.getUser(this) == null) {
            return;
        }

        // Each id is checked in its own if. The ids differ, so one tap runs at most one branch.
        if(v.getId() == R.id.user_vip_user_info) {
            UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            startActivity(new Intent(this, UserBaseInfoActivity.class));
        }

        if(v.getId() == R.id.user_vip_adplus_exchange) {
            UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_VIP_ADPLUS_EXCHANGE");
            // Same reward request as in loadData but with retry on, the second boolean argument
            // false, and a listener that acts on the reward and on failure.
            rewardHelper.setRetryOnFail(true)
                    .showRewardVideo(this, false, "rewardType=no_ad&rewardAmount=100", template, new AdManager.AdListener2() {
                        @Override
                        public void onAdLoaded(String adPlatform) {

                        }

                        @Override
                        public void onAdOpened(String adPlatform) {

                        }

                        @Override
                        public void onReward(String adId, String rewardId) {
                            // The server confirms the reward. With code 0, the toast names the
                            // granted VIP good and appends " x N" only for a count above one:
                            // count 3 gives "成功获取VIP" + name + " x 3", and count 1 gives just the
                            // name. Any other code shows the server's message, and a response
                            // without code shows nothing.
                            RewardApi.reportReward(UserVipInfoActivity.this, adId, rewardId, new Consumer<JsonObject>() {
                                @Override
                                public void accept(JsonObject jsonObject) throws Throwable {
                                    LogUtils.debug(GsonHelper.toJson2(jsonObject));
                                    if(jsonObject != null && jsonObject.has("code")) {
                                        if (GsonHelper.getInt(jsonObject, "code", -1) == 0) {
                                            JsonObject dataObject = GsonHelper.getJsonObject(jsonObject, "data");
                                            if(dataObject != null) {
                                                String goodsName = GsonHelper.getString(dataObject, "payGoodsName", "");
                                                int goodsNum = GsonHelper.getInt(dataObject, "payGoodsNum", 0);
                                                ToastUtils.showToastText(UserVipInfoActivity.this, "成功获取VIP" + goodsName + (goodsNum > 1 ? " x " + goodsNum : ""));
                                            }
                                        } else {
                                            ToastUtils.showToastText(UserVipInfoActivity.this, GsonHelper.getString(jsonObject, "message", ""));
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdClicked(String adPlatform) {

                        }

                        @Override
                        public void onAdClosed(String adPlatform) {

                        }

                        @Override
                        public void onAdFailed(String adPlatform, int failCode, String failMsg) {
                            // A failed ad shows the failure message the ad listener receives.
                            ToastUtils.showToastText(UserVipInfoActivity.this, failMsg);
                        }

                        @Override
                        public void onRenderSuccess(String adPlatform, View content) {

                        }
                    });
        }

        if(v.getId() == R.id.user_vip_app_feedback) {
            UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_VIP_HAOPING_EXCHANGE");
            // Opens the feedback screen by class name. The query string marks this page as the
            // source and carries the user_type_20 string as tag.
            EasyTypeAction.executeWithParams(this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20));
        }

        if(v.getId() == R.id.user_vip_haoping_exchange) {
            UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_VIP_HAOPING_EXCHANGE");
            EasyTypeAction.executeWithParams(this, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20));
        }

        if(v.getId() == R.id.user_vip_code_exchange) {
            UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_VIP_CODE_EXCHANGE");
        }

        if(v.getId() == R.id.user_vip_order_list) {
            UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_VIP_ORDER_LIST");
            // Order history and the ad-free explanation below both open as titled web pages
            // through EasyTypeAction.
            EasyTypeAction.execute(this, "订单记录", "url", "https://vendor.example/user/vipUserOrderList");
        }

        if(v.getId() == R.id.user_vip_tips) {
            UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_VIP_TIPS");
            EasyTypeAction.execute(this, "去广告说明", "url", "https://vendor.example/help?id=1005");
        }

        if(v.getId() == R.id.user_vip_buy_now) {
            buyNow();
        }
    }

    /**
     * Orders the good at selectedPosition in goodsAdapter. A submitting dialog shows while the
     * order is created, and the returned order fields are handed to the payment screen.
     */
    public void buyNow() {
        UmengHelper.onEventWithTag(this, "USER_CENTER_ITEM", "USER_VIP_BUY_NOW");

        JsonObject goodsObject = goodsAdapter.getItem(selectedPosition);
        if(goodsObject != null) {
            String goodsId = GsonHelper.getString(goodsObject, "goodsId", "");
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showIn(this);
            VipApi.addVipOrder(this, goodsId, "1", "", "", new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // The dialog is dismissed first, whatever the response. The server's message
                    // is toasted whether or not the order succeeded.
                    LoadingDialogFragment.dismiss(UserVipInfoActivity.this);
                    if(jsonObject != null && jsonObject.has("code")) {
                        ToastUtils.showToastText(UserVipInfoActivity.this, GsonHelper.getString(jsonObject, "message", ""));
                        if(GsonHelper.getInt(jsonObject, "code", -1) == 0) {
                            JsonObject dataObject = GsonHelper.getJsonObject(jsonObject, "data");
                            String orderPrefix = GsonHelper.getString(dataObject, "orderPrefix", "");
                            String orderId = GsonHelper.getString(dataObject, "orderId", "");
                            String subject = GsonHelper.getString(dataObject, "subject", "");
                            String body = GsonHelper.getString(dataObject, "body", "");
                            String payPrice = GsonHelper.getString(dataObject, "payPrice", "");

                            // Builds the payment query string, for example
                            // orderPrefix=A&orderId=42&subject=S&body=B&payPrice=9.9. Fields
                            // absent from data default to empty values.
                            String params = new SpanBuilder().append("orderPrefix=").append(orderPrefix)
                                    .append("&orderId=").append(orderId)
                                    .append("&subject=").append(subject)
                                    .append("&body=").append(body)
                                    .append("&payPrice=").append(payPrice)
                                    .toString();
                            // Started with PAY_REQUEST_CODE so onActivityResult can recognise the
                            // payment result and refresh the user.
                            EasyTypeAction.executeWithRequestCode(UserVipInfoActivity.this, "", "class", "cn.drabevex.android.pay.PayActivity", params, PayActivity.PAY_REQUEST_CODE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 用户信息刷新完成回调接口
     */
    public void onUserInfoLoaded(UserApi.LoginResult loginResult) {
        // The login result itself is not inspected. The header is redrawn from whatever user
        // UserSession.loadUser now returns.
        refreshLayout.setRefreshing(false);
        updateUserView();
    }

    /**
     * 更新用户信息界面
     */
    @SuppressLint("SetTextI18n")
    public void updateUserView() {
        // 更新用户信息
        UserBase currentUserBase = UserSession.loadUser(this, false);
        // Three layouts are possible. VIP users get the expiry line. Ordinary signed-in users get
        // the same header with an empty expiry. Without a user, a centred placeholder shows with
        // the type badge and expiry hidden.
        if (currentUserBase != null && UserSession.isVip(currentUserBase)) {
            // 头像
            GlideLoader.with(this)
                    .loadString(currentUserBase.getAvatar())
                    .setPlaceholder(R.drawable.avatar_default)
                    .dontTransform()
                    .into(avatarView);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            // 昵称
            nickNameView.setText(currentUserBase.getNickName());
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserSession.getUserIconRes(currentUserBase));
            userTypeView.setText(UserSession.getUserTypeStringRes(currentUserBase));
            // Super VIPs see the label, "：" and the forever string instead of a date. Other VIPs
            // see getVipExpireAt as returned.
            expireView.setText(getString(R.string.user_vip_expireat) + "：" + (UserSession.isSuperVip(currentUserBase) ? getString(R.string.user_vip_forever) : currentUserBase.getVipExpireAt()));
            expireView.setVisibility(View.VISIBLE);

            // Super VIPs never see the goods row, matching loadData, which gives them only the
            // benefit grid.
            ViewBinder.setVisible(this, R.id.user_vip_recyclerview1_layout, !UserSession.isSuperVip(currentUserBase));
        } else if(currentUserBase != null) {
            // 头像
            GlideLoader.with(this)
                    .loadString(currentUserBase.getAvatar())
                    .setPlaceholder(R.drawable.avatar_default)
                    .dontTransform()
                    .into(avatarView);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            // 昵称
            nickNameView.setText(currentUserBase.getNickName());
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserSession.getUserIconRes(currentUserBase));
            userTypeView.setText(UserSession.getUserTypeStringRes(currentUserBase));
            expireView.setText("");
            expireView.setVisibility(View.VISIBLE);

            // For non-VIP users the goods row follows the pay-enable preference alone.
            ViewBinder.setVisible(this, R.id.user_vip_recyclerview1_layout, TextUtils.equals(SpUtils.getString2(this, "user_vip_order_pay_enable", "1"), "1"));
        } else {
            // 头像
            GlideLoader.with(this)
                    .loadString("")
                    .setPlaceholder(R.drawable.avatar_default)
                    .dontTransform()
                    .into(avatarView);
            // Loading an empty source leaves the placeholder avatar in place. The header is
            // centred vertically because the type badge and expiry lines are gone.
            userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            // 昵称
            nickNameView.setText(R.string.user_type_0);
            userTypeView.setVisibility(View.GONE);
            userTypeView.setBackgroundResource(R.drawable.user_type_10);
            userTypeView.setText("");
            expireView.setText("");
            expireView.setVisibility(View.GONE);

            ViewBinder.setVisible(this, R.id.user_vip_recyclerview1_layout, TextUtils.equals(SpUtils.getString2(this, "user_vip_order_pay_enable", "1"), "1"));
        }
    }
}
