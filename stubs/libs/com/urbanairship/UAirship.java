/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.UAirship). That SDK and its push host can't be had here, so this stand-in
 * was written from the app's calls. takeOff builds the managers, which keep named user, tags,
 * channel id, the enabled flags and the message center inbox in memory; nothing goes over the
 * network. Push delivery from the host is played by the PushManager's deliverPush /
 * openNotification / dismissNotification / registerChannel / failChannelRegistration methods, and
 * inbox delivery by RichPushInbox.deliverMessage.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

/**
 * The SDK singleton, available through shared() once takeOff has run.
 */
public class UAirship {

    /**
     * Told when the SDK is ready.
     */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final Application application;
    private final PushManager pushManager;
    private final NamedUser namedUser;
    private final Analytics analytics;
    private final UALocationManager locationManager;
    private final RichPushInbox inbox;

    private UAirship(Application application) {
        this.application = application;
        this.pushManager = new PushManager(application);
        this.namedUser = new NamedUser();
        this.analytics = new Analytics();
        this.locationManager = new UALocationManager();
        this.inbox = new RichPushInbox();
    }

    /**
     * Sets up the SDK for the application, then calls readyCallback (on the calling thread). A
     * second call from the same application is ignored; a call from another application (a new
     * process, or a new test) sets up a fresh SDK.
     */
    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        if (application == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        UAirship airship;
        synchronized (UAirship.class) {
            if (sharedAirship != null && sharedAirship.application == application) {
                return;
            }
            airship = new UAirship(application);
            sharedAirship = airship;
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
    }

    public static synchronized boolean isFlying() {
        return sharedAirship != null;
    }

    /**
     * The SDK instance. takeOff must have been called first.
     */
    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public Context getApplicationContext() {
        return application;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }
}
