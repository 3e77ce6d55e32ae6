/*
 * Application entry point that, on start-up, wires push messaging, default fonts, crash reporting,
 * the shared SDK, cached-state trimming and notification channels. It also funnels analytics for
 * the app's screens and events. An inner lifecycle tracker counts started activities to tell
 * foreground from background. On coming to the foreground with a stored session cookie, it starts
 * a one-shot thread that waits until 19 minutes after loginTimeStamp and then schedules a
 * background job. Going to the background interrupts that thread and cancels job 123. The tracker
 * is created lazily by whichever tracking method runs first, and the static screens map turns
 * screen keys into the titles that are reported.
 */
package com.jaldalix.stylist;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioButton;

import androidx.multidex.MultiDexApplication;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.stylist.security.SecurityUtils;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.LoxaBeautyWebView;
import com.jaldalix.stylist.view.appointment.AppointmentActivity;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsEditActivity;
import com.jaldalix.stylist.view.appointment.AppointmentHistoryActivity;
import com.jaldalix.stylist.view.client.AddNewClientActivity;
import com.jaldalix.stylist.view.client.ClientDetailsActivity;
import com.jaldalix.stylist.view.client.ClientsActivity;
import com.jaldalix.stylist.view.client.EditClientActivity;
import com.jaldalix.stylist.view.client.ImportContactsActivity;
import com.jaldalix.stylist.view.commission.WithdrawCommissionActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.ShopWebViewActivity;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.jaldalix.stylist.view.inspiration.InspirationsActivity;
import com.jaldalix.stylist.view.login.ForgotPasswordActivity;
import com.jaldalix.stylist.view.login.LookUpCardActivity;
import com.jaldalix.stylist.view.login.PreSignInActivity;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.jaldalix.stylist.view.message.MessagesActivity;
import com.jaldalix.stylist.view.product.AboutLoxaBeautyActivity;
import com.jaldalix.stylist.view.product.BeautyScriptActivity;
import com.jaldalix.stylist.view.product.PastBeautyScriptsActivity;
import com.jaldalix.stylist.view.product.ProductDetailsActivity;
import com.jaldalix.stylist.view.product.ProductsV2Activity;
import com.jaldalix.stylist.view.product.ProductsV2ListingFragment;
import com.jaldalix.stylist.view.product.ResendBeautyScriptActivity;
import com.jaldalix.stylist.view.registration.AlertNotificationsActivity;
import com.jaldalix.stylist.view.registration.BusinessInfoActivity;
import com.jaldalix.stylist.view.registration.CreateAccountActivity;
import com.jaldalix.stylist.view.registration.CreateAccountConfirmFragment;
import com.jaldalix.stylist.view.registration.PersonalizeProfileFragment;
import com.jaldalix.stylist.view.registration.ProfessionalInfoFragment;
import com.jaldalix.stylist.view.registration.RegisterCardActivity;
import com.jaldalix.stylist.view.registration.RegisterCardConfirmFragment;
import com.jaldalix.stylist.view.registration.RegisterCosmoprofCardActivity;
import com.jaldalix.stylist.view.registration.RegisterEmailActivity;
import com.jaldalix.stylist.view.registration.ScanCosmprofCardActivity;
import com.jaldalix.stylist.view.registration.StoreNotificationsActivity;
import com.jaldalix.stylist.view.registration.VerifyAccountActivity;
import com.jaldalix.stylist.view.registration.WelcomeActivity;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.jaldalix.stylist.view.service.AddServiceActivity;
import com.jaldalix.stylist.view.service.CurrentSaleActivity;
import com.jaldalix.stylist.view.service.CurrentSaleEditActivity;
import com.jaldalix.stylist.view.service.QuickPayActivity;
import com.jaldalix.stylist.view.service.ServiceDetailsActivity;
import com.jaldalix.stylist.view.service.ServicesByCategoryActivity;
import com.jaldalix.stylist.view.setting.AppSettingsActivity;
import com.jaldalix.stylist.view.setting.BeautyScriptSettings;
import com.jaldalix.stylist.view.setting.BusinessHoursActivity;
import com.jaldalix.stylist.view.setting.CheckoutSettingsActivity;
import com.jaldalix.stylist.view.setting.CosmoprofCardActivity;
import com.jaldalix.stylist.view.setting.EditProfileSettingsActivity;
import com.jaldalix.stylist.view.setting.FeedbackActivity;
import com.jaldalix.stylist.view.setting.HelpActivity;
import com.jaldalix.stylist.view.setting.LegalActivity;
import com.jaldalix.stylist.view.setting.ProfileSettingsActivity;
import com.jaldalix.stylist.view.setting.SchedulingSettingsActivity;
import com.jaldalix.stylist.view.setting.SettingsActivity;
import com.jaldalix.stylist.view.setting.TimeZoneAndRemindersActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Extends MultiDexApplication so the app can run with more than one dex file on older Android
 * versions; the manifest must name this class for onCreate to run.
 */
public class LoxaBeautyApp extends MultiDexApplication {

    public static final String TAG = LoxaBeautyApp.class.getName();

    /**
     * Build-flavor names; USA_PROD_FLAVOR and PROD_FLAVOR both hold "prod", so a comparison
     * against either matches the same flavor.
     */
    public static final String CANADA_PROD_FLAVOR = "canadaProd";
    public static final String CANADA_STAGE_FLAVOR = "canadaStage";
    public static final String USA_PROD_FLAVOR = "prod";
    public static final String USA_STAGE_FLAVOR = "stage";

    public static final String US_CANADA_PROD_FLAVOR = "usCanadaProd";
    public static final String PROD_FLAVOR = "prod";

    /**
     * Written by AppLifecycleTracker when the started-activity count moves between 0 and 1, and
     * read from the background job thread before it schedules work.
     */
    public boolean isAppRunningForeground = false;

    /**
     * Handle to the single ScheduleBackGroundJob thread; scheduleJobThread replaces it only when
     * it is absent, never started or finished, and onActivityStopped interrupts it.
     */
    public Thread myThread;

    /**
     * Set in onCreate, so getInstance returns null for any code that runs before the application
     * object is created.
     */
    public static LoxaBeautyApp instance;

    /**
     * Only assigned through updateLoggedInStylist, which also pushes the stylist's name and email
     * to Crashlytics.
     */
    public Stylist stylist;

    /**
     * Tracker used to send data to google analytics libraries
     */
    public Tracker tracker;

    /**
     * The map of screenName to its title to display when reporting to Google Analytics
     */
    public static HashMap<String, String> screens = new HashMap<>();

    static {
        // Keys are mostly activity or fragment TAGs, but a few are literal names such as "Schedule
        // View", used for screens tracked by name. Titles with %s are filled in by trackScreen or
        // trackUserTiming. Several keys share a title so that related screens report as one, for
        // example the add and edit client screens. If two TAGs were equal, the later put would
        // win.
        screens.put(DashboardActivity.TAG, "Dashboard");
        screens.put(CosmoprofCardActivity.TAG, "Digital Card");
        screens.put(QuickPayActivity.TAG, "Quick Pay");
        screens.put(ServicesByCategoryActivity.TAG, "Quick Pay Services");
        screens.put(AddServiceActivity.TAG, "Quick Pay Add Service");
        screens.put(CurrentSaleActivity.TAG, "Quick Pay Current Sale");
        screens.put(CurrentSaleEditActivity.TAG, "Quick Pay Current Sale");
        screens.put(ServiceDetailsActivity.TAG, "Service Details");
        screens.put(AppointmentActivity.TAG, "Schedule Add Appointment");
        screens.put(AppointmentDetailsActivity.TAG, "Schedule Appointment Details");
        screens.put(AppointmentDetailsEditActivity.TAG, "Schedule Appointment Edit");
        screens.put(AppointmentHistoryActivity.TAG, "Schedule History");
        screens.put(ClientsActivity.TAG, "Clients");
        screens.put(AddNewClientActivity.TAG, "Clients Add Client");
        screens.put(EditClientActivity.TAG, "Clients Add Client");
        screens.put(ClientDetailsActivity.TAG, "Client Details");
        screens.put(ImportContactsActivity.TAG, "Import Phone Contacts");
        screens.put(BeautyScriptActivity.TAG, "Loxa Script");
        screens.put(ResendBeautyScriptActivity.TAG, "Loxa Script");
        screens.put(AboutLoxaBeautyActivity.TAG, "Loxa Script About");
        screens.put(PastBeautyScriptsActivity.TAG, "Loxa Script History");
        screens.put(ProductDetailsActivity.TAG, "Loxa Script Product Details");
        screens.put(MessagesActivity.TAG, "Messages");
        screens.put(SettingsActivity.TAG, "My Business");
        screens.put(SchedulingSettingsActivity.TAG, "Scheduling Settings");
        screens.put(CheckoutSettingsActivity.TAG, "Checkout Settings");
        screens.put(BeautyScriptSettings.TAG, "Loxa Script Settings");
        screens.put(WithdrawCommissionActivity.TAG, "Withdraw Commission");
        screens.put(AppSettingsActivity.TAG, "App Settings");
        screens.put(HelpActivity.TAG, "Help");
        screens.put(LegalActivity.TAG, "Legal");
        screens.put(ProfileSettingsActivity.TAG, "Profile Settings");
        screens.put(EditProfileSettingsActivity.TAG, "Profile Settings");
        screens.put(TimeZoneAndRemindersActivity.TAG, "Time Zone and Reminders");
        screens.put(BusinessHoursActivity.TAG, "Business Hours");
        screens.put(FeedbackActivity.TAG, "Rate Feedback");
        screens.put(LookUpCardActivity.TAG, "CosmoProf Card Lookup");
        screens.put(SignInActivity.TAG, "Sign In");
        screens.put(ShopWebViewActivity.TAG, "Shopping");
        screens.put(ForgotPasswordActivity.TAG, "Password Reset");
        screens.put(PreSignInActivity.TAG, "Entry Screen");
        screens.put(WelcomeActivity.TAG, "Welcome");
        screens.put(RegisterEmailActivity.TAG, "Register Email");
        screens.put(RegisterCosmoprofCardActivity.TAG, "Register CosmoProf Card");
        screens.put(ScanCosmprofCardActivity.TAG, "CosmoProf Card Scan");
        screens.put(BusinessInfoActivity.TAG, "Business Info");
        screens.put(StoreNotificationsActivity.TAG, "Marketing Opt-in");
        screens.put(AlertNotificationsActivity.TAG, "Notifications Opt-in");
        screens.put(VerifyAccountActivity.TAG, "Create Account");
        // Literal keys whose title equals the key, for screens that have no activity TAG of their
        // own.
        screens.put("Rate Prompt", "Rate Prompt");
        screens.put("Registration Help", "Registration Help");
        screens.put(InspirationsActivity.TAG, "Inspiration");
        // Formatted title; trackScreen("Inspiration Category", "Hair") reports "Inspiration Hair".
        screens.put("Inspiration Category", "Inspiration %s");
        screens.put(ScheduleActivity.TAG, "Schedule");
        screens.put("Schedule View", "Schedule %s");
        screens.put(ProductsV2Activity.TAG, "Loxa Script Add Products");
        screens.put("Loxa Script", "Loxa Script %s");
        screens.put("Inspiration Article", "Inspiration Article: %s");
        screens.put("Message Detail", "Message Detail: %s");
        screens.put(ProductsV2ListingFragment.TAG, "Loxa Script Listing");
        screens.put(CreateAccountActivity.TAG, "Create Account-Find Web Account");
        screens.put(CreateAccountConfirmFragment.TAG, "Create Account- Create an App Account");
        screens.put(RegisterCardActivity.TAG, "Login");
        screens.put(ProfessionalInfoFragment.TAG, "Register Card-Professional Information");
        screens.put(RegisterCardConfirmFragment.TAG, "Register Card-Confirmation");
        screens.put(PersonalizeProfileFragment.TAG, "Register Card-Create a Profile");
        screens.put(LoxaBeautyWebView.TAG, "Shop Cosmoprof website");
    }

    /*
     * The login time stamp is set during a logged in users sign in session
     */
    public static long loginTimeStamp = 0;

    /**
     * Restores the country choice to a pair of radio buttons and sets the SDK's Canada flag to
     * match. If no country is stored, neither button nor the flag is touched. Any stored value
     * other than "USA" is treated as Canada.
     */
    public void setSelectedCountryRadioButton(RadioButton radioButtonUsa, RadioButton radioButtonCa) {
        if (PreferencesService.getInstance().getSelectedCountry() != null) {
            if (PreferencesService.getInstance().getSelectedCountry().equals("USA")) {
                radioButtonUsa.setChecked(true);
                LoxaBeautySdk.setIsCanadaFlavor(false);
            } else {
                radioButtonCa.setChecked(true);
                LoxaBeautySdk.setIsCanadaFlavor(true);
            }
        }
    }

    /**
     * Counts started-but-not-stopped activities across the whole app. When moving between screens,
     * Android starts the next activity before stopping the previous one, so the count only reaches
     * zero when the app truly goes to the background. It must be registered before any activity
     * starts, which onCreate does first.
     */
    public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        public int numStarted = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            // The move from 0 to 1 started activities marks the app entering the foreground.
            if (numStarted == 0) {
                isAppRunningForeground = true;
                // when the application comes to the foreground, schedule the background job
                String value = com.jaldalix.sdk.service.PreferencesService.getInstance()
                        .retrieveCookies("dwsCookie");
                // A missing or empty "dwsCookie" is taken as no signed-in session, so no
                // background job is arranged.
                if (value != null && !value.isEmpty()) {
                    LoxaBeautyApp.this.scheduleJobThread();
                }
            }
            numStarted++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrement first so the check below catches the move from 1 to 0, the app leaving the
            // foreground.
            numStarted--;
            if (numStarted == 0) {
                isAppRunningForeground = false;
                // when the application goes to the background, stop the job
                if (myThread != null) {
                    if (myThread.isAlive()) {
                        // Interrupting the thread wakes it from Thread.sleep with an
                        // InterruptedException, which its catch block turns into a clean exit
                        // without scheduling the job.
                        myThread.interrupt();
                    }
                }
                boolean jobIDExist = false;
                JobScheduler jsch = (JobScheduler) LoxaBeautyApp.this.getSystemService(
                        Context.JOB_SCHEDULER_SERVICE);
                // Looks for the pending job with id 123 before cancelling it, so cancel is only
                // called when that job is actually queued.
                for (JobInfo jj : jsch.getAllPendingJobs()) {
                    if (jj.getId() == 123) {
                        jobIDExist = true;
                        break;
                    }
                }
                // cancel the job using the JobID
                if (jobIDExist) {
                    jsch.cancel(123);
                }
            }
        }


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Returns the instance stored by onCreate; callers reach shared app state through it rather
     * than through a Context.
     */
    public static LoxaBeautyApp getInstance() {
        return instance;
    }

    /**
     * Track users screen loading time with a timing variable and label.
     *
     * @param screenName - screen name
     * @param milliSeconds - milli seconds
     * @param dimension - dimension
     * @param metric - metric
     */
    public synchronized void trackScreenLoadingTime(String screenName,
                                                    long milliSeconds,
                                                    String dimension,
                                                    String metric) {
        // Delegates with no format value, so a mapped title containing %s is sent as the raw
        // template.
        trackUserTiming(screenName, null, milliSeconds, dimension, metric);

    }

    /**
     * Track users screen loading time - recommended way to measure elements of latency
     *
     * @param screenName - screen name
     * @param areaOfUrl - value inserted into the screen title format
     * @param milliSeconds - milli seconds
     */
    public synchronized void trackScreenLoadingTime(String screenName,
                                                    String areaOfUrl,
                                                    long milliSeconds) {
        // Delegates with no dimension or metric, so the timing hit carries only the mapped title
        // and duration.
        trackUserTiming(screenName, areaOfUrl, milliSeconds, null, null);

    }

    /**
     * track user events, used for all type of events on buttons clicks, push notifications viewed, user initiated alerts, etc.
     *
     * @param category - Type of user event.
     * @param action - Specific action you're tracking.
     * @param label - Additional label datapoint for this action.
     * @param value - Additional numeric datapoint for this action.
     */
    public synchronized void trackEvent(CustomAppCompatActivity.EventCategory category,
                                        String action,
                                        String label,
                                        Long value) {
        // Get tracker.
        if (tracker == null) {
            // The tracker is built once, on first use by any tracking method, choosing the
            // property by country at that moment. A later country change does not switch
            // properties until the process restarts.
            String googleAnalyticsPropertyId = BuildConfig.GOOGLE_ANALYTICS_PROPERTY_ID;

            // Any country other than "USA" selects the Canada property.
            if (!isUsaUser()) {
                googleAnalyticsPropertyId = BuildConfig.CANADA_GOOGLE_ANALYTICS_PROPERTY_ID;
            }

            tracker = GoogleAnalytics.getInstance(this).newTracker(googleAnalyticsPropertyId);
        }

        // Picks the fullest hit the arguments allow. A value without a label falls to the last
        // branch, so the value is not sent in that case.
        if (label != null && value != null) {
            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory(category.getName())
                            .setAction(action)
                            .setLabel(label)
                            .setValue(value)
                            .build());
        } else if (label != null) {
            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory(category.getName())
                            .setAction(action)
                            .setLabel(label)
                            .build());
        } else {
            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory(category.getName())
                            .setAction(action)
                            .build());
        }

    }

    /**
     * Track a screen view under its mapped title.
     *
     * @param screenName - screen name
     * @param itemId - value inserted into the screen title format
     */
    public synchronized void trackScreen(String screenName, String itemId) {
        // Get tracker.
        if (tracker == null) {
            // Same lazy tracker set-up as trackEvent; because these methods are synchronized on
            // the app instance, only one of them can create the tracker.
            String googleAnalyticsPropertyId = BuildConfig.GOOGLE_ANALYTICS_PROPERTY_ID;

            if (!isUsaUser()) {
                googleAnalyticsPropertyId = BuildConfig.CANADA_GOOGLE_ANALYTICS_PROPERTY_ID;
            }

            tracker = GoogleAnalytics.getInstance(this).newTracker(googleAnalyticsPropertyId);
        }

        // Set screen name.
        String screenTitle = screens.get(screenName);
        // Screen names missing from the map send nothing, so a new screen must be added to screens
        // before it is reported.
        if (screenTitle != null) {
            if (itemId != null) {
                // String.format ignores extra arguments, so passing an itemId for a title without
                // %s, such as "Dashboard", still yields "Dashboard"; "Schedule View" with "Week"
                // gives "Schedule Week".
                screenTitle = String.format(screenTitle, itemId);
            }
            tracker.setScreenName(screenTitle);
            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Registers the appointment and message channels that notifications need on API 26 and above.
     * Creating an existing channel again only updates its name, so calling this on every launch
     * does not make duplicates.
     */
    private void createNotificationChannels() {
        // Create channels (API 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create notification channels
            String appointmentsChannelId = "apptsChannelId";
            // These IDs are the handles notifications must use to land in these channels; renaming
            // them creates new channels rather than renaming the old ones.
            String messagesChannelId = "msgsChannelId";

            NotificationChannel apptsChannel = new NotificationChannel(
                    appointmentsChannelId,
                    getString(R.string.appointments),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationChannel messagesChannel = new NotificationChannel(
                    messagesChannelId,
                    getString(R.string.messages),
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Create notification channels for system tray
            NotificationManager systemNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Both channels use default importance; the user can change it afterwards, and the
            // system keeps the user's choice over later calls.
            systemNotificationManager.createNotificationChannels(
                    Arrays.asList(
                            apptsChannel,
                            messagesChannel));
        }
    }

    /**
     * Shared body of both trackScreenLoadingTime overloads. It sends a timing hit whose category
     * is the mapped, optionally formatted screen title, with dimension as the timing variable and
     * metric as the label. Unmapped screen names send nothing.
     */
    private synchronized void trackUserTiming(String screenName,
                                              String areaOfUrl,
                                              long milliSeconds,
                                              String dimension,
                                              String metric) {
        // Get tracker.
        if (tracker == null) {
            // Same lazy, country-based tracker creation as in trackEvent and trackScreen.
            String googleAnalyticsPropertyId = BuildConfig.GOOGLE_ANALYTICS_PROPERTY_ID;

            if (!isUsaUser()) {
                googleAnalyticsPropertyId = BuildConfig.CANADA_GOOGLE_ANALYTICS_PROPERTY_ID;
            }

            tracker = GoogleAnalytics.getInstance(this).newTracker(googleAnalyticsPropertyId);
        }

        // Set screen ID.
        String screenId = screens.get(screenName);
        if (screenId != null) {
            if (areaOfUrl != null) {
                // Example: "Loxa Script" with "Hair" becomes the category "Loxa Script Hair".
                screenId = String.format(screenId, areaOfUrl);
            }

            // Send a timing.
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(screenId)
                    .setValue(milliSeconds)
                    .setVariable(dimension)
                    .setLabel(metric)
                    .build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before anything else so the activity count starts at zero and includes the
        // very first activity.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        // Assigned before the SDK and other set-up calls, so code they run can already reach
        // getInstance.
        instance = this;

        // Set up Urban Airship
        UAirship.takeOff(
                this,
                new UAirship.OnReadyCallback() {
                    @Override
                    public void onAirshipReady(UAirship airship) {
                        // Runs once the push library is ready, turning on user notifications for
                        // every install.
                        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
                    }
                }
        );

        // Makes the regular font the default for inflated text views; views can override it
        // through the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/ProximaNova-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Crash reporting is switched off when DEBUG is true, so only release builds report
        // crashes.
        Fabric.with(
                this, new Crashlytics.Builder()
                        .core(new CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build())
                        .build()
        );

        // Update Crash Analytics with current IP address
        LoxaBeautyUtils.updateCrashlyticsCurrentIpAddress();

        // Initialize the sdk to set up our common library
        LoxaBeautySdk.sdkInitialize(this.getApplicationContext());

        // Trim the cached instance states
        InstanceStateService.getInstance().trimInstancesStateCache();

        // Create notification channels (API 26+)
        createNotificationChannels();
    }

    /**
     * Sends a push-analytics custom event named eventName, carrying eventValue and a "category"
     * property set to eventCategory.
     */
    public synchronized void recordCustomUrbanEvent(String eventCategory, String eventName, int eventValue) {
        new CustomEvent
                .Builder(eventName)
                .setEventValue(eventValue)
                .addProperty("category", eventCategory)
                .create()
                .track();
    }

    /*
     * Track UrbanAirship predefined screens.
     */
    public synchronized void trackScreenForUrbanAirship(String screenName) {
        // Set screen ID.
        String screenId = screens.get(screenName);
        // Uses the mapped title as given, so unmapped names are skipped and %s templates are not
        // filled in.
        if (screenId != null) {
            UAirship.shared().getAnalytics().trackScreen(screenId);
        }
    }

    /**
     * Runs at most once per thread: both the normal path and the catch set isFlag to false, so the
     * loop ends after a single pass.
     */
    public class ScheduleBackGroundJob implements Runnable {
        @Override
        public void run() {

            boolean isFlag = true;
            while (isFlag) {
                try {
                    // Stays 0 when the 19-minute mark has already passed, including when
                    // loginTimeStamp is still 0, so the job is scheduled at once.
                    long interval = 0l;

                    // wait until 19 minutes after the login time stamp
                    if (System.currentTimeMillis()
                            < (loginTimeStamp + TimeUnit.MINUTES.toMillis(19))) {
                        // Example: a login 5 minutes ago gives an interval of 14 minutes, so the
                        // thread sleeps until 19 minutes after loginTimeStamp.
                        interval = (loginTimeStamp + TimeUnit.MINUTES.toMillis(19))
                                - System.currentTimeMillis();
                    }

                    Thread.sleep(interval);
                    // Checked after the sleep because the app may have gone to the background
                    // meanwhile; in that case nothing is scheduled.
                    if (isAppRunningForeground) {
                        SecurityUtils.scheduleBackgroundServiceJob(LoxaBeautyApp.this);
                    }
                    isFlag = false;
                } catch (Exception e) {
                    isFlag = false;
                    e.printStackTrace();
                }
            }
        }
    }

    public void scheduleJobThread() {

        // Compares the thread state name without regard to case against NEW and TERMINATED. A
        // thread that is still sleeping or running is left alone, so repeated foreground moves
        // never start two jobs.
        if ((myThread == null)
                || myThread.getState().toString().equalsIgnoreCase("new")
                || myThread.getState().toString().equalsIgnoreCase("terminated")) {

            myThread = new Thread(new ScheduleBackGroundJob());
            myThread.start();
        }

    }

    public boolean isCurrentDeviceATablet() {
        // A smallest width of 600dp or more counts as a tablet; a 411dp phone returns false and an
        // 800dp tablet returns true.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isCanadaUser() {
        // Compares the stored country with the exact strings "Canada" and "USA"; isCanadaUser and
        // isUsaUser can both be false for any other value.
        return PreferencesService.getInstance().getSelectedCountry().equals("Canada");
    }

    public boolean isUsaUser() {
        return PreferencesService.getInstance().getSelectedCountry().equals("USA");
    }

    public Stylist getLoggedInStylist() {
        return stylist;
    }

    /**
     * The flavor checks are answered from the user's selected country, not from
     * BuildConfig.FLAVOR.
     */
    public boolean isUsaFlavor() {
        return isUsaUser();
    }

    public boolean isCanadaFlavor() {
        return isCanadaUser();
    }

    public void updateLoggedInStylist(Stylist stylist) {
        // Passing null clears the stylist but leaves the last name and email that were sent to
        // Crashlytics in place.
        this.stylist = stylist;
        // If the logged in stylist has been set, update Crashlytics with the logged in user's details
        if (this.stylist != null) {
            // Update Crashlytics with the current logged in stylist's full name
            Crashlytics.setUserName(this.stylist.getFullName());
            // Update Crashlytics with the current logged in stylist's email address
            Crashlytics.setUserEmail(this.stylist.getEmail());
        }
    }

}
