/*
 * Lets the logged-in stylist pick a time zone from a spinner and toggle appointment reminders,
 * sending each change to the stylist API at once. Both controls build a Stylist carrying only the
 * changed field and pass it to updateTimeZoneAndApptReminder, which shows a loading dialog, calls
 * StylistService.update, and on success copies the non-null field into the cached logged-in
 * stylist. The itemSelected field swallows the spinner's first selection event so that setting up
 * the spinner does not send an update. Without a logged-in stylist the screen sends the user to
 * the dashboard and closes.
 */
package com.jaldalix.stylist.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimeZoneAndRemindersActivity extends CustomAppCompatActivity {

    // member variables
    public boolean itemSelected;
    /**
     * Looked up in onCreate and used without a null check in onResume.
     */
    public ToolbarFragment toolbarFragment;
    public static final String TAG = TimeZoneAndRemindersActivity.class.getName();

    /**
     * Saves the stylist's new time zone or appointment reminder setting to the API.
     *
     */
    private void updateTimeZoneAndApptReminder(final Stylist stylist) {
        // Dismissed in both callbacks, so every outcome of the update closes it.
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        StylistService.getInstance().update(stylist, new SimpleResponse() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                // The request object carries only the one field that changed; the other is null,
                // so only the changed setting is copied into the cached stylist.
                if (stylist.getTimeZone() != null) {
                    LoxaBeautyApp.getInstance().getLoggedInStylist()
                            .setTimeZone(stylist.getTimeZone());
                }
                if (stylist.getApptReminder() != null) {
                    LoxaBeautyApp.getInstance().getLoggedInStylist()
                            .setApptReminder(stylist.getApptReminder());
                }
            }

            @Override
            public void onError(String message) {
                loadingDialog.dismiss();
                // An "Unauthorized" message sends the user to the pre-sign-in screen; any other
                // message is shown as-is in a dialog.
                if (message.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(TimeZoneAndRemindersActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(TimeZoneAndRemindersActivity.this, message);
                }
            }
        });
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Listener of the back arrow button in the left corner of the screen.
     *
     * @param   view    The view that contains the click listener.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone_and_reminders);
        final Stylist loggedInStylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
        // The return is needed so the rest of onCreate never dereferences a null stylist.
        if (loggedInStylist == null) {
            LoxaBeautyUtils.goToDashboard(this);
            finish();
            return;
        }

        // Create a map of time zones, and populate the spinner with the time zones
        final LinkedHashMap<String, String> timeZones = LoxaBeautyUtils.getAvailableTimeZones();
        // The map's keys are time zone ids and its values are display names; its values keep
        // insertion order, so adapter position i matches the i-th map entry.
        List<String> timeZoneValues = (timeZones.values() instanceof List) ?
                (List<String>) timeZones.values() : new ArrayList<String>(timeZones.values());
        final Spinner spinner = (Spinner) findViewById(R.id.timeZoneAndRemindersSP);
        final ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_item, timeZoneValues);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // Looks up the display name for the stored id, then finds its position by name; if the
        // stored id is not in the map, the spinner stays on its first item.
        String name = timeZones.get(loggedInStylist.getTimeZone());
        if (name!=null) spinner.setSelection(dataAdapter.getPosition(name));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports its initial selection through this callback after the
                // adapter is set, which would otherwise send an update the user never made.
                if (itemSelected) {
                    final String prettyTimeZone = (String) parent.getSelectedItem();
                    boolean found = false;
                    if (prettyTimeZone != null) {
                        // Reverse lookup from display name to id; the loop stops at the first
                        // entry whose value matches, so duplicate names resolve to the earliest
                        // id.
                        for (Map.Entry<String, String> item : timeZones.entrySet()) {
                            if (prettyTimeZone.equals(item.getValue())) {
                                final Stylist stylist = new Stylist();
                                stylist.setTimeZone(item.getKey().toString());
                                updateTimeZoneAndApptReminder(stylist);
                                found = true;
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                } else {
                    // the first selection comes from the initial setup, not from the user
                    itemSelected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Setup the appointment reminder toggle based on users' current settings
        ToggleButton tb = (ToggleButton) findViewById(R.id.timeZoneAndRemindersTB);
        // A null reminder setting is shown as off.
        tb.setChecked(loggedInStylist.getApptReminder() != null ? loggedInStylist.getApptReminder() : false);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ToggleButton flips its checked state before calling the click listener, so
                // isChecked here is the new value the user just chose.
                ToggleButton tb = (ToggleButton) view;
                final Stylist stylist = new Stylist();
                stylist.setApptReminder(tb.isChecked());
                updateTimeZoneAndApptReminder(stylist);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        toolbarFragment = (ToolbarFragment)
                fragmentManager.findFragmentById(R.id.timeZoneAndRemindersToolbarFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarFragment.updateToolbarIcons(TAG);
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }
}
