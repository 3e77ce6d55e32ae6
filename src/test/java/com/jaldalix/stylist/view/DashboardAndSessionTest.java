/*
 * Signs in through StartAndSignInTest's helpers, opens the dashboard from the screen that sign-in
 * starts, and checks its counts, tiles, toolbar, sign-out, forced sign-out and the re-login job
 * against the stub server. Navigation is checked by reading the next started intent from the
 * activity's or the application's shadow. The session lives in the sdk PreferencesService, the
 * signed-in stylist and loginTimeStamp on LoxaBeautyApp, and the re-login job is pending under id
 * 123 in the JobScheduler; the sign-out tests check that these are cleared.
 */
package com.jaldalix.stylist.view;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stubserver.MessageRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.JobSchedulerService;
import com.jaldalix.stylist.view.client.ClientsActivity;
import com.jaldalix.stylist.view.custom.ShopWebViewActivity;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.jaldalix.stylist.view.inspiration.InspirationsActivity;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.jaldalix.stylist.view.message.MessagesActivity;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.jaldalix.stylist.view.service.QuickPayActivity;
import com.jaldalix.stylist.view.setting.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static com.jaldalix.stylist.view.StartAndSignInTest.nextScreen;
import static com.jaldalix.stylist.view.StartAndSignInTest.open;
import static com.jaldalix.stylist.view.StartAndSignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After sign-in: the dashboard's tiles, banner and Pravana shortcut, the bottom toolbar, signing
 * out by hand or forced by a revoked session, and the background re-login job.
 */
public class DashboardAndSessionTest extends AppTestCase {

    /**
     * Both flags make the started screen replace the whole back stack; tests mask a screen's flags
     * with this and expect both bits set.
     */
    private static final int CLEAR = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private DashboardActivity signedInDashboard() {
        // Drives the sign-in and opens, as the dashboard, the screen sign-in starts next.
        return open(DashboardActivity.class, nextScreen(signIn("stylist@example.com", "Password1!")));
    }

    private JobScheduler jobScheduler() {
        return LoxaBeautyApp.getInstance().getSystemService(JobScheduler.class);
    }

    @Test
    public void dashboardShowsTheStylistsCountsAndItsTilesOpenTheirScreens() {
        // The two seeded messages are unread, and a third arrives.
        MessageRoutes.Inbox inbox = MessageRoutes.inbox(server.store().account(1), server.store());
        // A deep copy of message 202 given id 203, so changing the id leaves 202 untouched and the
        // inbox holds three unread messages.
        JsonObject added = inbox.find(202).deepCopy();
        added.addProperty("messageId", 203);
        inbox.messages.add(added);
        DashboardActivity dashboard = signedInDashboard();

        TextView messagesCount = dashboard.findViewById(R.id.dashboardMessagesCountTV);
        // The count becomes visible only once the stylist's data has loaded.
        waitFor("the stylist", () -> messagesCount.getVisibility() == View.VISIBLE);
        assertEquals("3", messagesCount.getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboardLoxaScriptLL).getVisibility());

        // The two arrays run in parallel: clicking tile i must start screen i, and each check
        // takes that click's intent off the queue.
        int[] tiles = {R.id.dashboardClientsLL, R.id.dashboardScheduleLL, R.id.dashboardQuickPayLL,
                R.id.dashboardInspirationLL, R.id.dashboardMessagesLL, R.id.dashboardMyBusinessLL, R.id.dashboardShopLL};
        Class<?>[] screens = {ClientsActivity.class, ScheduleActivity.class, QuickPayActivity.class,
                InspirationsActivity.class, MessagesActivity.class, SettingsActivity.class, ShopWebViewActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            dashboard.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }

        // Sign-in stored the promotional banner and the Pravana check; both open their links in a browser.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboardPravanaLL).getVisibility());
        installBrowser();
        int[] shortcuts = {R.id.dashboardBannerIV, R.id.dashboardPravanaLL};
        String[] links = {"https://shop.example/promotions", "https://brand.example/pravana"};
        // Each shortcut opens its stored link; the started intent's data is the exact link.
        for (int i = 0; i < shortcuts.length; i++) {
            dashboard.findViewById(shortcuts[i]).performClick();
            assertEquals(links[i], shadowOf(dashboard).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void toolbarOpensEachMainAreaOnTopOfItsTaskAndShowsTheUnreadNotificationsBadge() {
        // An unread count of 2 on the stub profile is what makes the badge visible.
        server.store().account(1).profile.addProperty("unreadNotificationsCount", 2);
        DashboardActivity dashboard = signedInDashboard();
        waitFor("the badge", () -> dashboard.toolbarFragment.toolbarDashboardNotificationIV.getVisibility() == View.VISIBLE);

        int[] icons = {R.id.toolbarDashboardIV, R.id.toolbarQuickPayIV, R.id.toolbarScheduleIV, R.id.toolbarMenuIV, R.id.toolbarShopIV};
        Class<?>[] screens = {DashboardActivity.class, QuickPayActivity.class, ScheduleActivity.class,
                SettingsActivity.class, ShopWebViewActivity.class};
        for (int i = 0; i < icons.length; i++) {
            dashboard.findViewById(icons[i]).performClick();
            // The toolbar starts its screens from the application context, so the application's
            // shadow holds the intent.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // CLEAR_TOP brings an existing instance of the screen forward and finishes those above
            // it.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Test
    public void signOutClearsTheSessionStopsTheJobAndReturnsToSignIn() {
        DashboardActivity dashboard = signedInDashboard();
        // Sign-in schedules the re-login job under id 123.
        assertNotNull(jobScheduler().getPendingJob(123));
        dashboard.findViewById(R.id.dashboardMyBusinessLL).performClick();
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(dashboard).getNextStartedActivity());

        click(settings, "Log Out");

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CLEAR, next.getFlags() & CLEAR);
        // The session is cleared to an empty string, not removed.
        assertEquals("", PreferencesService.getInstance().retrieveSession());
        assertNull(LoxaBeautyApp.getInstance().getLoggedInStylist());
        assertNull(jobScheduler().getPendingJob(123));
        // Signing out wiped the service base URL with the session; the sign-in screen resolves it again.
        assertNull(PreferencesService.getInstance().getServiceBaseUrl());
        open(SignInActivity.class, next);
        // The sign-in screen fetches the base URL again and stores the stub server's address.
        waitFor("the resolved base URL", () -> server.baseUrl().equals(PreferencesService.getInstance().getServiceBaseUrl()));
    }

    @Test
    public void revokedSessionForcesSignOut() {
        signedInDashboard();
        waitFor("the stylist", () -> LoxaBeautyApp.getInstance().getLoggedInStylist() != null);
        // The token is revoked only on the server; the app still holds it until its next call.
        server.store().revokeToken(PreferencesService.getInstance().retrieveSession());

        // A fresh dashboard calls the server on start with the revoked token, which forces the
        // sign-out.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        Intent next = nextScreen(dashboard);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CLEAR, next.getFlags() & CLEAR);
        assertEquals("", PreferencesService.getInstance().retrieveSession());
        assertNull(LoxaBeautyApp.getInstance().getLoggedInStylist());
    }

    @Test
    public void backgroundJobSignsInAgainWithTheStoredCredentialsAfterNineteenMinutes() {
        signedInDashboard();
        JobInfo job = jobScheduler().getPendingJob(123);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        // 19 minutes, allowing 5 seconds either way.
        assertEquals(TimeUnit.MINUTES.toMillis(19), job.getMinLatencyMillis(), TimeUnit.SECONDS.toMillis(5));
        // The credentials are kept encrypted.
        String storedPassword = com.jaldalix.stylist.service.PreferencesService.getInstance().getDecryptTxt("ALIAS_PASSWORD");
        assertNotNull(storedPassword);
        // The stored value is not the plain password.
        assertFalse(storedPassword.contains("Password1!"));

        String oldSession = PreferencesService.getInstance().retrieveSession();
        Account stylist = server.store().accountForToken(oldSession);
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();

        // 18 minutes after the last sign-in the job does nothing.
        long early = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(18);
        // With 18 minutes since the last sign-in the job returns false and starts no work.
        LoxaBeautyApp.loginTimeStamp = early;
        assertFalse(service.onStartJob(null));
        // Waits about 300 ms past the call so any late sign-in would have shown, then checks that
        // the timestamp and session are unchanged.
        waitFor("a moment", () -> System.currentTimeMillis() > early + TimeUnit.MINUTES.toMillis(18) + 300);
        assertEquals(early, LoxaBeautyApp.loginTimeStamp);
        assertEquals(oldSession, PreferencesService.getInstance().retrieveSession());

        long late = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(20);
        // At 20 minutes the job returns true, signalling work still running, and a new sign-in
        // updates the timestamp.
        LoxaBeautyApp.loginTimeStamp = late;
        assertTrue(service.onStartJob(null));
        waitFor("the new sign-in", () -> LoxaBeautyApp.loginTimeStamp != late);
        // The login's reply ends the job, so it no longer holds its wakelock.
        assertTrue(shadowOf(service).getIsJobFinished());
        String newSession = PreferencesService.getInstance().retrieveSession();
        assertNotEquals(oldSession, newSession);
        // The new token belongs to the same account as the old one.
        assertEquals(stylist, server.store().accountForToken(newSession));
    }
}
