/*
 * Receives Airship channel and push events, most of which are only logged. The two
 * onNotificationOpened overloads read an action string from the message extras, preferring
 * interactive actions over plain actions, and lowercase it. The result decides the return value:
 * true only for an http action with none of the listed in-app path words, and false otherwise.
 * When the string is empty, the splash screen is launched before false is returned.
 */
package com.jaldalix.stylist.service.pushnotification;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jaldalix.stylist.view.SplashScreenActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

public class CosmoProfAirshipReceiver extends AirshipReceiver {

    public static final String TAG = "SampleAirshipReceiver";

    @Override
    public void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
        // Only logs the channel id, and nothing is stored.
        Log.i(TAG, "Channel created. Channel Id:" + channelId + ".");

    }

    @Override
    public void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
        Log.i(TAG, "Channel updated. Channel Id:" + channelId + ".");
    }

    @Override
    public void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        // notificationPosted tells whether Airship itself displayed the notification, and it is
        // only logged here.
        Log.i(TAG, TextHelper.newBuilderWith("Received push message. Alert: ").append(message.getAlert()).append(". posted notification: ").append(notificationPosted).toString());
    }

    @Override
    public void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, TextHelper.newBuilderWith("Notification posted. Alert: ").append(notificationInfo.getMessage().getAlert()).append(". NotificationId: ").append(notificationInfo.getNotificationId()).toString());

    }

    @Override
    public boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, TextHelper.newBuilderWith("Notification opened. Alert: ").append(notificationInfo.getMessage().getAlert()).append(". NotificationId: ").append(notificationInfo.getNotificationId()).toString());

        // The message is null-checked here, but the log line above already calls getMessage().
        // Each extra is read once for the test and again for the value. For example, an
        // interactive actions extra that is empty and an actions extra holding an http link to
        // offers yields that link in lower case.
        String tag = notificationInfo.getMessage() != null ?
                notificationInfo.getMessage().getExtra("com.urbanairship.interactive_actions", "") != "" ?
                        notificationInfo.getMessage().getExtra("com.urbanairship.interactive_actions", "").toLowerCase() :
                        notificationInfo.getMessage().getExtra("com.urbanairship.actions", "") != "" ?
                                notificationInfo.getMessage().getExtra("com.urbanairship.actions", "").toLowerCase() :
                                "" :
                "";
        Log.e("test","---------------->"+tag);
        // External links are handled elsewhere; in-app paths fall through
        if(tag!="" && tag.contains("http") && !tag.contains("inspiration") && !tag.contains("appointment") && !tag.contains("offers") && !tag.contains("schedule") && !tag.contains("tasks") && !tag.contains("quickpay") && !tag.contains("square-callback") && !tag.contains("loxascript") && !tag.contains("clients") && !tag.contains("messages") && !tag.contains("mybusiness") && !tag.contains("commissions") && !tag.contains("help") && !tag.contains("faqs"))
        {
            // Reached only for an http tag without any in-app word, for example a tag with http
            // but not help or faqs.
            return true;
        }else if(tag.equals("") || TextUtils.isEmpty(tag))
        {
            // NEW_TASK is needed because a receiver context is not an activity. CLEAR_TOP drops
            // activities above an existing splash screen so the app starts from its entry point.
            Intent intent = new Intent(context, SplashScreenActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return false;
        }else
        {
            // Tags without http, or with an in-app word such as quickpay, return false and start
            // no activity.
            return false;
        }
    }

    @Override
    public boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {
        // The button id is only logged, so which button was pressed does not change the outcome.
        Log.i(TAG, TextHelper.newBuilderWith("Notification action button opened. Button ID: ").append(actionButtonInfo.getButtonId()).append(". NotificationId: ").append(notificationInfo.getNotificationId()).toString());
        // Same tag derivation and branches as the overload without a button.
        String tag = notificationInfo.getMessage() != null ?
                notificationInfo.getMessage().getExtra("com.urbanairship.interactive_actions", "") != "" ?
                        notificationInfo.getMessage().getExtra("com.urbanairship.interactive_actions", "").toLowerCase() :
                        notificationInfo.getMessage().getExtra("com.urbanairship.actions", "") != "" ?
                                notificationInfo.getMessage().getExtra("com.urbanairship.actions", "").toLowerCase() :
                                "" :
                "";

        if(tag!="" && tag.contains("http") && !tag.contains("inspiration") && !tag.contains("appointment") && !tag.contains("offers") && !tag.contains("schedule") && !tag.contains("tasks") && !tag.contains("quickpay") && !tag.contains("square-callback") && !tag.contains("loxascript") && !tag.contains("clients") && !tag.contains("messages") && !tag.contains("mybusiness") && !tag.contains("commissions") && !tag.contains("help") && !tag.contains("faqs"))
        {
            return true;
        }else if(tag.equals("") || TextUtils.isEmpty(tag))
        {
            Intent intent = new Intent(context, SplashScreenActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return false;
        }else
        {
            return false;
        }
    }

    @Override
    public void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        // Only logs, and the notification id is not released or reused.
        Log.i(TAG, TextHelper.newBuilderWith("Notification dismissed. Alert: ").append(notificationInfo.getMessage().getAlert()).append(". Notification ID: ").append(notificationInfo.getNotificationId()).toString());
    }

    @Override
    public void onChannelRegistrationFailed(final Context context) {
        // Only logs, with no retry here.
        Log.i(TAG, "Channel registration failed.");
    }
}
