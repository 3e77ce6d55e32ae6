/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.location.UALocationManager). That SDK and its host can't be had here, so
 * this stand-in was written from the app's calls: it keeps the two location flags in memory and
 * requests no location updates.
 */
package com.urbanairship.location;

/**
 * Whether the SDK may collect location, in the foreground and in the background.
 */
public class UALocationManager {

    private boolean locationUpdatesEnabled;
    private boolean backgroundLocationAllowed;

    public UALocationManager() {
    }

    public synchronized void setLocationUpdatesEnabled(boolean enabled) {
        this.locationUpdatesEnabled = enabled;
    }

    public synchronized void setBackgroundLocationAllowed(boolean allowed) {
        this.backgroundLocationAllowed = allowed;
    }
}
