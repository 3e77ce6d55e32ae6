/*
 * Base activity that gives every screen a set of shared services. Large Bundles pass between
 * activities through a static in-memory map keyed by a random id, and only that id travels in the
 * intent's "bundle" extra. Screen load time is measured by calling initApiCallsTiming with the
 * number of expected API calls, then decreaseApiCallsCount once per finished call; the elapsed
 * time is reported when the count reaches zero. onResume fetches the service base URL when none is
 * stored and records the screen for analytics. Login flows call
 * fetchPromtionalBannerImageAvailability, which may refresh the promotional banners and then,
 * unless called from the dashboard, checks Pravana availability and navigates to the dashboard.
 */
package com.jaldalix.stylist.view.custom;

import app.util.TextHelper;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldalix.sdk.callback.PravanaApiResponse;
import com.jaldalix.sdk.callback.PromotionalBannerApiResponse;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Pravana;
import com.jaldalix.sdk.object.PromotionalBanner;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.CosmoProfPromotionalBannerService;
import com.jaldalix.sdk.service.implementation.NewBaseUrlService;
import com.jaldalix.sdk.service.implementation.PravanaAvailabilityService;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.UrbanAirshipUtilService;
import com.jaldalix.stylist.view.SplashScreenActivity;
import com.jaldalix.stylist.view.dashboard.BannerImageNotify;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.urbanairship.UAirship;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public abstract class CustomAppCompatActivity extends AppCompatActivity
{
    public static final String TAG = CustomAppCompatActivity.class.getName();

    /**
     * Each constant carries the label string that trackEvent forwards to the app's analytics
     * tracking.
     */
    public enum EventCategory
    {
        APP("App"),
        WELCOME("Sign_In"),
        FORGOT_PASSWORD("Forgot_Password"),
        CREATE_ACCOUNT("Create_Account"),
        REGISTER_CARD("Register_Card"),
        LOGIN("Login"),
        ACCOUNT_ACTIVATION("Account_Activation_Started"),
        MAIN("Main"),
        QUICK_PAY("Quick_Pay"),
        NAV_BAR("Nav_Bar"),
        BEAUTYSCRIPT("BeautyScript"),
        SHOP("Shopping"),
        INSPIRATION("Inspiration"),
        CLIENT("Client"),
        APPOINTMENT("Appointment"),
        CARD_LOOKUP("Card_Lookup"),
        DIGITAL_CARD("Digital_Card"),
        PRODUCT_SEARCH("Product_Search");

        public String name;

        EventCategory(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Stays 0 until initApiCallsTiming runs. decreaseApiCallsCount reports a loading time only
     * when this is non-zero.
     */
    public long startScreenLoadingTime;
    public int apiCallsCount;
    /**
     * When set, onDestroy deletes the instance state stored under this id once the activity is
     * finishing for good.
     */
    public String savedInstanceStateId;

    /**
     * Static, so it is shared by all activities in the process and exists only in memory. Entries
     * stay until getDataAndRemove takes them out.
     */
    public static HashMap<String, Bundle> data;

    /**
     * Signs the user out in a fixed order: it drops push messages for the selected country, then
     * clears the session, the stored stylist id, the logged-in stylist and the cache. It cancels
     * the job scheduled under id 123 and clears the Urban Airship named user. Only then does it
     * open sign-in.
     */
    public static void goToPreSignInActivity(Context context)
    {
        // make sure to remove all the push message
        UrbanAirshipUtilService.getInstance().setUAMessageRemovePush(com.jaldalix.stylist.service.PreferencesService.getInstance().getSelectedCountry());

        // clear all session and user settings
        SessionService.getInstance().clearSession();
        com.jaldalix.stylist.service.PreferencesService.getInstance().saveLastLoggedInStylistId(null);
        LoxaBeautyApp.getInstance().updateLoggedInStylist(null);
        CacheService.getInstance().invalidate();

        // cancel the scheduled job
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(123);

        // clear the urban airship user id
        UAirship.shared().getNamedUser().setId(null);
        UAirship.shared().getNamedUser().forceUpdate();

        // finally take to signin activity
        Intent intent = new Intent(context, SignInActivity.class);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TASK discards the whole back
        // stack, so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public synchronized void decreaseApiCallsCount()
    {
        decreaseApiCallsCount(null, null);
    }

    /**
     * Pre-decrements, so the report fires only on the call that takes the count to exactly zero.
     * For example, after initApiCallsTiming(2) the first call leaves 1 and the second leaves 0 and
     * reports end minus start. Any further calls go negative and never report again. A null
     * screenName is reported as the activity's class name.
     */
    public synchronized void decreaseApiCallsCount(String screenName, String screenId)
    {
        if(--apiCallsCount == 0 && startScreenLoadingTime != 0)
        {
            long endTime = new Date().getTime();
            LoxaBeautyApp.getInstance().trackScreenLoadingTime(screenName == null ? getClass().getName() : screenName, screenId, endTime - startScreenLoadingTime);
        }
    }

    // The intent argument is to retrieve bundle data from an activity by passing the intent within it
    private Bundle getData(Intent intent, boolean removeAfter)
    {
        String id = null;
        Bundle return_data = null;

        if(intent == null)
        {
            id = getIntent().getStringExtra("bundle");
        }
        else id = intent.getStringExtra("bundle");

        if(id != null)
        {
            if(data == null)
            {
                String message = "Could not find a cache available (data=null)";
                Crashlytics.log(message);
            }
            else
            {
                return_data = data.get(id);

                if(return_data == null)
                {
                    String message = String.format("Could not find bundle in cache (current size=%d)", data.size());
                    Crashlytics.log(message);
                }
                else if(removeAfter)
                {
                    data.remove(id);
                }
            }
        }
        else
        {
            return_data = new Bundle();
        }

        return return_data;
    }

    // This is to get bundle data of this activity's intent and remove it from the cache
    public Bundle getDataAndRemove()
    {
        return getData(null, true);
    }

    // The intent argument is to get bundle data in an activity by passing the intent within it. This comes handy when we cannot call getDataAndRemove within an activity because getIntent returns the old one.
    public Bundle getDataAndRemove(Intent intent)
    {
        return getData(intent, true);
    }

    /**
     * Stores the Bundle under a fresh UUID and puts only that key into the intent. The receiving
     * activity must read it with getDataAndRemove, or the entry stays in the map.
     */
    public static String setData(Intent intent, Bundle data_to_be_put)
    {
        if(data == null)
        {
            data = new HashMap<>();
        }

        String unique_identifier = UUID.randomUUID().toString();
        data.put(unique_identifier, data_to_be_put);
        intent.putExtra("bundle", unique_identifier);

        return unique_identifier;
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();

        if(view != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void trackEvent(EventCategory category, String action, String label, Long value)
    {
        LoxaBeautyApp.getInstance().trackEvent(category, action, label, value);
    }

    public void recordCustomUrbanEvent(String event, String value, int paid)
    {
        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(event, value, paid);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Screens resumed without a stored base URL try to fetch one. The splash screen is skipped
        // by comparing the class name case-insensitively with SplashScreenActivity.TAG.
        if(TextUtils.isEmpty(com.jaldalix.sdk.service.PreferencesService.getInstance().getServiceBaseUrl()) && !getClass().getName()
              .equalsIgnoreCase(SplashScreenActivity.TAG))
        {
            fetchServiceBaseUrl();
        }

        // Runs on every resume, so the current screen is reported each time the activity returns
        // to the foreground, not only on first creation.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, getClass().getName(), null);
        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship(getClass().getName());
    }

    /**
     * Call this before starting the counted API calls. It records the start time and the number of
     * decreaseApiCallsCount calls needed before a report is made.
     */
    public void initApiCallsTiming(int count)
    {
        startScreenLoadingTime = TextHelper.getCurrentTimeMillis();
        apiCallsCount = count;
    }

    @Override
    public void onDestroy()
    {
        // the activity is destroyed permanently and not because of rotation
        if(isFinishing() && savedInstanceStateId != null)
        {
            InstanceStateService.getInstance().deleteInstanceState(savedInstanceStateId);
        }

        super.onDestroy();
    }

    public void fetchServiceBaseUrl()
    {
        NewBaseUrlService.getInstance().getServiceBaseUrl(new SimpleResponse()
        {
            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError(String errorMessage)
            {
            }

            @Override
            public void onSuccess(String baseUrl)
            {
                // Empty results and errors leave the stored URL empty, so the next onResume tries
                // the fetch again.
                if(!TextUtils.isEmpty(baseUrl))
                {
                    com.jaldalix.sdk.service.PreferencesService.getInstance().saveServiceBaseUrl(baseUrl);
                }
            }
        });
    }

    /**
     * Refreshes the banners when no first banner URL is saved or when the refresh interval has
     * passed. Otherwise it goes straight to the Pravana check. The request is sent with "CA" for
     * the Canada flavor and "US" otherwise. When isFromDashBoard is true, the chain stops after
     * the banner request and no navigation happens.
     */
    public void fetchPromtionalBannerImageAvailability(final LoginDto loginDto, final boolean isException,
          final NavigateToDashBoard toDashBoard, final boolean isFromDashBoard, final BannerImageNotify bannerImageNotify)
    {
        String selectedLocalCountry = LoxaBeautyApp.getInstance().isCanadaFlavor() ? "CA" : "US";
        final String previousImageURL = PreferencesService.getInstance()
              .getPromotionBannerDetail("promotionBannerImageURL");
        final String previousImageURL1 = PreferencesService.getInstance()
              .getPromotionBannerDetail("promotionBannerImageURL1");

        if(previousImageURL == null || makePromotionalApiCallOnTimeDifference())
        {
            CosmoProfPromotionalBannerService.getInstance()
                  .getPromotionalBanner("Android", selectedLocalCountry, new PromotionalBannerApiResponse()
                  {
                      @Override
                      public void onSuccess()
                      {
                      }

                      @Override
                      public void onSuccess(PromotionalBanner promotionalBanner)
                      {
                          super.onSuccess(promotionalBanner);

                          // Saves the request time as text in the same pattern that
                          // makePromotionalApiCallOnTimeDifference later parses. Changing one
                          // pattern without the other breaks the comparison.
                          SimpleDateFormat form = new SimpleDateFormat("MM dd yyyy, hh:mm:ss aa");
                          String dateToSave = form.format(Calendar.getInstance().getTime());
                          if(promotionalBanner != null)
                          {
                              com.jaldalix.stylist.service.PreferencesService.getInstance().setTimeInterval(promotionalBanner.getmPromoRefreshInterval());
                              com.jaldalix.stylist.service.PreferencesService.getInstance().setApiCallRequestTime(dateToSave);

                              // Both branches save the banner. The branch only decides whether to
                              // notify, which happens when a previous URL existed and differs,
                              // ignoring case, from the new one.
                              if(previousImageURL != null && !previousImageURL.equalsIgnoreCase(promotionalBanner.ismPromotionalBannerImage())
                                    && bannerImageNotify != null)
                              {
                                  PreferencesService.getInstance()
                                        .savePromotionBanner(promotionalBanner.getmPromotionalBannerRedirectURL(),
                                              promotionalBanner.ismPromotionalBannerImage());
                                  bannerImageNotify.onNotify();
                              }
                              else
                              {
                                  PreferencesService.getInstance()
                                        .savePromotionBanner(promotionalBanner.getmPromotionalBannerRedirectURL(),
                                              promotionalBanner.ismPromotionalBannerImage());
                              }

                              // Checked separately from the first banner, so a single response can
                              // call onNotify twice, once for each changed banner.
                              if(previousImageURL1 != null && !previousImageURL1
                                    .equalsIgnoreCase(promotionalBanner.ismSecondPromotionalBannerImage())
                                    && bannerImageNotify != null)
                              {
                                  PreferencesService.getInstance()
                                        .saveSecondPromotionBanner(promotionalBanner.getmSecondPromotionalBannerRedirectURL(),
                                              promotionalBanner.ismSecondPromotionalBannerImage());
                                  bannerImageNotify.onNotify();
                              }
                              else
                              {
                                  PreferencesService.getInstance()
                                        .saveSecondPromotionBanner(promotionalBanner.getmSecondPromotionalBannerRedirectURL(),
                                              promotionalBanner.ismSecondPromotionalBannerImage());
                              }
                          }

                          if(!isFromDashBoard)
                          {
                              getPravanAvailability(loginDto, isException, toDashBoard);
                          }
                      }

                      @Override
                      public void onError(String message)
                      {
                          super.onError(message);

                          // A failed banner request still continues the login chain, so navigation
                          // does not depend on the banner service.
                          if(!isFromDashBoard)
                          {
                              getPravanAvailability(loginDto, isException, toDashBoard);
                          }
                      }
                  });
        }
        else
        {
            getPravanAvailability(loginDto, isException, toDashBoard);
        }
    }

    /**
     * Only non-Canada flavors ask the Pravana service, and success saves its URLs and enabled
     * flags. Success, error and the Canada path all navigate the same way: loginDto is passed only
     * when isException is false and loginDto is non-null, and null is passed otherwise. A null
     * toDashBoard means no navigation.
     */
    private void getPravanAvailability(final LoginDto loginDto, final boolean isException,
          final NavigateToDashBoard toDashBoard)
    {
        if(!LoxaBeautyApp.getInstance().isCanadaFlavor())
        {
            PravanaAvailabilityService.getInstance().getPravanaAvailability(new PravanaApiResponse()
            {
                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onSuccess(Pravana pravana)
                {

                    PreferencesService.getInstance()
                          .savePravanaUrl(pravana.getmPravanaDashboardUrl(), pravana.ismPravanaDashBoardEnabled(),
                                pravana.getmPravanaSettingdUrl(), pravana.ismPravanaSettingEnabled());
                    if(toDashBoard != null)
                    {
                        if(!isException && loginDto != null)
                        {
                        toDashBoard.navigateToDashboard(loginDto);
                    }
                    else
                    {
                        toDashBoard.navigateToDashboard(null);
                    }
                    }

                }

                @Override
                public void onError(String message)
                {
                    if(toDashBoard != null)
                    {
                        if(!isException && loginDto != null)
                        {
                            toDashBoard.navigateToDashboard(loginDto);
                        }
                        else
                        {
                            toDashBoard.navigateToDashboard(null);
                        }
                    }
                }
            });
        }
        else
        {
            if(toDashBoard != null)
            {
                if(!isException && loginDto != null)
                {
                    toDashBoard.navigateToDashboard(loginDto);
                }
                else
                {
                    toDashBoard.navigateToDashboard(null);
                }
            }
        }
    }

    public boolean makePromotionalApiCallOnTimeDifference()
    {
        // The pattern keeps seconds and a 12-hour clock with an AM/PM marker. Both times are
        // parsed back with it, so both are truncated to whole seconds.
        SimpleDateFormat form = new SimpleDateFormat("MM dd yyyy, hh:mm:ss aa");
        String savedDate = com.jaldalix.stylist.service.PreferencesService.getInstance().getApiCallRequestTime();
        String currentTime = form.format(Calendar.getInstance().getTime());
        if(savedDate != null && currentTime != null)
        {
            Date date1 = null, date2 = null;
            try
            {
                date1 = form.parse(savedDate);
                date2 = form.parse(currentTime);
            }
            catch(ParseException ex)
            {
                ex.printStackTrace();
            }
            if(date2 != null && date1 != null)
            {
                // The difference is in seconds and is compared directly with the stored interval.
                // For example, a saved 10:00:00 AM and a current 10:05:00 AM give 300, which
                // exceeds an interval of 120 and returns true.
                long difference = (date2.getTime() - date1.getTime()) / 1000;
                long minutes = Long.valueOf(com.jaldalix.stylist.service.PreferencesService.getInstance().getTimeInterval());

                if(difference > minutes)
                {
                    return true;
                }
            }

        }

        // Returns false when no request time is saved or either parse fails, which means no
        // refresh is triggered on those grounds.
        return false;
    }


}
