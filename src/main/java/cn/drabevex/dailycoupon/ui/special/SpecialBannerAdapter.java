/*
 * Binds each Special in a looping banner to an image slide loaded from its banner URL, with a
 * default drawable shown until the image arrives. A tap becomes a logged event followed by the
 * special's typed action.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

public class SpecialBannerAdapter extends CommonLoopAdapter<Special>  {
    public SpecialBannerAdapter(EasyActivity context) {
        super(context, R.layout.easy_banner_item);
    }

    @Override
    public void convert(ViewHolder holder, final Special special, int position) {
        if (special != null) {
            ImageView bannerImg = holder.getView(R.id.easy_banner_item_img);
            GlideLoader.with(activity)
                    .loadString(special.getBanner())
                    .setPlaceholder(R.drawable.banner_default)
                    .into(bannerImg);

            // A fresh listener is set on every bind, so a recycled slide always acts on the
            // Special it now shows.
            bannerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止重复点击
                    if (ClickUtils.isFastClick()) return;
                    // A tap is ignored unless both type and action are non-empty; args is not
                    // checked.
                    if (special == null || TextUtils.isEmpty(special.getType()) || TextUtils.isEmpty(special.getAction())) {
                        return;
                    }
                    // 日志
                    UmengHelper.onEventWithTag(activity, "HOME_HEAD_BANNER_ITEM_CLICK", "" + special.getSpecialName());
                    // Concatenating with "" passes a null name or args as the text "null" rather
                    // than as null.
                    EasyTypeAction.executeWithParams(activity, "" + special.getSpecialName(), "" + special.getType(), "" + special.getAction(), "" + special.getArgs());
                }
            });
        }
    }
}
