/*
 * Starts VideoPlayActivity with an intent that carries a title, "1" strings for the title bar and
 * back action, and a file URL for an empty file in the cache directory. It then checks that the
 * view with id goods_video_play_view holds a player with exactly one media item whose URI is that
 * URL. Next it taps the first child of the title bar's first child and expects the activity to be
 * finishing. The controller is taken through pause, stop and destroy at the end.
 */
package com.dalviria.easyandroid.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalviria.easyandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The video screen builds a player for the URL it is given and closes from its back action. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void buildsAPlayerForTheLocalVideoAndBackCloses() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // createNewFile returns false when the file already exists, so a leftover clip.mp4 fails
        // here. An empty file is enough because only the item's URI is compared.
        assertTrue(video.createNewFile());
        String url = Uri.fromFile(video).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("title", "Clip").putExtra("showTitleBar", "1").putExtra("showBackAction", "1").putExtra("videoUrl", url);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = controller.get();

        VideoPlayView view = activity.findViewById(R.id.goods_video_play_view);
        assertEquals(1, view.getPlayer().getMediaItemCount());
        // The item's URI string must equal the videoUrl extra exactly.
        assertEquals(url, view.getPlayer().getMediaItemAt(0).localConfiguration.uri.toString());

        // The back action is found only by position, so reordering the title bar's children breaks
        // this lookup.
        ViewGroup titleBarLeft = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(0);
        titleBarLeft.getChildAt(0).performClick();
        // The looper is drained so that a posted finish has run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
