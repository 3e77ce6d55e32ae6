/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x FCM module
 * (com.urbanairship.android:urbanairship-fcm, class com.urbanairship.push.fcm.AirshipFirebaseMessagingService).
 * That SDK can't be had here, so this stand-in was written from the app's calls: it hands an FCM
 * message carrying Airship keys to the in-memory PushManager, as the host would deliver it.
 */
package com.urbanairship.push.fcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;

import java.util.Map;

/**
 * Hands Airship's FCM messages to the SDK.
 */
public class AirshipFirebaseMessagingService {

    private static final String AIRSHIP_KEY_PREFIX = "com.urbanairship.";

    /**
     * Processes the message on the calling thread. A message with no "com.urbanairship." key is
     * not Airship's and is left alone; so is every message while the SDK has not taken off.
     */
    public static void processMessageSync(Context context, RemoteMessage message) {
        if (message == null || !UAirship.isFlying()) {
            return;
        }
        Map<String, String> data = message.getData();
        boolean isAirshipPush = false;
        Bundle pushBundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey().startsWith(AIRSHIP_KEY_PREFIX)) {
                isAirshipPush = true;
            }
            pushBundle.putString(entry.getKey(), entry.getValue());
        }
        if (isAirshipPush) {
            UAirship.shared().getPushManager().deliverPush(pushBundle);
        }
    }
}
