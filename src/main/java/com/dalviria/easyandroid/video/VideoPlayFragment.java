/*
 * Plays one video URL in a VideoPlayView under a TitleBar, configured only by string arguments
 * whose defaults the constructor sets. onCreateView picks one of three layouts from timeBarMode,
 * and onViewCreated binds the views, sets up the title bar and creates the player. initData hands
 * the URL to the view, which only accepts it once that player exists. Lifecycle callbacks forward
 * to the view only while the inherited isReady flag is true.
 */
package com.dalviria.easyandroid.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.screen.ScreenUtil;
import com.dalviria.easyandroid.util.res.DimensionUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

public class VideoPlayFragment extends EasyFragment {
    private TitleBar titleBar;
    private VideoPlayView videoPlayView;
    private String showStatusBar;

    /**
     * The defaults are an empty title and URL, title bar and back action shown, showStatusBar "0",
     * the standard time bar layout ("1"), no repeat ("0") and play once prepared ("1").
     */
    public VideoPlayFragment() {
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("showStatusBar", "0");
        putArgument("timeBarMode", "1");
        putArgument("repeatMode", "0");
        putArgument("playWhenPrepared", "1");
        putArgument("videoUrl", "");
    }

    @Override
    public void initData() {
        // An empty URL loads nothing, and the player stays idle with no media.
        if (!TextUtils.isEmpty(getArguments().getString("videoUrl"))) {
            videoPlayView.setVideoUrl(getArguments().getString("videoUrl"));
        }
    }

    /**
     * This runs on every resume; with showStatusBar "0", ScreenUtil adjusts the title bar's top
     * margin with a value of 0.
     */
    public void adjustTitleBarForStatusBar() {
        if (TextUtils.equals(showStatusBar, "0")) {
            ScreenUtil.adjustTopMargin(activity, 0, ViewBinder.findView(rootView, R.id.titlebar));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
        // A timeBarMode of "0" picks the no-time-bar layout and "2" the no-buffer layout; any
        // other value, including the default "1" or null, uses the standard layout.
        return inflater.inflate(TextUtils.equals(getArguments().getString("timeBarMode"), "0")
                        ? R.layout.video_play_no_timebar_fragment
                        : TextUtils.equals(getArguments().getString("timeBarMode"), "2")
                        ? R.layout.video_play_no_buffer_fragment :
                        R.layout.video_play_fragment,
                container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isReady) {
            videoPlayView.releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isReady) {
            videoPlayView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustTitleBarForStatusBar();
        if (isReady) {
            videoPlayView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isReady) {
            videoPlayView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isReady) {
            videoPlayView.onStop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because adjustTitleBarForStatusBar reads it on each resume.
        showStatusBar = getArguments().getString("showStatusBar");
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        videoPlayView = ViewBinder.findView(view, R.id.goods_video_play_view);

        // Without a title, the bar is untitled and transparent, with a delete-icon action that
        // triggers back. With a title, it gets a back listener, the title and a solid color,
        // starts hidden and then follows the player controller.
        if (TextUtils.isEmpty(getArguments().getString("title"))) {
            if (TextUtils.equals(getArguments().getString("showBackAction"), "1")) {
                titleBar.setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding)
                        , DimensionUtils.dpToPx(activity, 6.0f), new TitleBar.Action(R.drawable.ic_action_delete) {
                    @Override
                    public void performAction(View view) {
                        VideoPlayFragment.this.activity.onBackPressed();
                    }
                });
            }

            titleBar.setTitle("");
            titleBar.setBackground(null);
        } else {
            if (TextUtils.equals(getArguments().getString("showBackAction"), "1")) {
                titleBar.setLeftAction(new TitleBar.BackClickListener(activity));
            }
            titleBar.setTitle(getArguments().getString("title"));
            titleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.videoPlayControllerBackgroundColor));

            titleBar.setVisibility(View.GONE);
            videoPlayView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    // Reads the controller's current state instead of the visibility argument, so
                    // the title bar shows exactly when the controller does.
                    titleBar.setVisible(videoPlayView.isControllerVisible());
                }
            });
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric repeatMode. Only the
        // exact value "1" enables playing once prepared.
        videoPlayView.initPlayer(Integer.parseInt(getArguments().getString("repeatMode", "0")),
                TextUtils.equals(getArguments().getString("playWhenPrepared", "1"), "1"));
    }
}
