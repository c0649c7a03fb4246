// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): an image to share,
// from a URL or from a bitmap; a bitmap is written to a PNG file as the SDK does.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage extends BaseMediaObject {
    private File file;

    public UMImage(Context context, String imageUrl) {
        this.url = imageUrl;
    }

    public UMImage(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File dir = new File(context.getFilesDir(), "umeng_share");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File target = new File(dir, System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(target)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                file = target;
            }
        } catch (IOException e) {
            file = null;
        }
    }

    public File asFileImage() {
        return file;
    }

    public String asUrlImage() {
        return url;
    }
}
