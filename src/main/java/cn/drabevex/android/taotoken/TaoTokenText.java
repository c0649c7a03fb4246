/*
 * Turns a goods item and an optional token into share text. It picks one of four remote config
 * templates and fills it with String.format. The choice rests on two tests: whether the token is
 * non-empty, and whether the coupon value is above zero. Coupon templates take the coupon, name,
 * sale price and final price, while token templates add the token as the last argument.
 */
package cn.drabevex.android.taotoken;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.dalviria.easyandroid.common.AliMamaConfig;

public class TaoTokenText {

    public static String buildShareText(Context context, Goods goods, String taoToken) {
        // Without a context or goods there is nothing to format, so the result is an empty string.
        if(context == null || goods == null) return "";
        if(!TextUtils.isEmpty(taoToken)) {
            if(goods.getCouponValue() > 0) {
                String pageTemplate = AliMamaConfig.getConfig(context, "taotoken_template_info1");
                return String.format(pageTemplate, GoodsDisplayHelper.getCouponText(goods), goods.getGoodsName(), GoodsDisplayHelper.getSalePriceText(goods), GoodsDisplayHelper.getFinalPriceText(goods), taoToken);
            } else {
                String pageTemplate = AliMamaConfig.getConfig(context, "taotoken_template_info2");
                return String.format(pageTemplate, goods.getGoodsName(), GoodsDisplayHelper.getSalePriceText(goods), taoToken);
            }
        } else {
            if(goods.getCouponValue() > 0) {
                String pageTemplate = AliMamaConfig.getConfig(context, "taotoken_template_info3");
                return String.format(pageTemplate, GoodsDisplayHelper.getCouponText(goods), goods.getGoodsName(), GoodsDisplayHelper.getSalePriceText(goods), GoodsDisplayHelper.getFinalPriceText(goods));
            } else {
                // For example, an empty token with coupon value 0 ends here, and only the name and
                // sale price are passed.
                String pageTemplate = AliMamaConfig.getConfig(context, "taotoken_template_info4");
                return String.format(pageTemplate, goods.getGoodsName(), GoodsDisplayHelper.getSalePriceText(goods));
            }
        }
    }
}
