package com.dalviria.easyandroid.crop;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * 图片裁剪构造器
 * <p>
 * Opens {@link ImageCropActivity} for a picture; the result comes back to the activity's
 * onActivityResult with {@link #REQUEST_CODE}, and {@link #getResultPath(Intent)} gives the path
 * of the cropped file.
 */
public class ImageCropper {

    /**
     * 请求码
     */
    public static final int REQUEST_CODE = 10021;

    private Intent intent;

    private ImageCropper(Activity activity, File file) {
        intent = new Intent(activity, ImageCropActivity.class);
        // No output path is set, so the activity writes a new JPEG in the cache image folder.
        intent.putExtra(ImageCropActivity.EXTRA_INPUT, file.getAbsolutePath());
    }

    public static ImageCropper of(Activity activity, File file) {
        return new ImageCropper(activity, file);
    }

    /**
     * 打开裁剪界面
     */
    public void start(Activity activity) {
        // The result comes to this activity's onActivityResult, not to a fragment's.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 裁剪后的图片路径，没有时返回null
     */
    public static String getResultPath(Intent data) {
        if (data == null) {
            return null;
        }
        // Also null after a cancel, since a cancel returns no data.
        return data.getStringExtra(ImageCropActivity.EXTRA_OUTPUT);
    }
}
