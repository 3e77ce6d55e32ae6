/*
 * Provides the bottom navigation bar that screens embed, made of five tappable icons and a
 * notification badge. onCreateView inflates the bar, binds the icons to fields and routes every
 * icon tap through one listener into launchToolbarSelectedOption. That method records analytics
 * for the tapped icon, then opens the matching screen on top of its declared parent stack. The
 * host screen later calls updateToolbarIcons with its own TAG to highlight its icon and to show or
 * hide the unread badge. Because that method uses the bound fields, it must not run before
 * onCreateView.
 */
package com.jaldalix.stylist.view.dashboard;

import app.util.TextHelper;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsEditActivity;
import com.jaldalix.stylist.view.appointment.AppointmentHistoryActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.ShopWebViewActivity;
import com.jaldalix.stylist.view.product.PastBeautyScriptsActivity;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.jaldalix.stylist.view.service.QuickPayActivity;
import com.jaldalix.stylist.view.setting.AppSettingsActivity;
import com.jaldalix.stylist.view.setting.BeautyScriptSettings;
import com.jaldalix.stylist.view.setting.CheckoutSettingsActivity;
import com.jaldalix.stylist.view.setting.EditProfileSettingsActivity;
import com.jaldalix.stylist.view.setting.HelpActivity;
import com.jaldalix.stylist.view.setting.LegalActivity;
import com.jaldalix.stylist.view.setting.ProfileSettingsActivity;
import com.jaldalix.stylist.view.setting.SchedulingSettingsActivity;
import com.jaldalix.stylist.view.setting.SettingsActivity;
import com.jaldalix.stylist.view.setting.TimeZoneAndRemindersActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ToolbarFragment extends Fragment {

    /**
     * Tag used when logging a failed navigation.
     */
    public static final String TAG = ToolbarFragment.class.getName();

    // region Properties

    // region Firebase

    public FirebaseAnalytics firebaseAnalytics;

    // endregion

    // region UI Elements

    public ImageView toolbarDashboardIV;
    /**
     * Badge shown over the dashboard icon. It has no click listener and only updateToolbarIcons
     * changes its visibility.
     */
    public ImageView toolbarDashboardNotificationIV;
    public ImageView toolbarQuickPayIV;
    public ImageView toolbarScheduleIV;
    public ImageView toolbarMenuIV;
    public ImageView toolbarShopIV;

    // endregion

    // endregion Properties

    // region Constructors

    public ToolbarFragment() {

    }

    // endregion Constructors

    // region Methods

    private void launchToolbarSelectedOption(View view) {
        // Stays null when the id matches no case, so a tap from any other view opens nothing.
        Intent intent = null;

        // Each case sets the Firebase country user property, logs a Firebase event and records a
        // custom NAV_BAR event before choosing the target. The shop case records only the custom
        // event.
        switch (view.getId()) {
            case R.id.toolbarDashboardIV:
                // Firebase
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Dashboard_entry", null);
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.NAV_BAR.getName(), "Dashboard_entry", 1);

                intent = new Intent(getContext(), DashboardActivity.class);
                break;
            case R.id.toolbarQuickPayIV:
                // Firebase
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Quick_Pay_entry", null);
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.NAV_BAR.getName(), "Quick Pay entry", 1);

                intent = new Intent(getContext(), QuickPayActivity.class);
                break;
            case R.id.toolbarScheduleIV:
                // Firebase
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Schedule_entry", null);
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.NAV_BAR.getName(), "Schedule entry", 1);

                intent = new Intent(getContext(), ScheduleActivity.class);
                break;

            case R.id.toolbarMenuIV:
                // Firebase
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Menu_entry", null);
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.NAV_BAR.getName(), "Menu entry", 1);

                intent = new Intent(getContext(), SettingsActivity.class);
                break;

            case R.id.toolbarShopIV:
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.NAV_BAR.getName(), "Shop entry", 1);

                intent = new Intent(getContext(), ShopWebViewActivity.class);
                break;
        }

        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task and closes
        // whatever is above it, instead of stacking a copy.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                // addNextIntentWithParentStack puts the target's parent activities below it, so
                // Back from the new screen walks up that chain. The PendingIntent uses request
                // code 0 with FLAG_UPDATE_CURRENT and is sent at once.
                androidx.core.app.TaskStackBuilder.create(getContext()).addNextIntentWithParentStack(intent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT).send();
            } catch (PendingIntent.CanceledException e) {
                // If the PendingIntent was cancelled, the error is logged and the intent is
                // started directly, without the parent stack.
                Log.e(TAG, Log.getStackTraceString(e));
                startActivity(intent);
            }
        }
    }

    // endregion

    // region Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_toolbar, container, false);
        // Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Single listener shared by the five icons. It tells them apart by view id in
        // launchToolbarSelectedOption.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchToolbarSelectedOption(view);
            }
        };
        toolbarDashboardIV = view.findViewById(R.id.toolbarDashboardIV);
        toolbarDashboardIV.setOnClickListener(listener);
        toolbarDashboardNotificationIV = view.findViewById(R.id.toolbarDashboardNotificationIV);
        toolbarQuickPayIV = view.findViewById(R.id.toolbarQuickPayIV);
        toolbarQuickPayIV.setOnClickListener(listener);
        toolbarScheduleIV = view.findViewById(R.id.toolbarScheduleIV);
        toolbarScheduleIV.setOnClickListener(listener);
        toolbarMenuIV = view.findViewById(R.id.toolbarMenuIV);
        toolbarMenuIV.setOnClickListener(listener);
        toolbarShopIV = view.findViewById(R.id.toolbarShopIV);
        toolbarShopIV.setOnClickListener(listener);

        return view;
    }

    // endregion

    // region Toolbar State

    public void updateToolbarIcons(String startingTag) {
        // Every icon is reset to gray first, so only the branch below that matches leaves one icon
        // bronze. An unknown tag leaves all five gray.
        toolbarDashboardIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));
        toolbarQuickPayIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));
        toolbarScheduleIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));
        toolbarMenuIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));
        toolbarShopIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));

        // Tags are compared with equals, so startingTag must not be null. For example,
        // AppointmentDetailsActivity.TAG falls through to the last branch and tints the schedule
        // icon bronze.
        if (startingTag.equals(DashboardActivity.TAG)) {
            toolbarDashboardIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.bronze));
        } else if (startingTag.equals(QuickPayActivity.TAG)) {
            toolbarQuickPayIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.bronze));
        } else if (startingTag.equals(ShopWebViewActivity.TAG)) {
            toolbarShopIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.bronze));
        } else if (startingTag.equals(SettingsActivity.TAG)
                || startingTag.equals(HelpActivity.TAG)
                || startingTag.equals(AppSettingsActivity.TAG)
                || startingTag.equals(SchedulingSettingsActivity.TAG)
                || startingTag.equals(ProfileSettingsActivity.TAG)
                || startingTag.equals(EditProfileSettingsActivity.TAG)
                || startingTag.equals(BeautyScriptSettings.TAG)
                || startingTag.equals(AppointmentHistoryActivity.TAG)
                || startingTag.equals(LegalActivity.TAG)
                || startingTag.equals(CheckoutSettingsActivity.TAG)
                || startingTag.equals(TimeZoneAndRemindersActivity.TAG)
                || startingTag.equals(PastBeautyScriptsActivity.TAG)
                || startingTag.equals(BeautyScriptSettings.TAG)) {
            toolbarMenuIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.bronze));
        } else if (startingTag.equals(ScheduleActivity.TAG)
                || startingTag.equals(AppointmentDetailsActivity.TAG)
                || startingTag.equals(AppointmentDetailsEditActivity.TAG)) {
            toolbarScheduleIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.bronze));
        }

        // Check notifications here
        if (!TextUtils.isEmpty(PreferencesService.getInstance().retrieveSession())) {
            Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
            if (stylist != null) {
                Integer unread = stylist.getUnreadNotificationsCount();
                // A null or zero count hides the badge, while any other count, such as 3, shows
                // it. The count itself is not displayed.
                if (unread == null || unread == 0) {
                    toolbarDashboardNotificationIV.setVisibility(View.GONE);
                } else {
                    toolbarDashboardNotificationIV.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    // endregion
}
