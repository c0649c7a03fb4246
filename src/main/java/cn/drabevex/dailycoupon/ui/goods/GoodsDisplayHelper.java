/*
 * Builds the display strings and styled tag spans for goods and shop rows: prices trimmed of
 * trailing zeros, large counts shortened for Chinese locales, and rounded tags whose text and
 * color follow the activity type, market type, presale fields or shop type. All members are static
 * and hold no state. Every span builder returns an empty SpanBuilder when its condition fails, so
 * the result can always be appended. The presale helpers share one rule: presale counts only when
 * both deposit and discount fee are positive.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.shop.Shop;

import com.dalviria.easyandroid.common.span.OutlineRoundSpan;
import com.dalviria.easyandroid.common.span.RoundBackgroundSpan;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.util.res.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoodsDisplayHelper {

    /**
     * Formats with two decimals under Locale.CHINA, whose decimal separator is a dot, then strips
     * trailing zeros and a trailing dot: 12.5 gives "12.50" then "12.5", and 3.0 gives "3.00",
     * "3." and finally "3".
     */
    public static String formatPrice(double price) {
        String value = String.format(Locale.CHINA, "%.2f", price);

        // The dot check keeps zeros in the integer part safe, so 100.00 loses only "00" and ends
        // as "100"; output without a dot, such as "NaN", is returned untouched.
        if (value.indexOf(".") > 0) {
            value = value.replaceAll("0+?$", "");//去掉多余的0
            value = value.replaceAll("[.]$", "");//如最后一位是.则去掉
        }

        return value;
    }

    public static String formatCount(Context context, int count) {
        // Counts below 10000 and all non-Chinese locales fall through to the plain integer, so
        // 9999 stays "9999".
        if (count >= 10000){
            // 获取当前配置和业务习惯相关的缩写单位。
            Locale locale = context.getResources().getConfiguration().locale;
            // Before API 21 only the bare language is read, so only "zh" can match there; a tag
            // with a script, such as "zh-Hans-CN", matches none of the four cases and keeps the
            // plain count.
            String language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? locale.toLanguageTag() : locale.getLanguage();
            language = language.replace("_", "-");

            if (TextUtils.equals(language, "zh")) {
                // Reusing formatPrice gives at most two decimals: 12345 becomes 1.2345, then
                // "1.23" plus the unit, and 20000 becomes "2" plus the unit; zh-HK and zh-TW use
                // the traditional unit instead.
                return formatPrice(count / 10000.0) + "万";
            }
            if (TextUtils.equals(language, "zh-CN")) {
                return formatPrice(count / 10000.0) + "万";
            }
            if (TextUtils.equals(language, "zh-HK")) {
                return formatPrice(count / 10000.0) + "萬";
            }
            if (TextUtils.equals(language, "zh-TW")) {
                return formatPrice(count / 10000.0) + "萬";
            }
        }
        return count + "";
    }

    /**
     * Types 2 and 3 draw the description as one outlined tag in the same fixed color that
     * buildActivityTypeSpan fills for that type; type 4 may split it into several tags, and any
     * other type or an empty description yields an empty builder.
     */
    public static SpanBuilder buildActivityDescSpan(Context context, Goods goods) {
        if (goods.getActivityType() == 2 && !TextUtils.isEmpty(goods.getActivityDesc())){
            return new SpanBuilder(
                    goods.getActivityDesc(),
                    new RelativeSizeSpan(0.9f),
                    new OutlineRoundSpan(10, Color.parseColor("#FC353A"))
            ).append(" ");
        }

        if (goods.getActivityType() == 3 && !TextUtils.isEmpty(goods.getActivityDesc())){
            return new SpanBuilder(
                    goods.getActivityDesc(),
                    new RelativeSizeSpan(0.9f),
                    new OutlineRoundSpan(10, Color.parseColor("#D41632"))
            ).append(" ");
        }

        if (goods.getActivityType() == 4 && !TextUtils.isEmpty(goods.getActivityDesc())) {
            String[] activitySplits = null;
            // The space split runs after the pipe split and replaces it, so "A|B C" becomes the
            // two tags "A|B" and "C"; both splits work on the trimmed text.
            if (goods.getActivityDesc().trim().contains("|")) {
                activitySplits = goods.getActivityDesc().trim().split("\\|");
            }
            if (goods.getActivityDesc().trim().contains(" ")) {
                activitySplits = goods.getActivityDesc().trim().split(" ");
            }

            // With neither separator present activitySplits stays null and the whole description
            // becomes the single tag below.
            if (activitySplits != null && activitySplits.length > 0) {
                SpanBuilder spanBuilder = new SpanBuilder();
                for (String activitySplit : activitySplits) {
                    spanBuilder.appendSpans(
                            activitySplit,
                            new RelativeSizeSpan(0.9f),
                            new OutlineRoundSpan(10, ContextCompat.getColor(context, R.color.easy_action_color))
                    ).append(" ");
                }

                return spanBuilder;
            }

            return new SpanBuilder(
                    goods.getActivityDesc(),
                    new RelativeSizeSpan(0.9f),
                    new OutlineRoundSpan(10, ContextCompat.getColor(context, R.color.easy_action_color))
            ).append(" ");
        }


        return new SpanBuilder();
    }

    /**
     * Checks only the type, not the description, drawing a filled label from string resources for
     * types 2 and 3.
     */
    public static SpanBuilder buildActivityTypeSpan(Context context, Goods goods) {
        if (goods.getActivityType() == 2){
            return new SpanBuilder(
                    context.getString(R.string.goods_list_item_activity_type_2),
                    new RelativeSizeSpan(0.9f),
                    new RoundBackgroundSpan(10, Color.parseColor("#FC353A"))
            ).append(" ");
        }

        if (goods.getActivityType() == 3){
            return new SpanBuilder(
                    context.getString(R.string.goods_list_item_activity_type_3),
                    new RelativeSizeSpan(0.9f),
                    new RoundBackgroundSpan(10, Color.parseColor("#D41632"))
            ).append(" ");
        }

        return new SpanBuilder();
    }

    /**
     * Keeps only elements that are Goods, in their original order; nulls and other row objects are
     * dropped.
     */
    public static List<Goods> filterGoodsFromObjects(List<Object> goods) {
        List<Goods> goodsList = new ArrayList<>();
        for (Object item : goods) {
            if (item instanceof Goods) {
                goodsList.add(((Goods) item));
            }
        }

        return goodsList;
    }

    public static List<Object> wrapGoodsAsObjects(List<Goods> goods) {
        List<Object> goodsList = new ArrayList<>();
        for (Object item : goods) {
            if (item instanceof Goods) {
                goodsList.add(((Goods) item));
            }
        }

        return goodsList;
    }

    /**
     * goods must not be null here, unlike in getFinalPriceText and getSalePriceText.
     */
    public static String getCouponText(Goods goods) {
        return formatPrice(goods.getCouponValue());
    }

    public static String getFinalPriceText(Goods goods) {
        if (goods != null) {
            // Negative sale or coupon values count as zero: a sale of 39.9 with a coupon of 10
            // gives 29.9.
            double finalPrice = (goods.getSalePrice() > 0 ? goods.getSalePrice() : 0) - (goods.getCouponValue() > 0 ? goods.getCouponValue() : 0);
            // When the coupon is at least the sale price, the sale price is shown instead, e.g. a
            // sale of 5 with a coupon of 8 shows "5"; the negated comparison also catches NaN.
            if (!(finalPrice > 0)) {
                finalPrice = goods.getSalePrice();
            }

            // For presale goods the discount fee is subtracted too and the result floored at zero:
            // 29.9 minus a fee of 5 gives "24.9".
            if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
                finalPrice = finalPrice - (goods.getPresale_discount_fee() > 0 ? goods.getPresale_discount_fee() : 0);
                return formatPrice(finalPrice > 0 ? finalPrice : 0);
            }

            return formatPrice(finalPrice);
        }

        return "";
    }

    public static String getStateTips(Context context, Goods goods) {
        if (goods != null && goods.getState() == 0) {
            return context.getString(R.string.goods_list_item_state_tips_2);
        }

        return "";
    }

    public static SpanBuilder buildMarketTypeSpan(Context context, Goods goods) {
        // The color resource is looked up by name: "goods_detail_type_1" when the type equals the
        // one fixed market name in the code, "goods_detail_type_0" otherwise; buildShopTypeSpan
        // applies the same rule to shops.
        if (!TextUtils.isEmpty(goods.getItemMarketType())) {
            return new SpanBuilder(
                    goods.getItemMarketType(),
                    new RelativeSizeSpan(0.9f),
                    new RoundBackgroundSpan(10, ContextCompat.getColor(context, ResourceUtils.getColorId(context, "goods_detail_type_" + (TextUtils.equals(goods.getItemMarketType(), "天猫") ? "1" : "0"))))
            ).append(" ");
        }

        return new SpanBuilder();
    }

    /**
     * Draws an outlined tag with the discount label and formatted fee, plus a second tag in the
     * same style when ysyl_tlj_face is positive.
     */
    public static SpanBuilder buildPresaleDiscountSpan(Context context, Goods goods) {
        if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0){
            SpanBuilder priceSpan = new SpanBuilder(context.getString(R.string.goods_list_item_presale_discount) + GoodsDisplayHelper.formatPrice(goods.getPresale_discount_fee()), new RelativeSizeSpan(0.9f), new OutlineRoundSpan(10, Color.parseColor("#F63DFF"))).append(" ");
            if (goods.getYsyl_tlj_face() > 0) {
                return priceSpan.appendSpans(context.getString(R.string.goods_list_item_presale_ysyl) + GoodsDisplayHelper.formatPrice(goods.getYsyl_tlj_face()), new RelativeSizeSpan(0.9f), new OutlineRoundSpan(10, Color.parseColor("#F63DFF"))).append(" ");
            }

            return priceSpan;
        }

        return new SpanBuilder();
    }

    public static SpanBuilder buildPresaleTagSpan(Context context, Goods goods) {
        if (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0){
            return new SpanBuilder(
                    context.getString(R.string.goods_list_item_presale),
                    new RelativeSizeSpan(0.9f),
                    new RoundBackgroundSpan(10, Color.parseColor("#F63DFF"))
            ).append(" ");
        }

        return new SpanBuilder();
    }

    public static String getDepositText(Goods goods) {
        return formatPrice(goods.getPresale_deposit());
    }

    public static String getPresaleDiscountText(Goods goods) {
        return formatPrice(goods.getPresale_discount_fee());
    }

    /**
     * Presale takes precedence over a coupon, and a null goods falls back to the plain sale price
     * label.
     */
    public static String getPriceLabel(Context context, Goods goods) {
        if (goods != null && goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) {
            return context.getString(R.string.goods_detail_presale_price);
        } else if (goods != null && goods.getCouponValue() > 0) {
            return context.getString(R.string.goods_detail_couponed_price);
        } else {
            return context.getString(R.string.goods_detail_sale_price);
        }
    }

    public static String getSalePriceText(Goods goods) {
        if (goods != null) {
            // A sale price of zero or below shows "0".
            return formatPrice(goods.getSalePrice() > 0 ? goods.getSalePrice() : 0);
        }

        return "";
    }
    public static SpanBuilder buildShopTypeSpan(Context context, Shop shop) {
        if (!TextUtils.isEmpty(shop.getShopType())) {
            return new SpanBuilder(
                    shop.getShopType(),
                    new RelativeSizeSpan(0.9f),
                    new RoundBackgroundSpan(10, ContextCompat.getColor(context, ResourceUtils.getColorId(context, "goods_detail_type_" + (TextUtils.equals(shop.getShopType(), "天猫") ? "1" : "0"))))
            ).append(" ");
        }

        return new SpanBuilder();
    }
}
