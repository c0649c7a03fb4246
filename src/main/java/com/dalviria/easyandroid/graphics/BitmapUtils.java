package com.dalviria.easyandroid.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalviria.easyandroid.common.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Decodes the file to fit within maxWidth x maxHeight with its aspect ratio kept: it is first
     * sampled down by a power of two, then scaled to the exact fitting size. Null when the file
     * cannot be decoded.
     */
    public static Bitmap decodeScaledFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels, so a large image costs no
        // memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // Bounds of 0 or less mean the file could not be decoded as an image.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        int dstWidth = getResizedDimension(maxWidth, maxHeight, srcWidth, srcHeight);
        // The arguments are swapped to get the height side. For example, 4000x3000 into 1000x1000
        // gives width 1000 and height 750.
        int dstHeight = getResizedDimension(maxHeight, maxWidth, srcHeight, srcWidth);
        options.inJustDecodeBounds = false;
        // Power-of-two sampling decodes at or above the target size. For example, 4000x3000 to
        // 1000x750 samples by 4 and needs no further scaling.
        options.inSampleSize = findBestSampleSize(srcWidth, srcHeight, dstWidth, dstHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Sampling can leave the bitmap larger than the target, so the exact size comes from a
        // final scale.
        if (bitmap != null && (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
            // createScaledBitmap may return the same bitmap when the size already matches, and
            // recycling it then would free the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Scales to exactly width x height. Null in, null out.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A content:// Uri for the file through the app's FileProvider ("&lt;package&gt;.fileprovider"),
     * to hand to other apps. Null when the file lies outside the provider's paths.
     */
    public static Uri fileToUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            LogUtils.error(e, e.getMessage());
            return null;
        }
    }

    /**
     * The largest power of two by which the source can be sampled without going below the
     * desired size in either direction.
     */
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        // The smaller ratio keeps both sides at or above the desired size. For example, 4000x3000
        // wanted as 900x900 gives ratios 4.44 and 3.33, so n stops at 2.
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    /**
     * The primary dimension that fits maxPrimary x maxSecondary with the actual aspect ratio. A
     * max of 0 leaves that side free; both 0 keeps the actual size.
     */
    public static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }
        // Only the secondary side is bounded, so the primary follows the aspect ratio. For
        // example, 4000x3000 with a secondary max of 600 gives 800.
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }
        // Only the primary side is bounded, so its max is used as it is.
        if (maxSecondary == 0) {
            return maxPrimary;
        }
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        // The primary side shrinks only when the secondary side would go past its max.
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /**
     * Writes the bitmap as JPEG at the given quality (0-100), whatever the file's extension,
     * creating the parent directory if needed.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the directory cannot be made, opening the stream fails and is only logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            // Write failures are logged only, and nothing is thrown to the caller.
            LogUtils.error(e, e.getMessage());
        }
    }
}
