/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.analytics.Analytics). That SDK and its host can't be had here, so this
 * stand-in was written from the app's calls: tracked screens and events are kept in memory;
 * nothing goes over the network.
 */
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the screens and custom events the app tracks.
 */
public class Analytics {

    private final List<String> trackedScreens = new ArrayList<>();
    private final List<CustomEvent> events = new ArrayList<>();

    public Analytics() {
    }

    public synchronized void trackScreen(String screen) {
        trackedScreens.add(screen);
    }

    synchronized void addEvent(CustomEvent event) {
        events.add(event);
    }
}
