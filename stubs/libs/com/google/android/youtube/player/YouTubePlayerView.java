/*
 * Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, class
 * com.google.android.youtube.player.YouTubePlayerView). That library and the YouTube app that
 * plays the video (the host) can't be had here, so this stand-in was written from the app's calls.
 *
 * Choice made: initialize() always fails, calling the listener's onInitializationFailure (on the
 * calling thread) with YouTubeInitializationResult.SERVICE_MISSING, because the YouTube service
 * is missing. That runs the screen's own failure handling (a recovery dialog, as SERVICE_MISSING
 * is user-recoverable); no player is handed out, so cueVideo is never reached. The view itself is
 * an empty FrameLayout that can sit in a layout.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a YouTube player would be shown in.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
