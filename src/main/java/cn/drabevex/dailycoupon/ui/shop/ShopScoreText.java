/*
 * Builds one shop score row as a span: a label, the raw score and a badge whose text and colors
 * follow the sign of the matching percent.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.content.Context;
import android.graphics.Color;
import android.text.style.RelativeSizeSpan;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.common.span.RoundBackgroundSpan;
import com.dalviria.easyandroid.text.SpanBuilder;

public class ShopScoreText {
    public static SpanBuilder buildScoreText(Context context, Shop shop, int scoreIndex) {
        // 渲染店铺动态评分文本和百分比徽章。

        if (scoreIndex > 3 || scoreIndex < 1) {
            // An index outside 1 to 3 falls back to 1, so 5 renders the dsr row.
            scoreIndex = 1;
        }
        SpanBuilder span = new SpanBuilder();
        double percent = 0;

        // Indices 1, 2 and 3 pick the dsr, service and ship fields; Double.toString prints a score
        // of 4.8 as "4.8".
        if (scoreIndex == 1) {
            percent = shop.getDsrPercent();
            span.append(context.getString(R.string.goods_detail_shop_dsr)).append(" ").append(Double.toString(shop.getDsrScore())).append(" ");
        }

        if (scoreIndex == 2) {
            percent = shop.getServicePercent();
            span.append(context.getString(R.string.goods_detail_shop_service)).append(" ").append(Double.toString(shop.getServiceScore())).append(" ");
        }

        if (scoreIndex == 3) {
            percent = shop.getShipPercent();
            span.append(context.getString(R.string.goods_detail_shop_ship)).append(" ").append(Double.toString(shop.getShipScore())).append(" ");
        }

        // A positive percent gets the high badge, exactly zero the medium one, and a negative
        // value the low one, which shares the medium colors; a NaN percent matches none and gets
        // no badge.
        if (percent > 0) {
            span.appendSpans(
                    context.getString(R.string.goods_detail_shop_percent_high),
                    new RelativeSizeSpan(0.8f),
                    new RoundBackgroundSpan(12, Color.parseColor("#1DFF0000"), Color.parseColor("#8DFF0000"))
            );
        }

        if (percent == 0) {
            span.appendSpans(
                    context.getString(R.string.goods_detail_shop_percent_medium),
                    new RelativeSizeSpan(0.8f),
                    new RoundBackgroundSpan(12, Color.parseColor("#1D000000"), Color.parseColor("#8D000000"))
            );
        }

        if (percent < 0) {
            span.appendSpans(
                    context.getString(R.string.goods_detail_shop_percent_low),
                    new RelativeSizeSpan(0.8f),
                    new RoundBackgroundSpan(12, Color.parseColor("#1D000000"), Color.parseColor("#8D000000"))
            );
        }

        return span;
    }
}
