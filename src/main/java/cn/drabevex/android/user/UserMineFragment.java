/*
 * Builds the account tab: a header with avatar, nickname, user-type badge and partner details,
 * plus entries that open other screens or web pages. Three flag arguments default to "1" in the
 * constructor and are read in onViewCreated. They decide whether the partner, history and VIP
 * parts appear, and remote-config store matching and stored preferences hide further entries.
 * Pull-to-refresh and any returning activity run a token login. UserSession.handleLoginResult
 * processes the reply, then onUserLoaded stops the spinner and calls updateUserViews.
 * updateUserViews reads the cached user and the partner level and sets every header view from
 * them. onResume repeats this while the tab is visible.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.partner.DaogouPartnerInfoFragment;
import cn.drabevex.dailycoupon.partner.PartnerHelper;
import cn.drabevex.dailycoupon.ui.goods.GoodsBrowsingHistoryActivity;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.AppRemoteConfig;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.AppMarketUtil;
import com.dalviria.easyandroid.device.ClipboardUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.BaseConverter;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.util.umeng.UmengPushUtils;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class UserMineFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RefreshLayout refreshLayout;
    private LinearLayout userInfoLayout;
    private ImageView avatar;
    private TextView nickName;
    private TextView userTypeView;
    private TextView partnerTypeView;
    private LinearLayout codeLayout;
    private TextView codeContent;
    private TextView joinPartnerView;
    private LinearLayout daogouPartnerInfoLayout;
    /**
     * These are copies of the arguments made in onViewCreated. Only the exact string "1" turns a
     * feature on; null or any other value turns it off.
     */
    private String showDaogouPartner;
    private String showDaogouHistory;
    private String showUserVip;

    /**
     * Each flag starts as "1". onViewCreated reads the same keys back from getArguments().
     */
    public UserMineFragment() {
        putArgument("showDaogouPartner", "1");
        putArgument("showDaogouHistory", "1");
        putArgument("showUserVip", "1");
    }

    @Override
    public void onClick(View v) {
        // One guard covers every entry. isFastClick records the time, so a second check inside
        // openUserInfo would always take this click for a fast one.
        if(ClickUtils.isFastClick()){
            return;
        }
        // The ids are tested with separate ifs, but view ids are distinct, so at most one handler
        // runs per click.
        if(v.getId() == R.id.user_mine_user_info){
            openUserInfo(v);
        }
        if(v.getId() == R.id.user_mine_user_type){
            openUserVip(v);
        }
        if(v.getId() == R.id.user_mine_partner_type){
            openPartnerType(v);
        }
        if(v.getId() == R.id.user_mine_code_copy){
            copyUserCode(v);
        }
        if(v.getId() == R.id.user_mine_join_partner){
            joinPartner(v);
        }
        if(v.getId() == R.id.user_mine_vip_get_tip){
            openVipInfo(v);
        }
        if(v.getId() == R.id.user_mine_browsing_history){
            openBrowsingHistory(v);
        }
        if(v.getId() == R.id.user_mine_notification){
            openNotification(v);
        }
        if(v.getId() == R.id.user_mine_feedback){
            openFeedback(v);
        }
        if(v.getId() == R.id.user_mine_haoping){
            openHaoping(v);
        }
        if(v.getId() == R.id.user_mine_setting){
            openSetting(v);
        }
    }

    /**
     * Records a USER_CENTER_ITEM event, then opens the history screen. No login check is made
     * here, unlike the user-info and partner entries.
     */
    public void openBrowsingHistory(View v){
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_BROWSING_HISTORY");
        startActivity(new Intent(activity, GoodsBrowsingHistoryActivity.class));
    }

    /**
     * This is the target of onRefresh. loginResult itself is not read, because updateUserViews
     * reloads the user from the session. isAdded drops a reply that lands after the fragment was
     * detached, when its views are no longer usable.
     */
    public void onUserLoaded(UserApi.LoginResult loginResult){
        if(!isAdded()){
            return;
        }
        refreshLayout.setRefreshing(false);
        updateUserViews();
    }

    public void openNotification(View v){
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_NOTIFICATION");
        // Opened as a url-type action with a fixed title. This entry is shown only when the stored
        // show_user_mine_notification preference is "1".
        EasyTypeAction.execute(activity, "消息通知", "url", "https://portal.example/notification/list");
    }

    public void openFeedback(View v){
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_FEEDBACK");
        // Opens the feedback activity by class name, passing a custom parameter that marks this
        // screen as the source.
        EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_mine_activity");
    }

    public void openHaoping(View v){
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_HAOPING");
        // Opens the app market page. The entry is hidden when store info matches the remote
        // config.
        AppMarketUtil.openAppMarket(activity);
    }

    public void openSetting(View v){
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_SETTING");
        EasyTypeAction.executeWithParams(activity, "", "class", "com.dalviria.easyandroid.ui.EasySettingActivity", "");
    }

    public void joinPartner(View v){
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_JOIN_PARTNER");
        // The join entry's label switches between apply and auth in updateUserViews, but both
        // labels open this same page.
        EasyTypeAction.execute(activity, activity.getString(R.string.daogou_partner_info_apply), "url", "https://portal.example/daogou/partnerApply");
    }

    public void copyUserCode(View v){
        if(UserSession.getUser(activity) != null){
            UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_CODE_COPY");
            // The user id must parse as a decimal int. It is letter-encoded and upper-cased with
            // Locale.US, so the copied code matches the one updateUserViews shows, whatever the
            // device locale.
            ClipboardUtils.copyText(activity, ""+ BaseConverter.encodeLetters(Integer.parseInt(UserSession.getUser(activity).getUserId())).toUpperCase(Locale.US), activity.getString(R.string.social_copy_success));
        }
    }

    public void openVipInfo(View v){
        // This gate mirrors the tip's visibility set in onViewCreated: no store-info match and a
        // VIP flag of "1".
        if(AppRemoteConfig.isStoreInfoMatched(activity) || !TextUtils.equals(showUserVip, "1")){
            return;
        }
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_GET_VIP");
        activity.startActivity(new Intent(activity, UserVipInfoActivity.class));
    }

    public void openPartnerType(View v){
        if(UserSession.getUser(activity) != null){
            UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_PARTNER_TYPE");
            // The partner page URL is resolved from a relative path by EasyHttp.getUrl, not
            // written out like the other pages.
            EasyTypeAction.execute(activity, activity.getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
    }

    public void openUserInfo(View v){
        // Needs a stored user. For a signed-out user the tap does nothing.
        if(UserSession.getUser(activity) != null){
            UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            activity.startActivity(new Intent(activity, UserBaseInfoActivity.class));
        }
    }

    public void openUserVip(View v){
        // Same gate as openVipInfo. Both entries lead to UserVipInfoActivity.
        if(AppRemoteConfig.isStoreInfoMatched(activity) || !TextUtils.equals(showUserVip, "1")){
            return;
        }
        UmengHelper.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_USER_VIP");
        activity.startActivity(new Intent(activity, UserVipInfoActivity.class));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // refreshLayout is null until onViewCreated runs, so a result arriving earlier is ignored.
        // Otherwise every returning activity, whatever its result code, triggers a visible token
        // re-login.
        if(refreshLayout != null){
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flags are read here, before any click or updateUserViews can use them.
        showDaogouPartner = getArguments().getString("showDaogouPartner");
        showDaogouHistory = getArguments().getString("showDaogouHistory");
        showUserVip = getArguments().getString("showUserVip");

        userInfoLayout = ViewBinder.findView(view, R.id.user_mine_user_info);
        avatar = ViewBinder.findView(view, R.id.user_mine_avatar);
        nickName = ViewBinder.findView(view, R.id.user_mine_nick_name);
        userTypeView = ViewBinder.findView(view, R.id.user_mine_user_type);
        partnerTypeView = ViewBinder.findView(view, R.id.user_mine_partner_type);
        codeLayout = ViewBinder.findView(view, R.id.user_mine_code_layout);
        codeContent = ViewBinder.findView(view, R.id.user_mine_code_content);
        joinPartnerView = ViewBinder.findView(view, R.id.user_mine_join_partner);
        daogouPartnerInfoLayout = ViewBinder.findView(view, R.id.user_mine_daogou_partner_info_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // themeColor comes from the base class. Empty falls back to the title bar color; otherwise
        // it must be a color string that Color.parseColor accepts, or parseColor throws.
        ViewBinder.setBackgroundColor(view, R.id.user_mine_user_info, TextUtils.isEmpty(themeColor)?ContextCompat.getColor(activity, R.color.titlebar_background):Color.parseColor(themeColor));
        ViewBinder.setOnClickListener(view, R.id.user_mine_user_info, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_user_type, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_partner_type, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_code_copy, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_join_partner, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_vip_get_tip, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_browsing_history, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_notification, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_feedback, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_haoping, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_setting, this);

        // The partner join entry and the VIP tip each need no store-info match and their own flag.
        // History needs only its flag. Notification needs the stored preference to be "1",
        // feedback needs a push device token, and rating needs no store-info match.
        ViewBinder.setVisible(view, R.id.user_mine_join_partner, !AppRemoteConfig.isStoreInfoMatched(activity) && TextUtils.equals(showDaogouPartner, "1"));
        ViewBinder.setVisible(view, R.id.user_mine_vip_get_tip, !AppRemoteConfig.isStoreInfoMatched(activity) && TextUtils.equals(showUserVip, "1"));
        ViewBinder.setVisible(view, R.id.user_mine_browsing_history, TextUtils.equals(showDaogouHistory, "1"));
        ViewBinder.setVisible(view, R.id.user_mine_notification, TextUtils.equals(SpUtils.getString2(activity, "show_user_mine_notification", ""), "1"));
        ViewBinder.setVisible(view, R.id.user_mine_feedback, !TextUtils.isEmpty(UmengPushUtils.getDeviceToken(activity)));
        ViewBinder.setVisible(view, R.id.user_mine_haoping, !AppRemoteConfig.isStoreInfoMatched(activity));
        // The banner is placed by UserSmallBanner into the given layout id of the host activity.
        UserSmallBanner.showSmallBanner(activity, R.id.user_mine_banner_layout);

        if(TextUtils.equals(showDaogouPartner, "1")){
            // commitNow attaches the child synchronously, so it exists before onResume runs
            // updateUserViews. Allowing state loss avoids the exception thrown once state is
            // saved. With the flag off the container stays empty and updateUserViews hides it.
            getChildFragmentManager().beginTransaction().replace(R.id.user_mine_daogou_partner_info_layout, new DaogouPartnerInfoFragment()).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onRefresh() {
        // No request is made when the host activity is destroyed.
        if(ActivityUtils.isActivityDestroyed(activity)){
            return;
        }
        // Only a success consumer is passed. handleLoginResult stores the reply with login type
        // TOKEN before the views update.
        UserApi.tokenLogin(activity, new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                onUserLoaded(UserSession.handleLoginResult(activity, jsonObject, "TOKEN", false));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner on leaving. A reply still in flight will still update the views while
        // the fragment is added.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility hint skips the refresh for a tab that is resumed but not currently shown.
        if(this.getUserVisibleHint()){
            updateUserViews();
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateUserViews(){
        // false loads the cached user. Null means signed out and takes the else branch.
        UserBase user = UserSession.loadUser(activity, false);
        if(user != null){
            GlideLoader.with(activity).loadString(user.getAvatar()).setPlaceholder(R.drawable.avatar_default).dontTransform().into(avatar);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            nickName.setText(user.getNickName());

            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserSession.getUserIconRes(user));
            userTypeView.setText(UserSession.getUserTypeStringRes(user));
            // Same encoding as copyUserCode, so the user id must parse as a decimal int here too.
            codeContent.setText(activity.getString(R.string.daogou_partner_info_code_content) + ":" + BaseConverter.encodeLetters(Integer.parseInt(user.getUserId())).toUpperCase(Locale.US));
        }else{
            // An empty string leaves only the default placeholder avatar.
            GlideLoader.with(activity).loadString("").setPlaceholder(R.drawable.avatar_default).dontTransform().into(avatar);
            userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            nickName.setText(R.string.user_type_0);

            userTypeView.setVisibility(View.GONE);
            userTypeView.setBackgroundResource(R.drawable.user_type_10);
            userTypeView.setText("");
            codeContent.setText("");
        }
        // Worked cases with the partner flag on. Level 10 hides the partner views and shows the
        // join entry as apply. Level 20 shows the partner views and the join entry as auth. Level
        // 21 shows the partner views and hides the join entry. With the flag off, all of these are
        // hidden.
        int partnerLevel = PartnerHelper.getPartnerLevel(activity);
        if(TextUtils.equals(showDaogouPartner, "1") && partnerLevel >= 20){
            daogouPartnerInfoLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            partnerTypeView.setVisibility(View.VISIBLE);
            // Looks up the string resource named daogou_partner_info_user_type_ plus the level,
            // and falls back to the _21 string when none exists. For example, level 22 uses the
            // _22 string only if it is defined.
            partnerTypeView.setText(ResourceUtils.getStringId(activity, "daogou_partner_info_user_type_"+partnerLevel, R.string.daogou_partner_info_user_type_21));
        }else{
            daogouPartnerInfoLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            partnerTypeView.setVisibility(View.GONE);
            partnerTypeView.setText("");
        }
        if(TextUtils.equals(showDaogouPartner, "1") && partnerLevel <= 20){
            joinPartnerView.setVisibility(View.VISIBLE);
            joinPartnerView.setText(partnerLevel == 20?R.string.daogou_partner_info_auth:R.string.daogou_partner_info_apply);
        }else{
            joinPartnerView.setVisibility(View.GONE);
            joinPartnerView.setText("");
        }
        // For a partner whose own user level is below 20, this hides the user-type badge set
        // above, leaving just the partner label.
        if(TextUtils.equals(showDaogouPartner, "1") && partnerLevel >= 20 && UserSession.getUserLevel(user) < 20){
            userTypeView.setVisibility(View.GONE);
        }
        // This only ever switches the tip to the VIP title. A non-VIP user keeps whatever text the
        // tip already has.
        if(UserSession.isVip(user)){
            ViewBinder.setText(rootView, R.id.user_mine_vip_get_tip, R.string.user_vip_title);
        }
    }
}
