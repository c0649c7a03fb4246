/*
 * Binds Specials to label cards with a title, a subtitle, a rounded badge built from the
 * description, and a center-cropped image from the first image URL. On tap it logs an event and
 * runs the special's typed action. The badge color comes from a themeColor key in args when
 * present, read through parseThemeColor.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.SimpleArrayMap;

import cn.drabevex.android.R;

import com.bumptech.glide.request.RequestOptions;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.common.span.RoundBackgroundSpan;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.text.HtmlUtils;
import com.dalviria.easyandroid.text.SpanBuilder;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class SpecialLabelAdapter extends CommonAdapter<Special>  {
    public SpecialLabelAdapter(EasyActivity context) {
        super(context, R.layout.goods_list_label_item);
    }

    /**
     * Catches RuntimeException broadly, so a value of the wrong type (ClassCastException) lands on
     * the fallback just as an unparseable string does.
     */
    private static int parseThemeColor(Object value) {
        try {
            return Color.parseColor((String) value);
        } catch (RuntimeException e) {
            return Color.parseColor("#FC353A");
        }
    }

    @Override
    public void convert(ViewHolder holder, final Special special, int position) {
        if (special != null) {
            // A null or empty title or subtitle is shown as empty text.
            holder.setText(R.id.goods_list_label_item_title, TextUtils.isEmpty(special.getSpecialName()) ? "" : special.getSpecialName());
            holder.setText(R.id.goods_list_label_item_sub_title, TextUtils.isEmpty(special.getSubtitle()) ? "" : special.getSubtitle());

            // A themeColor in args such as "themeColor=#FF8800" tints the description badge; a
            // value Color.parseColor cannot read falls back to the default red.
            if (!TextUtils.isEmpty(special.getArgs()) && special.getArgs().contains("themeColor=#")) {
                // The contains check only looks for "themeColor=#"; the parsed map then supplies
                // the actual value.
                SimpleArrayMap params = ActionParamParser.parseParams(special.getArgs());
                // An empty description shows the badge text "GO>", and any other description is
                // rendered from HTML. The badge is drawn at 0.9 of the text size on a rounded
                // background of radius 15, followed by a plain space.
                holder.setText(R.id.goods_list_label_item_desc, new SpanBuilder(TextUtils.isEmpty(special.getDescription()) ? "GO>" : HtmlUtils.fromHtml(activity, special.getDescription()),
                                    new RelativeSizeSpan(0.9f), new RoundBackgroundSpan(15, parseThemeColor(params.get("themeColor")))).append(" "));
            } else {
                // Without a themeColor the badge uses the same spans in the default red.
                holder.setText(R.id.goods_list_label_item_desc, new SpanBuilder(TextUtils.isEmpty(special.getDescription()) ? "GO>" : HtmlUtils.fromHtml(activity, special.getDescription()),
                    new RelativeSizeSpan(0.9f), new RoundBackgroundSpan(15, Color.parseColor("#FC353A"))).append(" "));
            }

            // Only the first URL is loaded; with no images the image view is left untouched.
            if (special.getImg() != null && special.getImg().size() > 0) {
                GlideLoader.with(activity)
                        .loadString(special.getImg().get(0))
                        .setPlaceholder(R.drawable.image_default)
                        .applyOptions(RequestOptions.centerCropTransform())
                        .into((ImageView) holder.getView(R.id.goods_list_label_item_img));
            }

            // The listener sits on the goods_list_label_item view rather than on the holder's root
            // view.
            holder.setOnClickListener(R.id.goods_list_label_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (special != null) {
                        // 日志
                        UmengHelper.onEventWithTag(activity, "HOME_HEAD_LABLE_ITEM_CLICK", "" + special.getSpecialName());
                        EasyTypeAction.executeWithParams(activity, "" + special.getSpecialName(), "" + special.getType(), "" + special.getAction(), "" + special.getArgs());
                    }
                }
            });
        }
    }
}
