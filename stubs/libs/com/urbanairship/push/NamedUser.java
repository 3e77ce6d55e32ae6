/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.push.NamedUser). That SDK and its host can't be had here, so this
 * stand-in was written from the app's calls: the named user id is kept in memory only.
 */
package com.urbanairship.push;

/**
 * The named user (the app's own user id) associated with this device's channel.
 */
public class NamedUser {

    private String id;

    public NamedUser() {
    }

    /**
     * Sets the id; null, or an id that is empty after trimming, clears it.
     */
    public synchronized void setId(String id) {
        String trimmed = id == null ? null : id.trim();
        this.id = trimmed == null || trimmed.length() == 0 ? null : trimmed;
    }

    public synchronized String getId() {
        return id;
    }

    /**
     * Asks for the association to be sent to the host now. With no host to send it to, the id
     * set above, kept in memory, is all there is.
     */
    public void forceUpdate() {
    }
}
