package com.dalviria.easyandroid.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.p0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.o0;
import com.google.android.exoplayer2.trackselection.n;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.s;
import com.google.android.exoplayer2.util.m0;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.x0;

/**
 * PlayerView that owns its player and keeps videoUrl so playback can be rebuilt in onStart after
 * onStop.
 */
public class VideoPlayView extends PlayerView {

    /**
     * Cleared in onStop so that a resume after a full stop does not restart playback by itself.
     */
    private boolean wasPlayingBeforePause;
    private String videoUrl;


    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Pauses playback and remembers whether it was playing
    @Override
    public void B() {
        // Each player call here does nothing until a URL has been set and a player is attached.
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            wasPlayingBeforePause = getPlayer().o();
            getPlayer().T(false);
        }
    }

    // Resumes playback if it was playing before the pause
    @Override
    public void C() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null
                && !getPlayer().o() && wasPlayingBeforePause) {
            getPlayer().T(true);
        }
    }

    public void initPlayer(int repeatMode, boolean playWhenReady) {
        setShowMultiWindowTimeBar(true);
        I();

        // Each call creates a new player and replaces the view's player without releasing the one
        // before, so it should run once per view.
        w0 player = new w0.b_2(getContext()).a();
        player.setRepeatMode(repeatMode);
        player.G(new Player.c_2() {
            @Override
            public void E(x0 timeline, Object manifest, int reason) {
                p0.l(this, timeline, manifest, reason);
            }

            @Override
            public void M(TrackGroupArray trackGroups, n trackSelections) {
                p0.m(this, trackGroups, trackSelections);
            }

            @Override
            public void T(boolean isLoading) {
                p0.a(this, isLoading);
            }

            @Override
            public void A(boolean playWhenReady, int playbackState) {
                // The controller is shown while playback is set to run once ready and hidden when
                // paused or ended.
                if (playbackState == Player.STATE_READY) {
                    if (playWhenReady) {
                        VideoPlayView.this.v();
                    } else {
                        VideoPlayView.this.I();
                    }
                }

                if (playbackState == Player.STATE_ENDED) {
                    VideoPlayView.this.I();
                }
            }

            @Override
            public void c(n0 playbackParameters) {
                p0.c(this, playbackParameters);
            }

            @Override
            public void d(int state) {
                p0.d(this, state);
            }

            @Override
            public void e(boolean enabled) {
                p0.b(this, enabled);
            }

            @Override
            public void f(int state) {
                p0.g(this, state);
            }

            @Override
            public void n(x0 timeline, int reason) {
                p0.k(this, timeline, reason);
            }

            @Override
            public void j(ExoPlaybackException error) {
                p0.e(this, error);
            }

            @Override
            public void l() {
                p0.i(this);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                p0.h(this, repeatMode);
            }

            @Override
            public void v(boolean shuffleModeEnabled) {
                p0.j(this, shuffleModeEnabled);
            }
        });
        player.T(playWhenReady);
        super.setPlayer(player);
    }

    public void releasePlayer() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            getPlayer().release();
        }
    }

    public void onStart() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            // Sets the stored URL again, because onStop stops the player and the media has to be
            // prepared again.
            setVideoUrl(videoUrl);
        }
    }

    public void onStop() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            wasPlayingBeforePause = false;
            getPlayer().r(true);
        }
    }

    public void setVideoUrl(String videoUrl) {
        // Without an attached player of this type the URL is not stored either, so later lifecycle
        // calls skip playback.
        if (getPlayer() instanceof w0) {
            this.videoUrl = videoUrl;
            ((w0) getPlayer()).f0(new o0.a_2(
                    new s(getContext(), m0.k0(getContext(), "Mozilla/5.0 Application")))
                    .d(Uri.parse(videoUrl)));
        }
    }

    public void setPlayer(@Nullable w0 player) {
        super.setPlayer(player);
    }
}
