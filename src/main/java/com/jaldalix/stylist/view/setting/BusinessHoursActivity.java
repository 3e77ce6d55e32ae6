/*
 * Shows a stylist's weekly business hours and lets the user edit and save them. Each of the seven
 * days has a label and a pair of open and close spinners, and all fourteen spinners share one
 * adapter of time strings. The edit flag switches between a read-only view mode and an edit mode.
 * View mode loads the stylist from the service and fills the spinners. Edit mode fills them from
 * the cached logged-in stylist, and tapping a day label turns that day on or off by swapping its
 * left icon. Saving checks each visible day, sends the collected hours in an update, and on
 * success returns to view mode, which reloads from the server.
 */
package com.jaldalix.stylist.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.BusinessHour;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyException;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusinessHoursActivity extends CustomAppCompatActivity {
    public static final String TAG = BusinessHoursActivity.class.getName();

    /**
     * Day names are the keys for matching the stylist's hours to rows in showBusinessHours and are
     * also the day value sent in each new BusinessHour. They must equal the strings returned by
     * getDayOfTheWeek, or that day shows as off.
     */
    public static final String MONDAY = "Monday";
    public static final String TUESDAY = "Tuesday";
    public static final String WEDNESDAY = "Wednesday";
    public static final String THURSDAY = "Thursday";
    public static final String FRIDAY = "Friday";
    public static final String SATURDAY = "Saturday";
    public static final String SUNDAY = "Sunday";

    public ToolbarFragment toolbarFragment;
    public ScrollView businessHoursSV;
    /**
     * One adapter is shared by all fourteen spinners. Its item positions set the time order used
     * by the check in getBusinessHour, and its getPosition maps stored times back to spinner
     * selections.
     */
    public ArrayAdapter<String> hoursArrayAdapter;
    public TextView businessHoursSundayTV;
    public Spinner businessHoursOpenSundaySP;
    public Spinner businessHoursCloseSundaySP;
    public TextView businessHoursMondayTV;
    public Spinner businessHoursOpenMondaySP;
    public Spinner businessHoursCloseMondaySP;
    public TextView businessHoursTuesdayTV;
    public Spinner businessHoursOpenTuesdaySP;
    public Spinner businessHoursCloseTuesdaySP;
    public TextView businessHoursWednesdayTV;
    public Spinner businessHoursOpenWednesdaySP;
    public Spinner businessHoursCloseWednesdaySP;
    public TextView businessHoursThursdayTV;
    public Spinner businessHoursOpenThursdaySP;
    public Spinner businessHoursCloseThursdaySP;
    public TextView businessHoursFridayTV;
    public Spinner businessHoursOpenFridaySP;
    public Spinner businessHoursCloseFridaySP;
    public TextView businessHoursSaturdayTV;
    public Spinner businessHoursOpenSaturdaySP;
    public Spinner businessHoursCloseSaturdaySP;
    public TextView businessHoursCancelTV;
    public Button businessHoursSaveBT;
    public TextView businessHoursEditTV;
    /**
     * In edit mode this is the left icon of a day label when the day is off. updateWorkingDay
     * compares bitmaps against it to read the day's on or off state.
     */
    public Drawable removeDisabledDrawable;
    /**
     * In edit mode this is the left icon of a day label when the day is on.
     */
    public Drawable tickDrawable;
    public ImageView goBackIV;

    /**
     * True in edit mode. It gates switchWorkingDay and updateBusinessHours and decides whether
     * setBusinessHour draws the day icons.
     */
    public boolean edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_hours);
        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.businessToolbarFragment);
        goBackIV = findViewById(R.id.goBackIV);
        businessHoursCancelTV = findViewById(R.id.businessHoursCancelTV);
        businessHoursSaveBT = findViewById(R.id.businessHoursSaveBT);
        businessHoursEditTV = findViewById(R.id.businessHoursEditTV);
        businessHoursSV = findViewById(R.id.businessHoursSV);
        // Both icons are loaded once and reused on every label, so the bitmap comparison in
        // updateWorkingDay compares against the same image each time.
        removeDisabledDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.remove_disabled);
        tickDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.tick);

        // The interval strings must be listed in ascending time order, because getBusinessHour
        // compares spinner positions rather than parsed times.
        final String[] hoursStringArray = getResources().getStringArray(R.array.business_hours_interval);
        // Both overrides center the row text. The cast assumes the row layouts are TextViews.
        hoursArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, hoursStringArray) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setGravity(Gravity.CENTER);
                return view;
            }
        };
        hoursArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        businessHoursSundayTV = findViewById(R.id.businessHoursSundayTV);
        businessHoursOpenSundaySP = findViewById(R.id.businessHoursOpenSundaySP);
        businessHoursOpenSundaySP.setAdapter(hoursArrayAdapter);
        // Spinners start hidden. A day's pair becomes visible only when showBusinessHours finds
        // hours for that day or the user turns the day on.
        businessHoursOpenSundaySP.setVisibility(View.INVISIBLE);
        businessHoursCloseSundaySP = findViewById(R.id.businessHoursCloseSundaySP);
        businessHoursCloseSundaySP.setAdapter(hoursArrayAdapter);
        businessHoursCloseSundaySP.setVisibility(View.INVISIBLE);

        businessHoursMondayTV = findViewById(R.id.businessHoursMondayTV);
        businessHoursOpenMondaySP = findViewById(R.id.businessHoursOpenMondaySP);
        businessHoursOpenMondaySP.setAdapter(hoursArrayAdapter);
        businessHoursOpenMondaySP.setVisibility(View.INVISIBLE);
        businessHoursCloseMondaySP = findViewById(R.id.businessHoursCloseMondaySP);
        businessHoursCloseMondaySP.setAdapter(hoursArrayAdapter);
        businessHoursCloseMondaySP.setVisibility(View.INVISIBLE);

        businessHoursTuesdayTV = findViewById(R.id.businessHoursTuesdayTV);
        businessHoursOpenTuesdaySP = findViewById(R.id.businessHoursOpenTuesdaySP);
        businessHoursOpenTuesdaySP.setAdapter(hoursArrayAdapter);
        businessHoursOpenTuesdaySP.setVisibility(View.INVISIBLE);
        businessHoursCloseTuesdaySP = findViewById(R.id.businessHoursCloseTuesdaySP);
        businessHoursCloseTuesdaySP.setAdapter(hoursArrayAdapter);
        businessHoursCloseTuesdaySP.setVisibility(View.INVISIBLE);

        businessHoursWednesdayTV = findViewById(R.id.businessHoursWednesdayTV);
        businessHoursOpenWednesdaySP = findViewById(R.id.businessHoursOpenWednesdaySP);
        businessHoursOpenWednesdaySP.setAdapter(hoursArrayAdapter);
        businessHoursOpenWednesdaySP.setVisibility(View.INVISIBLE);
        businessHoursCloseWednesdaySP = findViewById(R.id.businessHoursCloseWednesdaySP);
        businessHoursCloseWednesdaySP.setAdapter(hoursArrayAdapter);
        businessHoursCloseWednesdaySP.setVisibility(View.INVISIBLE);

        businessHoursThursdayTV = findViewById(R.id.businessHoursThursdayTV);
        businessHoursOpenThursdaySP = findViewById(R.id.businessHoursOpenThursdaySP);
        businessHoursOpenThursdaySP.setAdapter(hoursArrayAdapter);
        businessHoursOpenThursdaySP.setVisibility(View.INVISIBLE);
        businessHoursCloseThursdaySP = findViewById(R.id.businessHoursCloseThursdaySP);
        businessHoursCloseThursdaySP.setAdapter(hoursArrayAdapter);
        businessHoursCloseThursdaySP.setVisibility(View.INVISIBLE);

        businessHoursFridayTV = findViewById(R.id.businessHoursFridayTV);
        businessHoursOpenFridaySP = findViewById(R.id.businessHoursOpenFridaySP);
        businessHoursOpenFridaySP.setAdapter(hoursArrayAdapter);
        businessHoursOpenFridaySP.setVisibility(View.INVISIBLE);
        businessHoursCloseFridaySP = findViewById(R.id.businessHoursCloseFridaySP);
        businessHoursCloseFridaySP.setAdapter(hoursArrayAdapter);
        businessHoursCloseFridaySP.setVisibility(View.INVISIBLE);

        businessHoursSaturdayTV = findViewById(R.id.businessHoursSaturdayTV);
        businessHoursOpenSaturdaySP = findViewById(R.id.businessHoursOpenSaturdaySP);
        businessHoursOpenSaturdaySP.setAdapter(hoursArrayAdapter);
        businessHoursOpenSaturdaySP.setVisibility(View.INVISIBLE);
        businessHoursCloseSaturdaySP = findViewById(R.id.businessHoursCloseSaturdaySP);
        businessHoursCloseSaturdaySP.setAdapter(hoursArrayAdapter);
        businessHoursCloseSaturdaySP.setVisibility(View.INVISIBLE);

        // Starts in view mode, which begins the server load.
        goToBusinessHours();
    }

    /**
     * Does nothing outside edit mode, where the labels have no icon to toggle. The clicked view's
     * id picks the matching spinner pair, and an id not listed falls through without effect.
     */
    public void switchWorkingDay(View view) {
        if (edit) {
            TextView textView = (TextView) view;
            switch (view.getId()) {
                case R.id.businessHoursMondayTV:
                    updateWorkingDay(textView, businessHoursOpenMondaySP, businessHoursCloseMondaySP);
                    break;
                case R.id.businessHoursTuesdayTV:
                    updateWorkingDay(textView, businessHoursOpenTuesdaySP, businessHoursCloseTuesdaySP);
                    break;
                case R.id.businessHoursWednesdayTV:
                    updateWorkingDay(textView, businessHoursOpenWednesdaySP, businessHoursCloseWednesdaySP);
                    break;
                case R.id.businessHoursThursdayTV:
                    updateWorkingDay(textView, businessHoursOpenThursdaySP, businessHoursCloseThursdaySP);
                    break;
                case R.id.businessHoursFridayTV:
                    updateWorkingDay(textView, businessHoursOpenFridaySP, businessHoursCloseFridaySP);
                    break;
                case R.id.businessHoursSaturdayTV:
                    updateWorkingDay(textView, businessHoursOpenSaturdaySP, businessHoursCloseSaturdaySP);
                    break;
                case R.id.businessHoursSundayTV:
                    updateWorkingDay(textView, businessHoursOpenSundaySP, businessHoursCloseSundaySP);
                    break;
            }
        }
    }

    /**
     * Reads the day's current state from its left compound drawable. If that bitmap matches the
     * disabled icon, the day is turned on; any other icon turns it off.
     */
    private void updateWorkingDay(TextView textView, Spinner openSP, Spinner closeSP) {
        Drawable drawable = textView.getCompoundDrawables()[0];
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap removeDisableBitmap = ((BitmapDrawable) removeDisabledDrawable).getBitmap();
        if (bitmap.sameAs(removeDisableBitmap)) {
            //Day selected
            textView.setCompoundDrawablesWithIntrinsicBounds(tickDrawable, null, null, null);
            openSP.setVisibility(View.VISIBLE);
            // Both spinners restart at position 0, so the user must move the close time past the
            // open time before saving. Otherwise 0 >= 0 makes getBusinessHour throw for this day.
            openSP.setSelection(0);
            closeSP.setVisibility(View.VISIBLE);
            closeSP.setSelection(0);
        } else {
            //Day not selected
            textView.setCompoundDrawablesWithIntrinsicBounds(removeDisabledDrawable, null, null, null);
            // Hiding the spinners is enough to mark the day off, because getBusinessHour returns
            // null when the open spinner is not visible, so the day is left out of the save.
            openSP.setVisibility(View.INVISIBLE);
            closeSP.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing outside edit mode. Builds one BusinessHour per working day and sends them in a
     * Stylist that holds only the hours. On any failure the screen stays in edit mode.
     */
    public void updateBusinessHours(View view) {
        if (edit) {
            Map<String, BusinessHour> businessHourMap = new HashMap<>();
            try {
                // Days are checked from Sunday to Saturday. The first day whose open position is
                // not before its close position throws; its message is shown and nothing is sent.
                BusinessHour businessHour = getBusinessHour(businessHoursOpenSundaySP, businessHoursCloseSundaySP, SUNDAY);
                // Off days store null values, so after this block the map holds all seven keys.
                businessHourMap.put(SUNDAY, businessHour);

                businessHour = getBusinessHour(businessHoursOpenMondaySP, businessHoursCloseMondaySP, MONDAY);
                businessHourMap.put(MONDAY, businessHour);

                businessHour = getBusinessHour(businessHoursOpenTuesdaySP, businessHoursCloseTuesdaySP, TUESDAY);
                businessHourMap.put(TUESDAY, businessHour);

                businessHour = getBusinessHour(businessHoursOpenWednesdaySP, businessHoursCloseWednesdaySP, WEDNESDAY);
                businessHourMap.put(WEDNESDAY, businessHour);

                businessHour = getBusinessHour(businessHoursOpenThursdaySP, businessHoursCloseThursdaySP, THURSDAY);
                businessHourMap.put(THURSDAY, businessHour);

                businessHour = getBusinessHour(businessHoursOpenFridaySP, businessHoursCloseFridaySP, FRIDAY);
                businessHourMap.put(FRIDAY, businessHour);

                businessHour = getBusinessHour(businessHoursOpenSaturdaySP, businessHoursCloseSaturdaySP, SATURDAY);
                businessHourMap.put(SATURDAY, businessHour);
            } catch (LoxaBeautyException loxaBeautyException) {
                LoxaBeautyDialogUtils.showCustomDialog(this,loxaBeautyException.getMessage());
                return;
            }
            List<BusinessHour> businessHours = new ArrayList<>();
            if (businessHourMap.isEmpty()) {
                //Nothing to add
            } else {
                // HashMap iteration order is unspecified, so the list is not in weekday order.
                // Nulls for off days are dropped here, and if every day is off an empty list is
                // sent.
                Set<String> keys = businessHourMap.keySet();
                for (String key : keys) {
                    BusinessHour businessHour = businessHourMap.get(key);
                    if (businessHour != null) {
                        businessHours.add(businessHour);
                    }
                }
            }
            // Only the business hours are set on this new Stylist before it is passed to update.
            Stylist stylist = new Stylist();
            stylist.setBusinessHours(businessHours);
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            loadingDialog.show();
            StylistService.getInstance().update(stylist, new SimpleResponse() {
                @Override
                public void onError(String errorMessage) {
                    loadingDialog.dismiss();
                    // Only the exact message "Unauthorized" leads to the pre sign-in screen. Any
                    // other message is shown in a dialog, and the user stays in edit mode with
                    // their edits.
                    if (errorMessage.equals("Unauthorized")) {
                        //Unauthorized, go back to the pre sign in screen
                        goToPreSignInActivity(BusinessHoursActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(BusinessHoursActivity.this, errorMessage);
                    }
                }

                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    // Returns to view mode, which reloads from the server, so the screen shows the
                    // hours as the service now returns them.
                    goToBusinessHours();
                }
            });
        }
    }

    /**
     * Returns null when the day is off (open spinner not visible) or when either spinner has no
     * selection (position -1). For example, open at index 2 and close at index 5 gives
     * BusinessHour(day, item 2, item 5). Open 4 and close 4 throws the warning formatted with the
     * day name.
     */
    private BusinessHour getBusinessHour(Spinner openTimeSP, Spinner closeTimeSP, String day) throws LoxaBeautyException {
        int openTimePosition = openTimeSP.getSelectedItemPosition();
        int closeTimePosition = closeTimeSP.getSelectedItemPosition();
        if (openTimeSP.getVisibility() == View.VISIBLE && openTimePosition != -1 && closeTimePosition != -1) {
            if (openTimePosition >= closeTimePosition) {
                throw new LoxaBeautyException(getString(R.string.business_hours_warning, day));
            } else {
                String startTime = (String) openTimeSP.getSelectedItem();
                String endTime = (String) closeTimeSP.getSelectedItem();
                // The stored times are the adapter's display strings, which setBusinessHour later
                // matches back to positions with getPosition.
                return new BusinessHour(day, startTime, endTime);
            }
        } else {
            return null;
        }
    }

    public void editBusinessHours(View view) {
        goToEditBusinessHours();
    }

    public void goBack(View view) {
        // Leaves the screen without saving anything.
        finish();
    }

    public void cancel(View view) {
        // Discards edits by returning to view mode, which reloads from the server instead of
        // restoring earlier spinner values.
        goToBusinessHours();
    }

    private void goToBusinessHours() {
        // The flag must be set before refreshBusinessHours, which reads it to choose the mode.
        edit = false;
        refreshBusinessHours();
    }

    private void goToEditBusinessHours() {
        edit = true;
        refreshBusinessHours();
    }

    private void refreshBusinessHours() {
        // Each mode switch starts with the list scrolled to the top.
        businessHoursSV.fullScroll(View.FOCUS_UP);
        if (edit) {
            //Get Stylist object
            Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
            if (stylist == null) {
                return;
            }
            // Runs before the spinners are enabled, so the day icons and selections come from the
            // stored hours.
            showBusinessHours(stylist);
            // Edit mode swaps the back arrow and Edit text for Cancel and Save; view mode does the
            // reverse.
            goBackIV.setVisibility(View.GONE);
            businessHoursCancelTV.setVisibility(View.VISIBLE);
            businessHoursSaveBT.setVisibility(View.VISIBLE);
            businessHoursEditTV.setVisibility(View.GONE);
            enableEditBusinessHour(businessHoursOpenSundaySP, businessHoursCloseSundaySP);
            enableEditBusinessHour(businessHoursOpenMondaySP, businessHoursCloseMondaySP);
            enableEditBusinessHour(businessHoursOpenTuesdaySP, businessHoursCloseTuesdaySP);
            enableEditBusinessHour(businessHoursOpenWednesdaySP, businessHoursCloseWednesdaySP);
            enableEditBusinessHour(businessHoursOpenThursdaySP, businessHoursCloseThursdaySP);
            enableEditBusinessHour(businessHoursOpenFridaySP, businessHoursCloseFridaySP);
            enableEditBusinessHour(businessHoursOpenSaturdaySP, businessHoursCloseSaturdaySP);
        } else {
            // The load is asynchronous, so the controls below are disabled first. The spinners are
            // filled later, when onSuccess calls showBusinessHours.
            loadBusinessHours();
            goBackIV.setVisibility(View.VISIBLE);
            businessHoursCancelTV.setVisibility(View.GONE);
            businessHoursSaveBT.setVisibility(View.GONE);
            businessHoursEditTV.setVisibility(View.VISIBLE);
            disabledEditBusinessHour(businessHoursSundayTV, businessHoursOpenSundaySP, businessHoursCloseSundaySP);
            disabledEditBusinessHour(businessHoursMondayTV, businessHoursOpenMondaySP, businessHoursCloseMondaySP);
            disabledEditBusinessHour(businessHoursTuesdayTV, businessHoursOpenTuesdaySP, businessHoursCloseTuesdaySP);
            disabledEditBusinessHour(businessHoursWednesdayTV, businessHoursOpenWednesdaySP, businessHoursCloseWednesdaySP);
            disabledEditBusinessHour(businessHoursThursdayTV, businessHoursOpenThursdaySP, businessHoursCloseThursdaySP);
            disabledEditBusinessHour(businessHoursFridayTV, businessHoursOpenFridaySP, businessHoursCloseFridaySP);
            disabledEditBusinessHour(businessHoursSaturdayTV, businessHoursOpenSaturdaySP, businessHoursCloseSaturdaySP);
        }
    }

    private void enableEditBusinessHour(Spinner openTimeSP, Spinner closeTimeSP) {
        // Enabled spinners get the arrow background so they look editable.
        openTimeSP.setEnabled(true);
        openTimeSP.setBackgroundResource(R.drawable.black_down_arrow_white_spinner);
        closeTimeSP.setEnabled(true);
        closeTimeSP.setBackgroundResource(R.drawable.black_down_arrow_white_spinner);
    }

    private void disabledEditBusinessHour(TextView textView, Spinner openTimeSP, Spinner closeTimeSP) {
        // Removing the label icon hides the on/off toggle in view mode. Background 0 removes the
        // spinner arrow.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        openTimeSP.setEnabled(false);
        openTimeSP.setBackgroundResource(0);
        closeTimeSP.setEnabled(false);
        closeTimeSP.setBackgroundResource(0);
    }


    /**
     * A null hours list leaves every row unchanged. If the list repeats a day name, the later
     * entry wins. A day missing from the list gets null and is shown as off.
     */
    private void showBusinessHours(Stylist stylist) {
        List<BusinessHour> businessHours = stylist.getBusinessHours();
        Map<String, BusinessHour> businessHourMap = null;
        BusinessHour businessHour;
        if (businessHours != null) {
            businessHourMap = new HashMap<>();

            for (BusinessHour item : businessHours) {
                businessHourMap.put(item.getDayOfTheWeek(), item);
            }

            businessHour = businessHourMap.get(SUNDAY);
            setBusinessHour(businessHoursSundayTV, businessHoursOpenSundaySP, businessHoursCloseSundaySP, businessHour);

            businessHour = businessHourMap.get(MONDAY);
            setBusinessHour(businessHoursMondayTV, businessHoursOpenMondaySP, businessHoursCloseMondaySP, businessHour);

            businessHour = businessHourMap.get(TUESDAY);
            setBusinessHour(businessHoursTuesdayTV, businessHoursOpenTuesdaySP, businessHoursCloseTuesdaySP, businessHour);

            businessHour = businessHourMap.get(WEDNESDAY);
            setBusinessHour(businessHoursWednesdayTV, businessHoursOpenWednesdaySP, businessHoursCloseWednesdaySP, businessHour);

            businessHour = businessHourMap.get(THURSDAY);
            setBusinessHour(businessHoursThursdayTV, businessHoursOpenThursdaySP, businessHoursCloseThursdaySP, businessHour);

            businessHour = businessHourMap.get(FRIDAY);
            setBusinessHour(businessHoursFridayTV, businessHoursOpenFridaySP, businessHoursCloseFridaySP, businessHour);

            businessHour = businessHourMap.get(SATURDAY);
            setBusinessHour(businessHoursSaturdayTV, businessHoursOpenSaturdaySP, businessHoursCloseSaturdaySP, businessHour);
        }
    }

    /**
     * Maps the stored start and end strings back to adapter positions with getPosition, which
     * returns -1 for a string not in the interval array. For example, a start equal to item 3 and
     * an end equal to item 10 select those positions and show both spinners. If either time is not
     * found, this falls through to the off icon in edit mode.
     */
    private void setBusinessHour(TextView textView, Spinner openTimeSP, Spinner closeTimeSP, BusinessHour businessHour) {
        if (businessHour != null) {
            int openTime = hoursArrayAdapter.getPosition(businessHour.getStartTime());
            int closeTime = hoursArrayAdapter.getPosition(businessHour.getEndTime());
            if (openTime != -1 && closeTime != -1) {
                openTimeSP.setSelection(openTime);
                openTimeSP.setVisibility(View.VISIBLE);
                closeTimeSP.setSelection(closeTime);
                closeTimeSP.setVisibility(View.VISIBLE);
                // Icons are drawn only in edit mode; in view mode the labels stay bare.
                if (edit) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(tickDrawable, null, null, null);
                }
                return;
            }
        } else {
            // No stored hours for this day, so its spinners are hidden and getBusinessHour will
            // skip it.
            openTimeSP.setVisibility(View.INVISIBLE);
            closeTimeSP.setVisibility(View.INVISIBLE);
        }
        if (edit) {
            textView.setCompoundDrawablesWithIntrinsicBounds(removeDisabledDrawable, null, null, null);
        }

    }

    private void loadBusinessHours() {
        // Passes 1 to initApiCallsTiming, which matches the single decreaseApiCallsCount made in
        // whichever callback runs.
        initApiCallsTiming(1);
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                // Same Unauthorized handling as in updateBusinessHours.
                if (errorMessage.equals("Unauthorized")) {
                    //Unauthorized, go back to the pre sign in screen
                    goToPreSignInActivity(BusinessHoursActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(BusinessHoursActivity.this, errorMessage);
                }
                //Decrease api calls count
                decreaseApiCallsCount();
            }

            @Override
            public void onSuccess(Stylist stylist) {
                loadingDialog.dismiss();
                // Updates the cached stylist first, so a later switch to edit mode starts from the
                // newly loaded hours.
                LoxaBeautyApp.getInstance().updateLoggedInStylist(stylist);
                showBusinessHours(stylist);
                //Decrease api calls count
                decreaseApiCallsCount();
            }
        });
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
