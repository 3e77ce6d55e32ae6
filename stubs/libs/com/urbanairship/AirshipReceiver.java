/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.AirshipReceiver). That SDK and its push host can't be had here, so this
 * stand-in was written from the app's calls. It is a BroadcastReceiver (the app's subclass is
 * declared as a receiver for the com.urbanairship.push.* actions) that turns the broadcasts sent
 * by PushManager's host methods into the protected callbacks the app overrides. The value the
 * open callbacks return is not acted on: the host's own launching and action running can't be had.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

/**
 * Receives channel and push events. Subclasses override the callbacks they need; the defaults do
 * nothing.
 */
public class AirshipReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case PushManager.ACTION_CHANNEL_UPDATED:
                handleChannelUpdated(context, intent);
                break;
            case PushManager.ACTION_PUSH_RECEIVED:
                handlePushReceived(context, intent);
                break;
            case PushManager.ACTION_NOTIFICATION_OPENED:
                handleNotificationOpened(context, intent);
                break;
            case PushManager.ACTION_NOTIFICATION_DISMISSED:
                NotificationInfo dismissed = notificationInfo(intent);
                if (dismissed != null) {
                    onNotificationDismissed(context, dismissed);
                }
                break;
            default:
                break;
        }
    }

    private void handleChannelUpdated(Context context, Intent intent) {
        if (intent.getBooleanExtra(PushManager.EXTRA_CHANNEL_REGISTRATION_FAILED, false)) {
            onChannelRegistrationFailed(context);
            return;
        }
        String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
        if (channelId == null) {
            return;
        }
        if (intent.getBooleanExtra(PushManager.EXTRA_CHANNEL_CREATED, false)) {
            onChannelCreated(context, channelId);
        } else {
            onChannelUpdated(context, channelId);
        }
    }

    private void handlePushReceived(Context context, Intent intent) {
        PushMessage message = pushMessage(intent);
        if (message == null) {
            return;
        }
        boolean posted = intent.hasExtra(PushManager.EXTRA_NOTIFICATION_ID);
        onPushReceived(context, message, posted);
        if (posted) {
            onNotificationPosted(context, new NotificationInfo(message,
                    intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1)));
        }
    }

    private void handleNotificationOpened(Context context, Intent intent) {
        NotificationInfo info = notificationInfo(intent);
        if (info == null) {
            return;
        }
        String buttonId = intent.getStringExtra(PushManager.EXTRA_NOTIFICATION_BUTTON_ID);
        if (buttonId != null) {
            onNotificationOpened(context, info, new ActionButtonInfo(buttonId));
        } else {
            onNotificationOpened(context, info);
        }
    }

    private static PushMessage pushMessage(Intent intent) {
        Bundle pushBundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE);
        return pushBundle == null ? null : new PushMessage(pushBundle);
    }

    private static NotificationInfo notificationInfo(Intent intent) {
        PushMessage message = pushMessage(intent);
        if (message == null || !intent.hasExtra(PushManager.EXTRA_NOTIFICATION_ID)) {
            return null;
        }
        return new NotificationInfo(message, intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1));
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /**
     * Called when the user opens a posted notification.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    /**
     * Called when the user taps an action button of a posted notification.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    /**
     * A posted notification: its push message and notification id.
     */
    public static class NotificationInfo {

        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    /**
     * The action button the user tapped.
     */
    public static class ActionButtonInfo {

        private final String buttonId;

        ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
