/*
 * Binds Specials to one-line text items in a looping headline ticker. On tap it logs an event and
 * runs the special's typed action.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

public class SpecialBannerToutiaoAdapter extends CommonLoopAdapter<Special>  {
    public SpecialBannerToutiaoAdapter(EasyActivity context) {
        super(context, R.layout.easy_banner_toutiao_item);
    }

    @Override
    public void convert(ViewHolder holder, final Special special, int position) {
        if (special != null) {
            // Shows the subtitle, and falls back to the special name when the subtitle is null or
            // empty.
            holder.setText(R.id.easy_banner_toutiao_item_text, TextUtils.isEmpty(special.getSubtitle()) ? special.getSpecialName() : special.getSubtitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 日志
                    UmengHelper.onEventWithTag(activity, "HOME_HEAD_TOUTIAO_ITEM_CLICK", "" + special.getSpecialName());
                    // Each field is stringified with "", so a null value reaches executeWithParams
                    // as the text "null".
                    EasyTypeAction.executeWithParams(activity, "" + special.getSpecialName(), "" + special.getType(), "" + special.getAction(), "" + special.getArgs());
                }
            });
        }
    }
}
