/*
 * Binds Goods rows into a list that also carries native ads, filling each row's image, tagged
 * title, promotion line, shop, sales count, commission, coupon and price fields, plus an optional
 * rank badge. The layout is fixed by the constructor, while setClickMode and setRankingLimit store
 * state that is read by rows bound afterwards and by their taps. GoodsDisplayHelper supplies the
 * spans and texts, PartnerHelper the rebate figures, and a tap either opens the goods link through
 * AliMamaGoodsUtils or starts the detail screen.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlusNativeAdapter;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaGoodsUtils;
import cn.drabevex.android.user.UserSession;
import cn.drabevex.dailycoupon.partner.PartnerHelper;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * 商品列表适配器（带原生广告）
 */
public class GoodsListAdAdapter extends AdPlusNativeAdapter<Goods> {
    /**
     * Only the value 1 sends taps to the coupon link; 0, the default, and every other value open
     * the detail screen.
     */
    protected int clickMode = 0;//是否是直接的领券链接点击
    /**
     * Rows whose one-based index after the headers is at most this value show a rank number; the
     * default 0 shows none.
     */
    protected int rankingLimit = 0;//显示排名的条数

    /**
     * Style "1" picks the grid layout; any other value, null included, picks the single-column
     * layout, since TextUtils.equals accepts null.
     */
    public GoodsListAdAdapter(EasyActivity activity, String style) {
        this(activity, TextUtils.equals(style, "1") ? R.layout.goods_list_item_grid : R.layout.goods_list_item);
    }

    public GoodsListAdAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    public void setRankingLimit(int rankingLimit) {
        this.rankingLimit = rankingLimit;
    }

    /**
     * Every field is given a value on each branch so that no view keeps text or visibility from an
     * item bound earlier into the same holder; a null goods leaves the row untouched.
     */
    @Override
    public void bindItem(ViewHolder holder, final Goods goods, int position) {
        if (goods != null) {
            // Only the first image is loaded; a null or empty list sets the default drawable
            // directly without a load.
            if(goods.getImg() != null && goods.getImg().size() > 0) {
                GlideLoader.with(activity).loadString(goods.getImg().get(0)).setPlaceholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.goods_list_item_logo));
            } else {
                ((ImageView) holder.getView(R.id.goods_list_item_logo)).setImageResource(R.drawable.image_default);
            }
            // An empty state tip hides the badge over the image.
            holder.setVisible(R.id.goods_list_item_logo_tips, !TextUtils.isEmpty(GoodsDisplayHelper.getStateTips(activity, goods)));
            holder.setText(R.id.goods_list_item_logo_tips, GoodsDisplayHelper.getStateTips(activity, goods));
            // The title is assembled in order: market type tag, presale tag, activity tag, then
            // the plain goods name, each appended after the previous.
            holder.setText(R.id.goods_list_item_goodsname, GoodsDisplayHelper.buildMarketTypeSpan(activity, goods));
            holder.appendText(R.id.goods_list_item_goodsname, GoodsDisplayHelper.buildPresaleTagSpan(activity, goods));
            holder.appendText(R.id.goods_list_item_goodsname, GoodsDisplayHelper.buildActivityTypeSpan(activity, goods));
            holder.appendText(R.id.goods_list_item_goodsname, goods.getGoodsName());

            // The promotion line shows when both presale deposit and discount fee are positive, or
            // when an activity type is set and has a description; its text is the presale span
            // followed by the activity span.
            holder.setVisible(R.id.goods_list_item_activity_desc, (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) || (goods.getActivityType() > 0 && !TextUtils.isEmpty(goods.getActivityDesc())));
            holder.setText(R.id.goods_list_item_activity_desc, GoodsDisplayHelper.buildPresaleDiscountSpan(activity, goods));
            holder.appendText(R.id.goods_list_item_activity_desc, GoodsDisplayHelper.buildActivityDescSpan(activity, goods));

            holder.setText(R.id.goods_list_item_shopname, TextUtils.isEmpty(goods.getShopName())? "" : goods.getShopName());
            // INVISIBLE rather than GONE keeps the shop name's space in the layout when no shop is
            // known.
            holder.setVisibility(R.id.goods_list_item_shopname, TextUtils.isEmpty(goods.getShopName())? View.INVISIBLE : View.VISIBLE);
            holder.setAlpha(R.id.goods_list_item_shopname, 0.6f);
            holder.setText(R.id.goods_list_item_saleqty_info, String.format(activity.getString(R.string.goods_list_item_tips_sale_qty_info), "" + GoodsDisplayHelper.formatCount(activity, goods.getSaleQty())));
            holder.setVisibility(R.id.goods_list_item_video_play, URLUtil.isNetworkUrl(goods.getVideoUrl())? View.VISIBLE : View.GONE);

            // Commission text has three outcomes: the goods rebate string when it is non-empty,
            // otherwise an estimate for a logged-in user, otherwise a blank line that still holds
            // its space.
            String commissionStr = PartnerHelper.calcGoodsRebate(activity, goods);
            if(!TextUtils.isEmpty(commissionStr)) {
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission), commissionStr));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            } else if(UserSession.loadUser(activity, false) != null) {
                // The estimate parses the final price text as a double, so that text must be a
                // plain decimal such as 19.9, otherwise parseDouble throws NumberFormatException.
                holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission_update), PartnerHelper.calcPartnerRebate(activity, Double.parseDouble(GoodsDisplayHelper.getFinalPriceText(goods)), goods.getFanLiPercent())));
                holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
            } else {
                holder.setText(R.id.goods_list_item_commission_info, "");
                holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
            }

            // Both branches draw the coupon-adjusted price with a coloured yuan sign and digits at
            // 1.5 times size; only with a coupon is the struck-through original price filled in.
            if(goods.getCouponValue() > 0) {
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
                holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsDisplayHelper.getCouponText(goods)));
                holder.setText(R.id.goods_list_item_couponed_price, new SpanBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                        .appendSpans(GoodsDisplayHelper.getFinalPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView salePriceView = holder.getView(R.id.goods_list_item_sale_price);
                // The chosen layout may have no sale price view, so it is checked before use.
                if(salePriceView != null) {
                    salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    salePriceView.setText("￥" + GoodsDisplayHelper.getSalePriceText(goods));
                }
            } else {
                holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
                holder.setText(R.id.goods_list_item_coupon_info, "");
                holder.setText(R.id.goods_list_item_couponed_price, new SpanBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                        .appendSpans(GoodsDisplayHelper.getFinalPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                TextView salePriceView = holder.getView(R.id.goods_list_item_sale_price);
                if(salePriceView != null) {
                    salePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // Cleared rather than hidden, so the view keeps its strike flag but shows no
                    // original price for an item without a coupon.
                    salePriceView.setText("");
                }
            }

            // Rank is the one-based index after header rows: with one header, position 3 gives 3 -
            // 1 + 1 = 3, shown only if rankingLimit is 3 or more.
            if(position - getHeadersCount() + 1 <= this.rankingLimit) {
                holder.setVisibility(R.id.goods_list_item_ranking_num, View.VISIBLE);
                holder.setText(R.id.goods_list_item_ranking_num, (position - getHeadersCount() + 1) + "");
            } else {
                holder.setVisibility(R.id.goods_list_item_ranking_num, View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtils reports as too fast are ignored.
                    if (ClickUtils.isFastClick())
                        return;
                    // The coupon link is used only in mode 1 and when it is a non-empty http or
                    // https address; every other case falls back to the detail screen.
                    if (clickMode == 1 && !TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                        UmengHelper.onEventWithTag(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                        AliMamaGoodsUtils.openGoodsUrl(activity, goods);
                    } else {
                        UmengHelper.onEventWithTag(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                        // The detail screen is started by its class name, with the item id passed
                        // as an itemId parameter.
                        EasyTypeAction.executeWithParams(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + goods.getItemId());
                    }
                }
            });
        }
    }

}
