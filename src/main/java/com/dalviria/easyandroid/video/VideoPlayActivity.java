/*
 * Hosts VideoPlayFragment. It finishes at once when the ExoPlayer PlayerView class is missing at
 * runtime; otherwise it copies seven string extras from the launching intent into the fragment and
 * puts it in the blank layout's container.
 */
package com.dalviria.easyandroid.video;

import android.os.Bundle;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.ClassAvailability;

public class VideoPlayActivity extends EasyActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check runs before any layout is set, so the fragment, whose layouts contain a
        // PlayerView subclass, is never created without the library.
        if (!ClassAvailability.isAvailable("com.google.android.exoplayer2.ui.PlayerView")) {
            finish();
            return;
        }

        setContentView(R.layout.blank_activity);

        String title = getIntent().getStringExtra("title");
        String showTitleBar = getIntent().getStringExtra("showTitleBar");
        String showBackAction = getIntent().getStringExtra("showBackAction");
        String showStatusBar = getIntent().getStringExtra("showStatusBar");
        String timeBarMode = getIntent().getStringExtra("timeBarMode");
        String playWhenPrepared = getIntent().getStringExtra("playWhenPrepared");
        String videoUrl = getIntent().getStringExtra("videoUrl");

        // An absent extra reads as null. repeatMode is not forwarded, so it keeps the "0" set in
        // the fragment's constructor.
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment()
                .putArgument("title", title)
                .putArgument("showTitleBar", showTitleBar)
                .putArgument("showBackAction", showBackAction)
                .putArgument("showStatusBar", showStatusBar)
                .putArgument("timeBarMode", timeBarMode)
                .putArgument("playWhenPrepared", playWhenPrepared)
                .putArgument("videoUrl", videoUrl);

        // commitNow attaches the fragment synchronously within onCreate; allowing state loss
        // avoids an exception if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, videoPlayFragment)
                .commitNowAllowingStateLoss();
    }
}
