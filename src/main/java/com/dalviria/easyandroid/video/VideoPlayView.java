/*
 * A PlayerView that builds its own ExoPlayer, streams one URL as a progressive source over HTTP
 * and follows its host's lifecycle. initPlayer must run first, because setVideoUrl does nothing
 * until an ExoPlayer is attached, and every lifecycle method is a no-op until a non-empty URL is
 * stored. videoUrl and wasPlayingBeforePause are shared state: pause records the play request,
 * resume restores it, stop clears it and drops the media, and start rebuilds the source from the
 * saved URL.
 */
package com.dalviria.easyandroid.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayView extends PlayerView {

    /**
     * Set by onPause from the player's play request, cleared by onStop, and read by onResume.
     */
    private boolean wasPlayingBeforePause;
    /**
     * Stored only by setVideoUrl; it gates the lifecycle methods and lets onStart rebuild the
     * source after onStop cleared it.
     */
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
    public void onPause() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            wasPlayingBeforePause = getPlayer().getPlayWhenReady();
            getPlayer().setPlayWhenReady(false);
        }
    }

    // Resumes playback if it was playing before the pause
    @Override
    public void onResume() {
        // Trace a full stop cycle: pause sets the flag true and play false, stop resets the flag,
        // start re-prepares with play still false, and resume then does nothing. The video stays
        // paused until the user presses play.
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null
                && !getPlayer().getPlayWhenReady() && wasPlayingBeforePause) {
            getPlayer().setPlayWhenReady(true);
        }
    }

    public void initPlayer(int repeatMode, boolean playWhenReady) {
        setShowMultiWindowTimeBar(true);
        showController();

        // The player is built with builder defaults; the repeatMode int is passed through
        // unchanged.
        ExoPlayer player = new ExoPlayer.Builder(getContext()).build();
        player.setRepeatMode(repeatMode);
        player.addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The controller is hidden while playback is set to run once ready and shown when
                // paused or ended.
                if (playbackState == Player.STATE_READY) {
                    if (playWhenReady) {
                        VideoPlayView.this.hideController();
                    } else {
                        VideoPlayView.this.showController();
                    }
                }

                // Playback reaching the end also brings the controller back, whatever the play
                // request.
                if (playbackState == Player.STATE_ENDED) {
                    VideoPlayView.this.showController();
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int state) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(state);
            }

            @Override
            public void onIsPlayingChanged(boolean enabled) {
                Player.Listener.super.onIsPlayingChanged(enabled);
            }

            @Override
            public void onPositionDiscontinuity(int state) {
                Player.Listener.super.onPositionDiscontinuity(state);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }
        });
        // The play request is set before any media exists and takes effect once setVideoUrl
        // prepares a source.
        player.setPlayWhenReady(playWhenReady);
        super.setPlayer(player);
    }

    public void releasePlayer() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            getPlayer().release();
        }
    }

    public void onStart() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            // Needed because onStop cleared the media items, so the player has nothing to play
            // until the source is set again.
            setVideoUrl(videoUrl);
        }
    }

    public void onStop() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            wasPlayingBeforePause = false;
            // Stopping and then clearing the media makes onStart rebuild the source; a stopped
            // player keeps no media to resume.
            getPlayer().stop();
            getPlayer().clearMediaItems();
        }
    }

    public void setVideoUrl(String videoUrl) {
        if (getPlayer() instanceof ExoPlayer) {
            // The URL is stored only when a player is attached, so a call before initPlayer leaves
            // every lifecycle method inactive.
            this.videoUrl = videoUrl;
            ((ExoPlayer) getPlayer()).setMediaSource(new ProgressiveMediaSource.Factory(
                    new DefaultDataSource.Factory(getContext(), new DefaultHttpDataSource.Factory()
                            .setUserAgent(Util.getUserAgent(getContext(), "Mozilla/5.0 Application"))))
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl))));
            ((ExoPlayer) getPlayer()).prepare();
        }
    }

    public void setPlayer(@Nullable ExoPlayer player) {
        super.setPlayer(player);
    }
}
