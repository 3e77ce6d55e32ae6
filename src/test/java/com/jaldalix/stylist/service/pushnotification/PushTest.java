/*
 * Tests push handling by building MyFCMListenerService and feeding it message bundles through
 * receive(), then reading the posted notifications from the shadow notification manager and
 * opening their content intents with open(). Airship pushes go through UAirship's push manager,
 * and the screen it starts is read from the application's shadow. signIn stores a session for stub
 * account 1 and "1" as the last signed-in stylist before each test, which is what lets pushes for
 * that id through. The token test swaps in ShadowFirebaseInstanceId so sign-in receives a fixed
 * FCM token.
 */
package com.jaldalix.stylist.service.pushnotification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stubserver.PushRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.SplashScreenActivity;
import com.jaldalix.stylist.view.StartAndSignInTest;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.inspiration.InspirationArticleActivity;
import com.jaldalix.stylist.view.message.MessagesActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications: FCM messages for the signed-in stylist on the two channels, Airship
 * notifications opened, and the device token registered with the server on sign-in.
 */
public class PushTest extends AppTestCase {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() {
        // The session goes into the sdk preferences and the stylist id into the app's own; a push
        // whose beauty pro id differs from that stored id shows nothing.
        PreferencesService.getInstance().saveSession(server.store().issueToken(server.store().account(1)));
        com.jaldalix.stylist.service.PreferencesService.getInstance().saveLastLoggedInStylistId("1");
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers an FCM message; idKey (appointmentId or messageId) carries id unless it is null. */
    private static void receive(String beautyProId, String idKey, String id, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "YOUR_USA_SENDER_ID");
        bundle.putString(MyFCMListenerService.BEAUTY_PRO_ID, beautyProId);
        // The id is added only when a key is given, so a push can carry neither an appointment nor
        // a message id.
        if (idKey != null) {
            bundle.putString(idKey, id);
        }
        bundle.putString(MyFCMListenerService.MESSAGE, message);
        // A new service instance handles each message, so no state carries over between pushes.
        Robolectric.buildService(MyFCMListenerService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private static Intent opens(Notification notification) {
        // Returns the intent the notification's pending intent would fire when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationsGoOnTheirChannelsAndOpenTheirScreens() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both channels exist before any push has arrived.
        assertEquals("Appointments", manager.getNotificationChannel(MyFCMListenerService.APPTS_CHANNEL_ID).getName().toString());
        assertEquals("Messages", manager.getNotificationChannel(MyFCMListenerService.MSGS_CHANNEL_ID).getName().toString());

        receive("1", MyFCMListenerService.MESSAGE_ID, "201", "You have a new message");
        receive("1", null, null, "Salon supply sale this weekend");
        receive("1", MyFCMListenerService.APPT_ID, "501", "New appointment\nTue 10 Mar, 4:00 PM");
        // Posting may happen after onMessageReceived returns, so the test waits for all three.
        waitFor("the appointment notification", () -> notifications.size() == 3);

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(MyFCMListenerService.MSGS_CHANNEL_ID, posted.get(0).getChannelId());
        assertEquals(MessagesActivity.class.getName(), opens(posted.get(0)).getComponent().getClassName());
        // A push with no id opens the splash screen as a launcher start, not a specific screen.
        assertEquals(SplashScreenActivity.class.getName(), opens(posted.get(1)).getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, opens(posted.get(1)).getAction());
        assertEquals(MyFCMListenerService.APPTS_CHANNEL_ID, posted.get(2).getChannelId());
        // Opening the appointment notification builds the details screen from its intent and shows
        // appointment 501.
        AppointmentDetailsActivity details = (AppointmentDetailsActivity) open(opens(posted.get(2)));
        assertEquals(Integer.valueOf(501), details.appointment.getId());
    }

    @Test
    public void theOlderOfTwoAppointmentNotificationsOpensItsOwnAppointment() throws Exception {
        // Each notification must keep its own appointment id in its content intent.
        receive("1", MyFCMListenerService.APPT_ID, "501", "New appointment\nTue 10 Mar, 4:00 PM");
        waitFor("the first appointment notification", () -> notifications.size() == 1);
        receive("1", MyFCMListenerService.APPT_ID, "502", "New appointment\nThu 12 Mar, 7:30 PM");
        waitFor("the second appointment notification", () -> notifications.size() == 2);

        // The older notification is picked by its text, not by its position.
        Notification older = notifications.getAllNotifications().stream()
                .filter(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Tue 10 Mar")).findFirst().get();
        AppointmentDetailsActivity details = (AppointmentDetailsActivity) open(opens(older));
        // This checks that the second notification's pending intent did not replace the first
        // one's extras, which Android does for matching pending intents when they are updated.
        assertEquals("the older notification opened another appointment", Integer.valueOf(501), details.appointment.getId());
    }

    @Test
    public void aPushForAnotherStylistOrWithoutTextShowsNothing() {
        // The first push is for stylist "2", not the signed-in "1"; the second has an empty
        // message.
        receive("2", MyFCMListenerService.MESSAGE_ID, "201", "You have a new message");
        receive("1", MyFCMListenerService.MESSAGE_ID, "201", "");

        assertEquals(0, notifications.size());
    }

    @Test
    public void openingAnAirshipNotificationStartsTheAppUnlessItCarriesAnInAppLink() {
        Bundle plain = new Bundle();
        plain.putString(PushMessage.EXTRA_ALERT, "New looks for spring");
        Bundle inApp = new Bundle(plain);
        // The in-app copy adds a deep link action to the same alert.
        inApp.putString("com.urbanairship.actions", "{\"^d\":\"https://www.beautysupply.example/inspiration/103\"}");

        UAirship.shared().getPushManager().openNotification(UAirship.shared().getPushManager().deliverPush(inApp), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the push with a deep link starts no app screen from the application context.
        assertNull(shadowOf(app).getNextStartedActivity());

        UAirship.shared().getPushManager().openNotification(UAirship.shared().getPushManager().deliverPush(plain), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
        // A plain push starts the splash screen with the launcher category, as a normal app start.
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Builds the screen the intent names, as Android starts it. */
    private static Activity open(Intent intent) throws Exception {
        assertNotNull("no screen was started", intent);
        // Builds the screen class named in the intent's component and takes it through setup, so
        // its start-up code runs with that intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Follows the link as Airship's deep link action hands it to Android, to the screen the dashboard opens for it. */
    private static Intent followLink(String link) throws Exception {
        // The dashboard receives the link and starts the matching screen; that started intent is
        // returned.
        return shadowOf(followAppLink(link)).getNextStartedActivity();
    }

    @Test
    public void anAirshipInAppLinkOpensTheLinkedScreen() throws Exception {
        InspirationArticleActivity article = (InspirationArticleActivity) open(
                followLink("https://www.beautysupply.example/Inspiration/104"));
        waitFor("the post", () -> article.inspirationArticle != null);
        assertEquals("Rebooking before the client leaves",
                ((TextView) article.findViewById(R.id.cardViewInspirationTitleTV)).getText().toString());

        // A link on another host with the messages path opens the messages screen.
        assertEquals(MessagesActivity.class.getName(),
                followLink("https://ca.beautysupply.example/messages").getComponent().getClassName());
    }

    /** Plays Google Play services' part: the instance id holds this token. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceId {
        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // A completed task, so sign-in's listeners get the token without waiting on Play
            // services.
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return "instance-1";
                }

                @Override
                public String getToken() {
                    return "fcm-token-1";
                }
            });
        }
    }

    @Test
    @Config(shadows = ShadowFirebaseInstanceId.class)
    public void theDeviceTokenIsRegisteredWithTheServerOnSignIn() {
        // A full sign-in through the start screen, which fetches the token and registers it.
        StartAndSignInTest.signIn("stylist@example.com", "Password1!");

        // The token is saved locally after registration, so its arrival marks the end of the flow
        // before the server's device list is checked.
        waitFor("the saved token", () -> "fcm-token-1".equals(
                com.jaldalix.stylist.service.PreferencesService.getInstance().getGoogleCloudMessagingRegistrationId()));
        assertEquals(1, PushRoutes.devices(server.store().account(1)).size());
        assertEquals("android", PushRoutes.devices(server.store().account(1)).get("fcm-token-1").get("platform").getAsString());
    }
}
