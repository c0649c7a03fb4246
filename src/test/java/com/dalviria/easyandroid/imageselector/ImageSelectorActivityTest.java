/*
 * Registers a content provider under MediaStore.AUTHORITY that always returns three picture paths
 * and grants READ_MEDIA_IMAGES. A bare EasyActivity then launches the picker through
 * ImageSelectorBuilder in multi mode with a limit of two. The test runs ImageSelectorActivity from
 * the intent that the builder started for result. It taps three grid cells and then done, and
 * reads the chosen paths back through ImageSelectorBuilder.getResultList.
 */
package com.dalviria.easyandroid.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The picker lists the device's pictures and hands the ticked ones back to its caller. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    /** The device's media store, holding three pictures. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order, and always returns the same three rows
         * with only the DATA column, in the order c, b, a.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : new String[]{"/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg"}) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theTickedPicturesGoBackToTheCaller() {
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Pictures
        // instead of a real store.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        ImageSelectorBuilder.create().setMultiMode(true).setMaxCount(2).startFromActivity(caller);
        // The picker must be started for a result with the builder's request code, or the caller
        // could not tell its reply apart.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageSelectorBuilder.REQUEST_CODE, request.requestCode);
        // The selector is built from the exact intent the builder sent, so the multi mode and
        // limit arrive as the caller set them.
        ImageSelectorActivity activity = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.image_selector_grid);
        // Three items, one for each row of the cursor.
        assertEquals(3, grid.getAdapter().getItemCount());

        // With cells in cursor order, these taps pick a.jpg, then c.jpg, then b.jpg; the third tap
        // comes after the limit of two is reached.
        grid.getChildAt(2).performClick();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        activity.findViewById(R.id.image_selector_done).performClick();

        assertTrue(activity.isFinishing());
        // The result keeps the tick order (a before c) and leaves out b.jpg, the pick made after
        // the limit.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"),
                ImageSelectorBuilder.getResultList(shadowOf(activity).getResultIntent()));
    }
}
