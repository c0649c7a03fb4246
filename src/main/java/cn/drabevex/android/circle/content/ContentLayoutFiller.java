/*
 * Renders a list of ContentInfo entries into a LinearLayout, in list order. Each image entry
 * becomes an inflated image row loaded from its content string, and each text entry becomes an
 * inflated text row. Entries of any other type, video included, are skipped without leaving a gap.
 */
package cn.drabevex.android.circle.content;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drabevex.android.R;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.graphics.GlideLoader;
import com.dalviria.easyandroid.util.res.DimensionUtils;

import java.util.List;

public class ContentLayoutFiller {

    public static void fillContents(LinearLayout linearLayout,List<ContentInfo> contentInfoList){
        // Fills only an empty layout, so a second call on a layout that already has children adds
        // nothing. A null layout, a null list or an empty list leaves padding and visibility
        // untouched.
        if(linearLayout != null && linearLayout.getChildCount() <= 0 && contentInfoList != null && contentInfoList.size()>0){
            int dp_12 = DimensionUtils.dpToPx(linearLayout.getContext(),12);
            linearLayout.setPadding(dp_12,dp_12,dp_12,dp_12);
            linearLayout.setVisibility(View.VISIBLE);
            //填充内容
            for(int i=0;i<contentInfoList.size();i++){
                ContentInfo contentInfo = contentInfoList.get(i);

                if (TextUtils.equals(contentInfo.getDataType(), ContentInfo.TYPE_IMAGE)) {
                    View view = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.circle_post_content_data_image_layout, linearLayout, false);
                    linearLayout.addView(view);
                    // The row is attached before the load starts, and the content string is passed
                    // to the loader as the image source.
                    GlideLoader.with(linearLayout.getContext()).loadString(contentInfo.getDataContent()).intoVisible((ImageView) ViewBinder.findView(view, R.id.circle_post_content_data_image));
                }
                if (TextUtils.equals(contentInfo.getDataType(), ContentInfo.TYPE_TEXT)) {
                    View view = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.circle_post_content_data_text_layout, linearLayout, false);
                    linearLayout.addView(view);
                    // Prefixing "" makes the value a String, so null content is shown as the text
                    // null rather than failing.
                    ViewBinder.setText(view, R.id.circle_post_content_data_text,""+contentInfo.getDataContent());
                }
            }
        }
    }
}
