/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.push.PushMessage). That SDK can't be had here, so this stand-in was written
 * from the app's calls: a push message is the payload Bundle it was given.
 */
package com.urbanairship.push;

import android.os.Bundle;

/**
 * A push payload: its alert and its extras, keyed as sent.
 */
public class PushMessage {

    /**
     * Payload key of the alert text.
     */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle == null ? new Bundle() : new Bundle(pushBundle);
    }

    /**
     * The alert text, or null if the push has none.
     */
    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    /**
     * The payload value for key, or defaultValue itself when the payload has no such value.
     */
    public String getExtra(String key, String defaultValue) {
        String value = pushBundle.getString(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A copy of the payload.
     */
    public Bundle getPushBundle() {
        return new Bundle(pushBundle);
    }
}
