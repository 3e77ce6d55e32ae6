/*
 * Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, interface
 * com.google.android.youtube.player.YouTubePlayer). That library and the YouTube app that plays
 * the video (the host) can't be had here, so this stand-in was written from the app's calls. No
 * player is ever handed out: see YouTubePlayerView.
 */
package com.google.android.youtube.player;

/**
 * Controls a video player.
 */
public interface YouTubePlayer {

    /**
     * Loads the video's thumbnail without starting playback.
     */
    void cueVideo(String videoId);

    /**
     * Something that can initialize a player, such as a YouTubePlayerView.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Told whether a player could be initialized.
     */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
