/*
 * Writes a 400 by 300 PNG into the cache folder and starts ImageCropActivity with its path and an
 * output size of 120 by 80 as extras. It then taps done without moving the crop. The screen must
 * finish with RESULT_OK, and the file named by ImageCropper.getResultPath must decode to exactly
 * the size asked for.
 */
package com.dalviria.easyandroid.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dalviria.easyandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The crop screen writes the crop at the size asked for and returns its path. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    @Test
    public void doneWritesACropOfTheAskedSize() throws Exception {
        File input = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The source is larger than the target on both sides and has a 4:3 ratio against the
        // target's 3:2, so the output cannot be a plain copy.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(input)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra(ImageCropActivity.EXTRA_INPUT, input.getAbsolutePath())
                .putExtra(ImageCropActivity.EXTRA_OUTPUT_X, 120).putExtra(ImageCropActivity.EXTRA_OUTPUT_Y, 80);
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        // Done is tapped with the crop frame left as the screen set it up.
        activity.findViewById(R.id.crop_image_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result file's path is read from the result intent, and the file is decoded so its
        // real pixel size can be checked.
        Bitmap cropped = BitmapFactory.decodeFile(ImageCropper.getResultPath(shadowOf(activity).getResultIntent()));
        assertEquals(120, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
    }
}
