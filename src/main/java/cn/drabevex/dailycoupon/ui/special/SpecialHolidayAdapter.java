/*
 * Binds Specials to image tiles whose padding and shape come from key-value args parsed with
 * ActionParamParser. On tap it logs an event and runs the special's typed action. The tile root
 * must be a SquareRelativeLayout. Its ratio is set either from widthWeight and heightWeight in
 * args or, when both are absent, from the loaded image's own size once Glide delivers it.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import cn.drabevex.android.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.common.ActionParamParser;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.squareview.SquareRelativeLayout;

public class SpecialHolidayAdapter extends CommonAdapter<Special>  {
    public SpecialHolidayAdapter(EasyActivity context) {
        super(context, R.layout.goods_list_holiday_item);
    }

    @Override
    public void convert(final ViewHolder holder, final Special special, int position) {
        if (special != null) {
            final SimpleArrayMap params = ActionParamParser.parseParams(special.getArgs());

            // itemPadding is read in dp and applied in pixels to all four sides, so itemPadding 8
            // gives 8dp on each edge. The value must be an integer string, or Integer.parseInt
            // throws.
            if (params != null && params.containsKey("itemPadding")) {
                int padding = DimensionUtils.dpToPx(activity, Integer.parseInt((String) params.get("itemPadding")));
                holder.itemView.setPadding(padding, padding, padding, padding);
            }
            // A fixed ratio applies only when both weights are present; widthWeight 3 and
            // heightWeight 1 give a 3:1 tile.
            if (params != null && params.containsKey("widthWeight") && params.containsKey("heightWeight")) {
                int widthWeight = Integer.parseInt((String) params.get("widthWeight"));
                int heightWeight = Integer.parseInt((String) params.get("heightWeight"));
                ((SquareRelativeLayout) holder.itemView).setRatio(widthWeight, heightWeight);
            }

            ImageView imageView = holder.getView(R.id.goods_list_holiday_item_img);
            GlideLoader.with(activity)
                    .loadString(special.getBanner())
                    .setPlaceholder(R.drawable.banner_default)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide's normal failure handling run.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // 未指定宽高比例时按图片实际尺寸设置
                            if (params != null && !params.containsKey("widthWeight") && !params.containsKey("heightWeight")) {
                                ((SquareRelativeLayout) holder.itemView).setRatio(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            }
                            // Returning false lets Glide still put the drawable into the image
                            // view.
                            return false;
                        }
                    }).into(imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 日志
                    UmengHelper.onEventWithTag(activity, "HOME_HEAD_HOLIDAY_ITEM_CLICK", "" + special.getSpecialName());
                    EasyTypeAction.executeWithParams(activity, "" + special.getSpecialName(), "" + special.getType(), "" + special.getAction(), "" + special.getArgs());
                }
            });
        }
    }
}
