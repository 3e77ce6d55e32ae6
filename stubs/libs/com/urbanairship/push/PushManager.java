/*
 * Stand-in for the Urban Airship (Airship) Android SDK 9.x (com.urbanairship.android:urbanairship-core,
 * class com.urbanairship.push.PushManager). That SDK and its push host can't be had here, so this
 * stand-in was written from the app's calls. It keeps the notifications flag, the tags and the
 * channel id in memory; nothing goes over the network.
 *
 * The host's side is played by deliverPush, openNotification, dismissNotification,
 * registerChannel and failChannelRegistration: each sends the application the broadcast an
 * AirshipReceiver turns into its callbacks (action com.urbanairship.push.*, category and package
 * the application's package name, as the app's manifest declares the receiver). Under Robolectric
 * the broadcast reaches a manifest-declared receiver once the main looper is idle. "Posting" a
 * notification is kept as bookkeeping here (an id for the push); no system notification is shown.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Push settings of this device's channel, and the host's delivery of push events.
 */
public class PushManager {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_CHANNEL_CREATED = "com.urbanairship.push.EXTRA_CHANNEL_CREATED";
    public static final String EXTRA_CHANNEL_REGISTRATION_FAILED = "com.urbanairship.push.EXTRA_CHANNEL_REGISTRATION_FAILED";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";

    private final Context context;
    private boolean userNotificationsEnabled;
    private final Set<String> tags = new HashSet<>();
    private String channelId;
    private final Map<Integer, PushMessage> postedNotifications = new HashMap<>();
    private int lastNotificationId;

    public PushManager(Context context) {
        this.context = context;
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        this.userNotificationsEnabled = enabled;
    }

    /**
     * A copy of the channel's tags; changing it changes nothing until it is passed to setTags.
     */
    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    /**
     * Replaces all the tags. Tags are trimmed; empty ones are dropped.
     */
    public synchronized void setTags(Set<String> tags) {
        this.tags.clear();
        if (tags != null) {
            for (String tag : tags) {
                addTagInternal(tag);
            }
        }
    }

    /**
     * An editor that adds and removes single tags and leaves the others in place.
     */
    public TagEditor editTags() {
        return new TagEditor(this);
    }

    synchronized void applyTagChanges(Set<String> tagsToAdd, Set<String> tagsToRemove) {
        for (String tag : tagsToRemove) {
            tags.remove(tag == null ? null : tag.trim());
        }
        for (String tag : tagsToAdd) {
            addTagInternal(tag);
        }
    }

    private void addTagInternal(String tag) {
        if (tag != null && tag.trim().length() > 0) {
            tags.add(tag.trim());
        }
    }

    /**
     * Host side: the host registers (or updates) this device's channel. The receivers get
     * onChannelCreated the first time, onChannelUpdated afterwards.
     */
    public void registerChannel(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channelId must not be empty");
        }
        boolean created;
        synchronized (this) {
            created = this.channelId == null;
            this.channelId = channelId;
        }
        Intent intent = newIntent(ACTION_CHANNEL_UPDATED)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_CHANNEL_CREATED, created);
        context.sendBroadcast(intent);
    }

    /**
     * Host side: the channel registration failed. The receivers get onChannelRegistrationFailed.
     */
    public void failChannelRegistration() {
        context.sendBroadcast(newIntent(ACTION_CHANNEL_UPDATED)
                .putExtra(EXTRA_CHANNEL_REGISTRATION_FAILED, true));
    }

    /**
     * Host side: a push arrives with the given payload (e.g. PushMessage.EXTRA_ALERT and
     * "com.urbanairship.actions"). It is posted as a notification when user notifications are
     * enabled and it has an alert. The receivers get onPushReceived, and onNotificationPosted when
     * posted.
     *
     * @return the notification id, or -1 when nothing was posted
     */
    public int deliverPush(Bundle pushBundle) {
        PushMessage message = new PushMessage(pushBundle);
        int notificationId = -1;
        synchronized (this) {
            if (userNotificationsEnabled && !TextUtils.isEmpty(message.getAlert())) {
                notificationId = ++lastNotificationId;
                postedNotifications.put(notificationId, message);
            }
        }
        Intent intent = newIntent(ACTION_PUSH_RECEIVED)
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
        if (notificationId != -1) {
            intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        }
        context.sendBroadcast(intent);
        return notificationId;
    }

    /**
     * Host side: the user opens a posted notification, or taps its action button buttonId when
     * that is not null. The notification goes away. The receivers get onNotificationOpened.
     *
     * @return false when no notification with that id is posted
     */
    public boolean openNotification(int notificationId, String buttonId) {
        PushMessage message;
        synchronized (this) {
            message = postedNotifications.remove(notificationId);
        }
        if (message == null) {
            return false;
        }
        Intent intent = newIntent(ACTION_NOTIFICATION_OPENED)
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        if (buttonId != null) {
            intent.putExtra(EXTRA_NOTIFICATION_BUTTON_ID, buttonId);
        }
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Host side: the user dismisses a posted notification. The receivers get
     * onNotificationDismissed.
     *
     * @return false when no notification with that id is posted
     */
    public boolean dismissNotification(int notificationId) {
        PushMessage message;
        synchronized (this) {
            message = postedNotifications.remove(notificationId);
        }
        if (message == null) {
            return false;
        }
        context.sendBroadcast(newIntent(ACTION_NOTIFICATION_DISMISSED)
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId));
        return true;
    }

    private Intent newIntent(String action) {
        String packageName = context.getPackageName();
        return new Intent(action)
                .addCategory(packageName)
                .setPackage(packageName);
    }
}
