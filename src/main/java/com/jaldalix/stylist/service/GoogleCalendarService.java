package com.jaldalix.stylist.service;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.cache.GoogleCalendarInfo;

import java.util.TimeZone;

/**
 * Mirrors the stylist's appointments into a calendar of their Google account on the device,
 * through the system calendar provider; the account's sync adapter carries the events to Google
 * Calendar. The chosen account and calendar are kept in CacheService's GoogleCalendarInfo. Events
 * are added and removed without any answer to the caller; without a chosen calendar or the
 * calendar permissions nothing happens.
 */
public class GoogleCalendarService {

    public static final String TAG = GoogleCalendarService.class.getCanonicalName();

    /**
     * Request code of the account picker; AppointmentActivity stores the picked account.
     */
    public static final int ACCOUNT_PICKER_REQUEST = 1000;

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};

    /**
     * Selects the calendars of an account that accept new events.
     */
    public static final String WRITABLE_CALENDARS_SELECTION = CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND "
            + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? AND "
            + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";

    /**
     * Selects the event this app added to a calendar for one appointment.
     */
    public static final String APPOINTMENT_EVENT_SELECTION = CalendarContract.Events.CALENDAR_ID + " = ? AND "
            + CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ? AND "
            + CalendarContract.Events.CUSTOM_APP_URI + " = ?";

    public static GoogleCalendarService instance;

    public static synchronized GoogleCalendarService getInstance() {
        if (instance == null) {
            instance = new GoogleCalendarService();
        }
        return instance;
    }

    /**
     * Takes the next step towards a calendar to sync with, and is called again after each: with no
     * account chosen, it opens the Google account picker (result under request code 1000); without
     * the calendar permissions, it asks for them under request code PermissionService.SYNC_CALENDAR
     * (4); with no calendar chosen, it picks the account's own calendar, else its first writable
     * one. An account without a writable calendar is forgotten, and the user is asked to choose
     * again.
     */
    @SuppressWarnings("deprecation")
    public void setupCalendar(Activity activity) {
        GoogleCalendarInfo googleCalendarInfo = CacheService.getInstance().getGoogleCalendarInfo();

        if (TextUtils.isEmpty(googleCalendarInfo.getAccountName())) {
            Intent accountPickerIntent = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{GOOGLE_ACCOUNT_TYPE}, false, null, null, null, null);
            activity.startActivityForResult(accountPickerIntent, ACCOUNT_PICKER_REQUEST);
            return;
        }

        if (!hasCalendarPermissions(activity)) {
            ActivityCompat.requestPermissions(activity, CALENDAR_PERMISSIONS, PermissionService.SYNC_CALENDAR);
            return;
        }

        if (TextUtils.isEmpty(googleCalendarInfo.getCalendarId())) {
            String calendarId = findCalendarId(activity.getContentResolver(), googleCalendarInfo.getAccountName());
            if (calendarId == null) {
                googleCalendarInfo.setAccountName(null);
                LoxaBeautyDialogUtils.showCustomDialog(activity, R.string.google_calendar_sync_select_account);
                return;
            }
            googleCalendarInfo.setCalendarId(calendarId);
        }
    }

    /**
     * Adds the appointment to the chosen calendar, titled with the client name and the services,
     * with the notes as description.
     */
    public void addEvent(Appointment appointment) {
        Context context = LoxaBeautyApp.getInstance();
        String calendarId = CacheService.getInstance().getGoogleCalendarInfo().getCalendarId();
        if (TextUtils.isEmpty(calendarId) || appointment == null || appointment.getId() == null
                || appointment.getDateFrom() == null || appointment.getDateTo() == null
                || !hasCalendarPermissions(context)) {
            return;
        }

        String title = appointment.getClientName();
        if (!TextUtils.isEmpty(appointment.getServiceSummary())) {
            title = TextUtils.isEmpty(title) ? appointment.getServiceSummary() : title + " - " + appointment.getServiceSummary();
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, Long.parseLong(calendarId));
        values.put(CalendarContract.Events.DTSTART, appointment.getDateFrom().getTime());
        values.put(CalendarContract.Events.DTEND, appointment.getDateTo().getTime());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, appointment.getNotes());
        // The custom app columns tie the event to the appointment, so removeEvent can find it.
        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());
        values.put(CalendarContract.Events.CUSTOM_APP_URI, getAppointmentEventUri(context, appointment.getId()));
        if (context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) == null) {
            Log.e(TAG, "Could not add the calendar event of appointment " + appointment.getId());
        }
    }

    /**
     * Removes the event added for the appointment from the chosen calendar, if there is one.
     */
    public void removeEvent(Context context, Integer appointmentId) {
        String calendarId = CacheService.getInstance().getGoogleCalendarInfo().getCalendarId();
        if (TextUtils.isEmpty(calendarId) || appointmentId == null || !hasCalendarPermissions(context)) {
            return;
        }
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, APPOINTMENT_EVENT_SELECTION,
                new String[]{calendarId, context.getPackageName(), getAppointmentEventUri(context, appointmentId)});
    }

    /**
     * The id of the account's own calendar (the one it owns), else of its first calendar that
     * accepts new events; null when it has none on this device.
     */
    private String findCalendarId(ContentResolver contentResolver, String accountName) {
        String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.OWNER_ACCOUNT};
        String[] selectionArgs = {accountName, GOOGLE_ACCOUNT_TYPE,
                String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
        Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection,
                WRITABLE_CALENDARS_SELECTION, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        String calendarId = null;
        try {
            while (cursor.moveToNext()) {
                if (accountName.equals(cursor.getString(1))) {
                    return cursor.getString(0);
                }
                if (calendarId == null) {
                    calendarId = cursor.getString(0);
                }
            }
        } finally {
            cursor.close();
        }
        return calendarId;
    }

    /**
     * Identifies the event of an appointment among the events of the calendar.
     */
    private String getAppointmentEventUri(Context context, Integer appointmentId) {
        return context.getPackageName() + "://appointment/" + appointmentId;
    }

    private boolean hasCalendarPermissions(Context context) {
        for (String permission : CALENDAR_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
