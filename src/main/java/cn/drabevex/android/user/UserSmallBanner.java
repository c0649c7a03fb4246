/*
 * Shows a single promotional banner, described by four preference strings, inside a container of
 * an EasyActivity. The container is filled only once: the method returns when the container is
 * missing or already has children, and also when the image, type or action is empty. The banner
 * sits in an EasyBannerLayout with a 9:2 ratio and a looping adapter that loads the image with
 * Glide and, on a tap that is not a fast repeat, logs an analytics event and runs the stored
 * action through EasyTypeAction.
 */
package cn.drabevex.android.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.common.ClickUtils;
import com.dalviria.easyandroid.common.SpUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.banner.EasyBanner;
import com.dalviria.easyandroid.view.banner.EasyBannerLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserSmallBanner {

    public static void showSmallBanner(EasyActivity activity, int containerId) {
        ViewGroup viewGroup = ViewBinder.findView(activity, containerId);
        // Repeat calls leave an already populated container untouched.
        if (viewGroup == null || viewGroup.getChildCount() > 0) {
            return;
        }
        String bannerImage = SpUtils.getString2(activity, "user_small_banner_banner", "");
        String bannerType = SpUtils.getString2(activity, "user_small_banner_type", "");
        String bannerAction = SpUtils.getString2(activity, "user_small_banner_action", "");
        String bannerArgs = SpUtils.getString2(activity, "user_small_banner_args", "");
        // args may be empty; only the image, type and action are required.
        if (TextUtils.isEmpty(bannerImage) || TextUtils.isEmpty(bannerType) || TextUtils.isEmpty(bannerAction)) {
            return;
        }

        EasyBannerLayout bannerLayout = new EasyBannerLayout(activity);
        bannerLayout.setRatio(9, 2);
        bannerLayout.setEasyBannerAdapter(new CommonLoopAdapter<EasyBanner>(activity, R.layout.easy_banner_item) {
            @Override
            public void convert(ViewHolder holder, EasyBanner item, int position) {
                if (item != null) {
                    ImageView imageView = holder.getView(R.id.easy_banner_item_img);
                    GlideLoader.with(activity).loadString(item.getBanner())
                            .setPlaceholder(R.drawable.banner_default).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isFastClick drops rapid repeat taps so the action is not started
                            // twice.
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            if (item != null && !TextUtils.isEmpty(item.getType()) && !TextUtils.isEmpty(item.getAction())) {
                                UmengHelper.onEventWithTag(activity, "USER_SMALL_BANNER_ITEM_CLICK", item.getAction() + "");
                                // args goes through "" +, so a null args is passed on as "null".
                                EasyTypeAction.executeWithParams(activity, "", item.getType() + "", item.getAction() + "", item.getArgs() + "");
                            }
                        }
                    });
                }
            }
        });
        EasyBanner smallBanner = new EasyBanner();
        smallBanner.setBanner(bannerImage);
        smallBanner.setType(bannerType);
        smallBanner.setAction(bannerAction);
        smallBanner.setArgs(bannerArgs);
        List<EasyBanner> items = new ArrayList<>();
        items.add(smallBanner);
        bannerLayout.setItems(items);
        bannerLayout.refresh();
        bannerLayout.startAutoPlay(3000L);
        viewGroup.addView(bannerLayout);
        // Visibility is set only here, so when an early return fires the container keeps whatever
        // visibility its layout gave it.
        viewGroup.setVisibility(View.VISIBLE);
    }
}
