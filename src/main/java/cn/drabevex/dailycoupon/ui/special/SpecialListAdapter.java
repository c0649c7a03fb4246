/*
 * Binds each Special to a goods_special_list_item row: its banner loads through Glide with a
 * placeholder and its name fills the text view. A click records an analytics event tagged with the
 * name, then passes the name, type, action and args to EasyTypeAction. Paging and header/footer
 * handling come from CommonHeaderFooterAdapter.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class SpecialListAdapter extends CommonHeaderFooterAdapter<Special> {

    public SpecialListAdapter(EasyActivity context) {
        super(context, R.layout.goods_special_list_item);
    }

    @Override
    public void convert(ViewHolder viewHolder, Special special, int i) {
        // A null item leaves the row without an image, text or click listener set here.
        if(special != null) {
            GlideLoader.with(activity).loadString(special.getBanner()).setPlaceholder(R.drawable.banner_default)
                    .into((ImageView) viewHolder.getView(R.id.goods_special_list_item_logo));
            viewHolder.setText(R.id.goods_special_list_item_name,""+special.getSpecialName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are ignored, so one tap logs one event and runs the action
                    // once.
                    if (ClickUtils.isFastClick()) return;
                    UmengHelper.onEventWithTag(activity, "SPECIAL_LIST_ITEM_CLICK", ""+special.getSpecialName());
                    // Each field is converted with "" + , so a null type, action or args reaches
                    // EasyTypeAction as the text "null".
                    EasyTypeAction.executeWithParams(activity, ""+special.getSpecialName(), ""+special.getType(), ""+special.getAction(), ""+special.getArgs());
                }
            });
        }
    }
}
