/*
 * Handles Firebase Cloud Messaging messages. Each one is first handed synchronously to Airship.
 * Then it is shown as a local notification only if it came from the region's sender, a session
 * exists, and its beautyProId equals the last logged-in stylist id. The data keys choose the kind:
 * appointmentId wins over messageId, and a message with neither becomes a broadcast. Each send
 * method builds through getBuilder and posts through sendNotification, and both draw from the
 * persisted counter, so one notification uses two counter values.
 */
package com.jaldalix.stylist.service.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.view.SplashScreenActivity;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.message.MessagesActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.push.fcm.AirshipFirebaseMessagingService;

import java.util.Map;

public class MyFCMListenerService extends FirebaseMessagingService {

    public static final String TAG = MyFCMListenerService.class.getName();
    /**
     * These name fields of the message data map. APPT_ID, MESSAGE and MESSAGE_ID are also reused
     * as notification group keys.
     */
    public static final String APPT_ID = "appointmentId";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_ID = "messageId";
    public static final String BEAUTY_PRO_ID = "beautyProId";
    /**
     * On Android 8 and later a notification shows only if a channel with the given id has been
     * created.
     */
    public static final String APPTS_CHANNEL_ID = "apptsChannelId";
    public static final String MSGS_CHANNEL_ID = "msgsChannelId";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs for every message, before any sender or user filtering, so Airship sees messages
        // this service then ignores.
        AirshipFirebaseMessagingService.processMessageSync(LoxaBeautyApp.getInstance().getApplicationContext(), remoteMessage);
        String from = remoteMessage.getFrom();
        // The expected sender depends on whether the current user is in the USA or Canada region.
        String senderId = LoxaBeautyApp.getInstance().isUsaUser() ? "YOUR_USA_SENDER_ID" : "YOUR_CA_SENDER_ID";
        if (senderId.equals(from)) {
            Map<String, String> data = remoteMessage.getData();
            String receiverId = data.get(BEAUTY_PRO_ID);
            String session = PreferencesService.getInstance().retrieveSession();
            // Without a stored session nothing is shown, even for a matching stylist.
            if(TextUtils.isEmpty(session)) {
                return;
            }
            String userId = com.jaldalix.stylist.service.PreferencesService.getInstance().getLastLoggedInStylistId();
            // A missing beautyProId is null and never equals a non-empty user id, so such messages
            // are dropped.
            if(!TextUtils.isEmpty(userId) && userId.equals(receiverId)) {
                String appointmentId = data.get(APPT_ID);
                String messageId = data.get(MESSAGE_ID);
                String message = data.get(MESSAGE);
                // An appointment id takes precedence: a message carrying both ids is shown as an
                // appointment.
                if (appointmentId != null) {
                    sendApptNotification(appointmentId, message);
                } else if (messageId != null) {
                    sendMessageNotification(messageId, message);
                } else {
                    sendBroadcastNotification(message);
                }
            }
        }
    }

    /**
     * Every notification is marked as a group summary. Each call uses its own request code, so
     * every notification keeps its own PendingIntent and extras.
     */
    private NotificationCompat.Builder getBuilder(NotificationCompat.Style style, Intent intent, String channelId) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("StyleDesk")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setGroupSummary(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Each sender passes its own style: an inbox style for appointments and a big-text style
        // for messages and broadcasts.
        notificationBuilder.setStyle(style);

        if (intent != null) {
            // The flags are added to the caller's intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, getNotificationId() /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        return notificationBuilder;
    }

    /**
     * Synchronized on this service instance, so two calls here cannot interleave the read,
     * increment and save of the counter.
     */
    private synchronized Integer getNotificationId() {
        return CacheService.getInstance().getPushNotificationInfo().getAndIncrementNotificationId();
    }

    private void sendApptNotification(final String appointmentId, final String message) {
        // Returns silently on an empty id or message. A non-numeric id makes Integer.valueOf below
        // throw.
        if(TextUtils.isEmpty(appointmentId) || TextUtils.isEmpty(message)) {
            return;
        }

        // A message like "line A\nline B" gives two parts and two inbox lines. One part, or three
        // or more, shows the whole message on one line.
        final String[] apptMsg = message.split("\\n");

        // The notification is posted only from onSuccess, after the appointment loads, so it
        // carries the loaded object.
        AppointmentService.getInstance().load(Integer.valueOf(appointmentId), new Response<Appointment>() {

            @Override
            public void onSuccess(Appointment object) {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                        .setBigContentTitle("StyleDesk");
                if (apptMsg.length == 2) {
                    style.addLine(apptMsg[0]).addLine(apptMsg[1]);
                } else {
                    style.addLine(message);
                }

                Intent intent = new Intent(MyFCMListenerService.this, AppointmentDetailsActivity.class);
                Bundle intentExtras = new Bundle();
                intentExtras.putString("comesFrom", TAG);
                intentExtras.putParcelable("appointment", object);
                // The loaded appointment and the origin tag travel as extras for
                // AppointmentDetailsActivity.
                CustomAppCompatActivity.setData(intent, intentExtras);

                NotificationCompat.Builder notificationBuilder = getBuilder(style, intent, APPTS_CHANNEL_ID);
                notificationBuilder.setContentText(message)
                        .setCategory(NotificationCompat.CATEGORY_REMINDER)
                        .setGroup(APPT_ID);

                sendNotification(notificationBuilder.build());
            }
        });
    }

    private void sendBroadcastNotification(String message) {
        // Empty broadcasts are dropped without a notification.
        if(TextUtils.isEmpty(message)) {
            return;
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                .setBigContentTitle("StyleDesk")
                .bigText(message);

        Intent intent = new Intent(this, SplashScreenActivity.class);
        // Built like a launcher intent, so tapping opens the app from its splash screen.
        intent.setAction(intent.ACTION_MAIN);
        intent.addCategory(intent.CATEGORY_LAUNCHER);

        NotificationCompat.Builder notificationBuilder = getBuilder(style, intent, MSGS_CHANNEL_ID);
        notificationBuilder.setContentText(message)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setGroup(MESSAGE);

        sendNotification(notificationBuilder.build());
    }

    private void sendMessageNotification(String messageId, String message) {
        if(TextUtils.isEmpty(messageId) || TextUtils.isEmpty(message)) {
            return;
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                .setBigContentTitle("StyleDesk")
                .bigText(message);

        // Opens the messages screen with no extras, so the tap does not point to a particular
        // message.
        Intent intent = new Intent(this, MessagesActivity.class);
        NotificationCompat.Builder notificationBuilder = getBuilder(style, intent, MSGS_CHANNEL_ID);
        notificationBuilder.setContentText(message)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setGroup(MESSAGE_ID);

        sendNotification(notificationBuilder.build());
    }

    private void sendNotification(Notification notification) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // This id comes from a new counter value, separate from the request code drawn in
        // getBuilder, so each notify call gets its own slot rather than replacing an earlier
        // notification.
        notificationManager.notify(getNotificationId(), notification);
    }


}
