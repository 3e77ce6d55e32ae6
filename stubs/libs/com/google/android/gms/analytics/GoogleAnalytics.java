/*
 * Stand-in for Google Analytics v4 for Android (com.google.android.gms:play-services-analytics,
 * class com.google.android.gms.analytics.GoogleAnalytics). That library is not served, so this
 * stand-in was written from the app's calls. Nothing goes over the network: trackers keep what
 * they are given in memory.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point that hands out trackers. One instance per application context.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * Returns the instance for the given context's application. A context of another application
     * (a new process, or a new test) gets a fresh instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new GoogleAnalytics(appContext);
        }
        return instance;
    }

    /**
     * Creates a tracker that records hits for the given property id.
     */
    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }
}
