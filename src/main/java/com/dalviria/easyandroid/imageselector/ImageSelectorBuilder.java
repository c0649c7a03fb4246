/*
 * Collects picker options as extras on one Intent, then opens the image selector activity for a
 * result under a fixed request code. Options can be set in any order before a start call.
 * getResultList reads the chosen paths back from the result Intent.
 */
package com.dalviria.easyandroid.imageselector;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dalviria.easyandroid.EasyActivity;

import java.util.ArrayList;

/**
 * 图片选择器构造器
 *
 */
public class ImageSelectorBuilder {

    /**
     * Callers compare this with the request code in onActivityResult before reading the result
     * with getResultList.
     */
    public static final int REQUEST_CODE = 10041; // 请求码

    private Intent intent;

    private ImageSelectorBuilder() {
        intent = new Intent();
    }

    public static ImageSelectorBuilder create() {
        ImageSelectorBuilder builder = new ImageSelectorBuilder();
        return builder;
    }

    private Intent buildIntent(Context context) {
        intent.setClass(context, ImageSelectorActivity.class);
        return intent;
    }

    /**
     * A null Intent, or one without the result extra, gives a new empty list, so a cancelled pick
     * can be checked with isEmpty().
     */
    public static ArrayList<String> getResultList(Intent data) {
        if (data == null || !data.hasExtra("EXTRA_RESULT")) {
            return new ArrayList<>();
        }
        ArrayList<String> imgList = data.getStringArrayListExtra("EXTRA_RESULT");
        return imgList;
    }

    /**
     * 设置最大图片选择数量
     *
     * @param count
     * @return
     */
    public ImageSelectorBuilder setMaxCount(int count) {
        intent.putExtra("EXTRA_MAX_COUNT", count);
        return this;
    }

    public ImageSelectorBuilder setMultiMode(boolean isMulti) {
        intent.putExtra("EXTRA_MULTI_MODE", isMulti);
        return this;
    }

    /**
     * 添加已经选择的图片
     *
     * @param selectList 已选择的图片，为null时不设置
     * @return
     */
    public ImageSelectorBuilder setSelectedList(ArrayList<String> selectList) {
        // A null list adds nothing and leaves any list set earlier in place.
        if (selectList != null) {
            intent.putStringArrayListExtra("EXTRA_SELECTED_LIST", selectList);
        }
        return this;
    }

    public ImageSelectorBuilder setShowCamera(boolean showCamera) {
        intent.putExtra("EXTRA_SHOW_CAMERA", showCamera);
        return this;
    }

    /**
     * 打开图片选择器
     */
    public void startFromFragment(Fragment fragment) {
        // The result arrives in the fragment's own onActivityResult under REQUEST_CODE.
        fragment.startActivityForResult(buildIntent(fragment.getContext()), REQUEST_CODE);
    }

    /**
     * 打开图片选择器
     */
    public void startFromActivity(EasyActivity activity) {
        activity.startActivityForResult(buildIntent(activity), REQUEST_CODE);
    }
}
