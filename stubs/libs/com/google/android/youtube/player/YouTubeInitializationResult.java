/*
 * Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, enum
 * com.google.android.youtube.player.YouTubeInitializationResult). That library and the YouTube
 * app that plays the video (the host) can't be had here, so this stand-in was written from the
 * app's calls. SERVICE_MISSING, the only result YouTubePlayerView.initialize gives, counts as
 * recoverable by the user: its error dialog offers to get the YouTube app from the store.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Outcome of initializing a player.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    /** The YouTube app, which does the playing, is not installed. */
    SERVICE_MISSING;

    private static final String YOUTUBE_APP_PACKAGE = "com.google.android.youtube";

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * A dialog explaining the error. For SERVICE_MISSING its positive button starts the store
     * listing of the YouTube app for result with requestCode. Null for a result that is not a
     * user-recoverable error.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        if (!isUserRecoverableError()) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("The YouTube app is needed to play this video, and it is not installed.")
                .setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + YOUTUBE_APP_PACKAGE)), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
