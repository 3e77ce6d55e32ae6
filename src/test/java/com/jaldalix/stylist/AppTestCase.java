package com.jaldalix.stylist;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stubserver.StubServer;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh replacement API server per test, the app pointed at it through
 * the setting the SDK reads, and the app's singletons dropped so that no test sees another's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Singletons of the app and the SDK that keep state between tests run in one sandbox. */
    private static final String[] SINGLETONS = {
            "com.jaldalix.sdk.service.PreferencesService",
            "com.jaldalix.stylist.service.PreferencesService",
            "com.jaldalix.stylist.service.CacheService",
            "com.jaldalix.stylist.service.InstanceStateService",
            "com.jaldalix.stylist.service.ImageService",
            "com.jaldalix.stylist.service.persistence.PersistenceHelper",
            "com.jaldalix.stylist.service.SquareTransactionService",
            "com.jaldalix.stylist.service.GoogleCalendarService",
    };

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETONS) {
            dropInstance(Class.forName(name));
        }
        // Firebase keeps its apps in statics that outlive the test's Application.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        createManifestProviders();
        server = StubServer.start(0);
        System.setProperty("jaldalix.newServiceBaseUrl", server.baseUrl());
        com.jaldalix.sdk.service.PreferencesService.getInstance().saveServiceBaseUrl(server.baseUrl());
    }

    /**
     * Lets the SDK's calls still under way finish and their callbacks run in this test: one that
     * arrived later would run in the next test (the main looper outlives the test).
     */
    @After
    public void stopServer() {
        waitFor("the SDK's calls under way", () -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) {
                    return false;
                }
            }
            return true;
        });
        server.stop();
    }

    /**
     * Does what Android does when the app's process starts: creates the content providers that the
     * manifest declares (FirebaseInitProvider initialises Firebase), highest initOrder first.
     */
    public static void createManifestProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** A browser on the device, for the screens that check for one before opening a page. */
    protected static void installBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * Views an app link as a browser or Airship's deep link action does: Android resolves the
     * ACTION_VIEW intent to the app's screen, which is followed past the splash screen to the
     * dashboard that handles the link.
     */
    protected static DashboardActivity followAppLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen views " + link, resolved);
        Activity splash = Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class),
                view.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConstants.SPLASH_DISPLAY_TIME));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    }

    private static void dropInstance(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Signs the seeded stylist in through the SDK and loads it as the app's signed-in stylist. */
    protected Account signInSeededStylist() {
        final AtomicBoolean signedIn = new AtomicBoolean();
        SessionService.getInstance().login("stylist@example.com", "Password1!", "1.3.3", new Response<LoginDto>() {
            @Override
            public void onSuccess(LoginDto loginDto) {
                signedIn.set(true);
            }
        });
        waitFor("the sign-in", signedIn::get);
        reloadStylist();
        return server.store().accountByEmail("stylist@example.com");
    }

    /** Loads the stylist from the server as the app's screens do, and keeps it as the signed-in one. */
    protected static void reloadStylist() {
        LoxaBeautyApp.getInstance().updateLoggedInStylist(null);
        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onSuccess(Stylist stylist) {
                LoxaBeautyApp.getInstance().updateLoggedInStylist(stylist);
            }
        });
        waitFor("the stylist", () -> LoxaBeautyApp.getInstance().getLoggedInStylist() != null);
    }

    /**
     * Clicks the visible view whose text or content description is label, or its nearest clickable
     * parent (rows with an onClick), as a finger on that label would, and runs what the click posts.
     */
    public static void click(View root, String label) {
        View view = find(root, label);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        assertNotNull("no view shows " + label, view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, String label) {
        click(activity.getWindow().getDecorView(), label);
    }

    /** The first visible view below view whose text or content description is label, or null. */
    protected static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && label.contentEquals(((TextView) view).getText()))
                || label.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds: the SDK's callbacks arrive there from its HTTP threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
