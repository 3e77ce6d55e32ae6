/*
 * Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, class
 * com.google.android.youtube.player.YouTubeBaseActivity). That library and the YouTube app that
 * plays the video (the host) can't be had here, so this stand-in was written from the app's
 * calls: the plain Activity a screen holding a YouTubePlayerView extends.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base class of activities that show a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
