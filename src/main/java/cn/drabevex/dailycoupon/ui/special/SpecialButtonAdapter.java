/*
 * Binds Specials to grid buttons that show the special name and an icon from the first image URL.
 * On tap it logs an event and runs the special's typed action.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class SpecialButtonAdapter extends CommonAdapter<Special>  {
    public SpecialButtonAdapter(EasyActivity context) {
        super(context, R.layout.goods_list_button_item);
    }

    @Override
    public void convert(ViewHolder holder, final Special special, int position) {
        if (special != null) {
            holder.setText(R.id.goods_list_button_item_text, special.getSpecialName());
            // Only the first URL becomes the icon; a null or empty list skips the load entirely.
            if (special.getImg() != null && special.getImg().size() > 0) {
                GlideLoader.with(activity)
                        .loadString(special.getImg().get(0))
                        .into((ImageView) holder.getView(R.id.goods_list_button_item_logo));
            }
            // The click reads the Special captured for this bind, so a recycled holder dispatches
            // for the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 日志
                    UmengHelper.onEventWithTag(activity, "HOME_HEAD_BUTTON_ITEM_CLICK", "" + special.getSpecialName());
                    EasyTypeAction.executeWithParams(activity, "" + special.getSpecialName(), "" + special.getType(), "" + special.getAction(), "" + special.getArgs());
                }
            });
        }
    }
}
