/*
 * Turns a post's BizInfo list into clickable cards and appends them to the given LinearLayout
 * after any views it already holds. Only goods items get a card. Each card shows an image, a title
 * and a description line, with a coupon price when the extra data allows it. A tap runs the item's
 * type action through EasyTypeAction. A null layout returns at once, and a null or empty list adds
 * nothing.
 */
package cn.drabevex.android.circle.biz;

import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayHelper;

import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.common.json.GsonHelper;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.util.umeng.UmengHelper;

import java.util.List;

public class BizInfoRenderer {
    public static void renderBizList(final LinearLayout postBizView, List<BizInfo> bizList) {
        if (postBizView == null) {
            return ;
        }
        // The null check sits in the loop condition, so a null list simply runs zero iterations.
        for (int i = 0; bizList != null && i < bizList.size(); i++) {
            BizInfo item = bizList.get(i);
            if (TextUtils.equals(item.getBizType(), BizInfo.BIZ_TYPE_GOODS)) {
                View bizItemView = LayoutInflater.from(postBizView.getContext()).inflate(R.layout.circle_post_biz_goods_layout, postBizView, false);

                GlideLoader.with(postBizView.getContext())
                        .loadString(item.getBizImg())
                        .into((ImageView) ViewBinder.findView(bizItemView, R.id.circle_post_biz_img));

                ViewBinder.setText(bizItemView, R.id.circle_post_biz_title, "" + item.getBizTitle());

                SpanBuilder descBuilder = new SpanBuilder();
                // The price line needs both keys. For example, salePrice 59.9 and couponValue 10
                // show 49.9. If the coupon is equal to or larger than the sale price, say 30 and
                // 30, the difference is not positive, so the plain sale price 30 is shown instead.
                if (GsonHelper.hasKey(item.getBizExtra(), "salePrice") && GsonHelper.hasKey(item.getBizExtra(), "couponValue")) {
                    double couponedPrice = item.getBizExtra().get("salePrice").getAsDouble() - item.getBizExtra().get("couponValue").getAsDouble();
                    descBuilder.appendSpan("￥", new ForegroundColorSpan(ContextCompat.getColor(postBizView.getContext(), R.color.goods_list_item_coupon_background)))
                            .appendSpans(GoodsDisplayHelper.formatPrice(couponedPrice > 0 ? couponedPrice : item.getBizExtra().get("salePrice").getAsDouble()), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(postBizView.getContext(), R.color.goods_list_item_coupon_background)))
                            .append(postBizView.getContext().getString(R.string.goods_detail_couponed_price))
                            .append("        ");
                }
                // A fixed prompt is always appended, so the description is never empty, even
                // without price data.
                descBuilder.append("立即查看>>");
                ViewBinder.setText(bizItemView, R.id.circle_post_biz_desc, descBuilder);

                // The item is stored on the view under the R.string.app_name tag key so the shared
                // click listener can read it back from the clicked view.
                bizItemView.setTag(R.string.app_name, item);
                bizItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quick repeated taps are dropped so the action does not start twice.
                        if (ClickUtils.isFastClick()) {
                            return ;
                        }
                        BizInfo bizItem = (BizInfo) v.getTag(R.string.app_name);
                        // Only an item with a non-empty action counts. It logs the analytics event
                        // and then runs the action with its type and args.
                        if (bizItem != null && !TextUtils.isEmpty(bizItem.getAction())) {
                            UmengHelper.onEventWithTag(postBizView.getContext(), "CIRCLE_POST_DETAIL_BIZ_CLICK", "CIRCLE_POST_DETAIL_BIZ_CLICK");
                            EasyTypeAction.executeWithParams(
                                    postBizView.getContext(),
                                    "",
                                    bizItem.getType(),
                                    bizItem.getAction(),
                                    bizItem.getArgs());
                        }
                    }
                });
                postBizView.addView(bizItemView);
            }
        }
    }
}
