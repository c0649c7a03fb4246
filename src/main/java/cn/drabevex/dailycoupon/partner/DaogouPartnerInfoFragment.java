/*
 * Shows the partner's commission figures and a set of rows that open partner web pages or other
 * activities. onViewCreated binds five figure views and registers this fragment as click listener
 * for nine rows. onResume then asks DaogouPartnerInfoLoader for fresh data on each resume and, on
 * the main thread, fills the figures or zeroes them. A successful load at level 20 may also prompt
 * the user to link an account, and every successful load subscribes to the "partner" push topic.
 * After every load the parent fragment's onResume is called again.
 */
package cn.drabevex.dailycoupon.partner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushTopicApi;
import cn.drabevex.android.user.UserSession;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.response.ValueResult;

import io.reactivex.rxjava3.functions.Consumer;

public class DaogouPartnerInfoFragment extends EasyFragment implements View.OnClickListener {

    /**
     * Bound in onViewCreated, which the fragment lifecycle runs before onResume, so these are set
     * by the time the load callback writes to them.
     */
    private TextView todayPreCommissionView;
    private TextView curMonthPreCommissionView;
    private TextView lastMonthPreCommissionView;
    private TextView lastMonthPreSettlementView;
    private TextView redMoneyView;

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any page opens.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Nothing opens without a logged-in user.
        if(UserSession.getUser(activity) == null) {
            return;
        }
        // The checks are independent ifs; since each row has its own id, at most one branch runs
        // per tap.
        if(v.getId() == R.id.daogou_partner_info_withdraw) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_withdraw), "url", EasyHttp.getUrl(activity, "/daogou/partnerWithdraw").toString());
        }
        // Five figure rows open the same "/daogou/partner" page under the partner title; only the
        // withdraw, order, fans and invite rows lead elsewhere.
        if(v.getId() == R.id.daogou_partner_info_today_pre_commission_layout) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if(v.getId() == R.id.daogou_partner_info_cur_month_pre_commission_layout) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if(v.getId() == R.id.daogou_partner_info_last_month_pre_commission_layout) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if(v.getId() == R.id.daogou_partner_info_last_month_pre_settlement_layout) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if(v.getId() == R.id.daogou_partner_info_money_layout) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if(v.getId() == R.id.daogou_partner_info_order_layout) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_order), "url", EasyHttp.getUrl(activity, "/daogou/partnerOrderList").toString());
        }
        if(v.getId() == R.id.daogou_partner_info_fans_layout) {
            EasyTypeAction.execute(activity, getString(R.string.daogou_partner_info_fans), "url", EasyHttp.getUrl(activity, "/daogou/partnerFansList").toString());
        }
        if(v.getId() == R.id.daogou_partner_info_invite_layout) {
            // The target is given as a class name string, which has to stay in step with
            // DaogouPartnerInviteActivity's package and name if either is renamed.
            EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.dailycoupon.partner.DaogouPartnerInviteActivity", "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daogou_partner_info_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the figures when the user returns from a withdraw or
        // detail page; isAdded skips the request once the fragment is detached.
        if(isAdded()) {
            DaogouPartnerInfoLoader.load(activity, new Consumer<ValueResult<DaogouPartner>>() {
                @Override
                public void accept(ValueResult<DaogouPartner> result) throws Throwable {
                    // Figures show only when the load succeeded with data and the partner level is
                    // at least 20; a non-partner arrives from the loader as code -1 and falls to
                    // the zero branch.
                    if(result.code == 0 && result.value != null && PartnerHelper.getPartnerLevel(activity) >= 20) {
                        // Doubles are concatenated as they are, so 8.0 shows as "￥8.0" and 12.35
                        // as "￥12.35".
                        todayPreCommissionView.setText("￥" + result.value.getTodayPreCommission());
                        curMonthPreCommissionView.setText("￥" + result.value.getCurMonthPreCommission());
                        lastMonthPreCommissionView.setText("￥" + result.value.getLastMonthPreCommission());
                        lastMonthPreSettlementView.setText("￥" + result.value.getLastMonthPreSettlement());
                        // The red-money balance comes from the locally loaded user, with 0.0 when
                        // none is loaded.
                        redMoneyView.setText("￥" + (UserSession.loadUser(activity, false) != null? UserSession.loadUser(activity, false).getRedMoney(): 0.0));

                        // The flag defaults to 1 when unset, so at level 20 the prompt appears on
                        // each successful resume unless that key holds another value.
                        if(PartnerHelper.getPartnerLevel(activity) == 20 && SpUtils.getInt(activity, "show_daogou_partner_relation_apply_dialog", 1) == 1) {
                            // Closing open alert dialogs first keeps repeated resumes from
                            // stacking prompts.
                            EasyAlertDialogFragment.dismissAll(activity);
                            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice)
                                    .content(R.string.daogou_partner_relation_dialog_message)
                                    .positiveButton(R.string.daogou_partner_relation_dialog_ok, new EasyAlertDialogFragment.ItemSelectListener() {
                                        @Override
                                        public void onItemSelected(EasyAlertDialogFragment dialog, int position) {
                                            EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "");
                                        }
                                    })
                                    .negativeButton(R.string.daogou_partner_relation_dialog_cancel, null)
                                    .show(activity);
                        }

                        // The callback argument is null, so the outcome of the subscription is not
                        // observed here.
                        PushTopicApi.subscribeTopic(activity, "partner", null);

                    } else {
                        // Any failure, non-partner result or level below 20 resets the figures to
                        // zero.
                        todayPreCommissionView.setText("￥0");
                        curMonthPreCommissionView.setText("￥0");
                        lastMonthPreCommissionView.setText("0");
                        lastMonthPreSettlementView.setText("0");
                        redMoneyView.setText("￥0");
                    }

                    // The parent's onResume is called directly once the load is done, when the
                    // loader has already written or cleared the cached partner keys, so the parent
                    // can read current values.
                    if(getParentFragment() != null) {
                        getParentFragment().onResume();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        todayPreCommissionView = ViewBinder.findView(view, R.id.daogou_partner_info_today_pre_commission);
        curMonthPreCommissionView = ViewBinder.findView(view, R.id.daogou_partner_info_cur_month_pre_commission);
        lastMonthPreCommissionView = ViewBinder.findView(view, R.id.daogou_partner_info_last_month_pre_commission);
        lastMonthPreSettlementView = ViewBinder.findView(view, R.id.daogou_partner_info_last_month_pre_settlement);
        redMoneyView = ViewBinder.findView(view, R.id.daogou_partner_info_red_money);

        // Every row routes to onClick, which tells them apart by view id.
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_withdraw, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_today_pre_commission_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_cur_month_pre_commission_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_commission_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_settlement_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_money_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_order_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_fans_layout, this);
        ViewBinder.setOnClickListener(view, R.id.daogou_partner_info_invite_layout, this);
    }
}
