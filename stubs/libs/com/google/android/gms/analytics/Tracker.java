/*
 * Stand-in for Google Analytics v4 for Android (com.google.android.gms:play-services-analytics,
 * class com.google.android.gms.analytics.Tracker). That library is not served, so this stand-in
 * was written from the app's calls. Nothing goes over the network: the tracker keeps the current
 * screen name and every hit sent, in memory.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records hits for one property. A set screen name is added to every later hit that has none.
 */
public class Tracker {

    static final String KEY_PROPERTY_ID = "&tid";
    static final String KEY_SCREEN_NAME = "&cd";

    private final String propertyId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records a copy of the hit, with the property id and the current screen name added.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        hit.put(KEY_PROPERTY_ID, propertyId);
        if (screenName != null) {
            hit.put(KEY_SCREEN_NAME, screenName);
        }
        if (params != null) {
            hit.putAll(params);
        }
        hits.add(hit);
    }
}
