/*
 * Lets the user build a new appointment, or reschedule an existing one, from a chosen client,
 * services, date, all-day toggle, duration, recurrence and notes, and sends it to
 * AppointmentService. onCreate fills the state from the launching Bundle or from a restored
 * instance-state map, and onResume calls updateAppt, which redraws every field from that state.
 * Pickers for client and services return through onActivityResult, which changes state only and
 * relies on the onResume that follows to redraw. The two duration fields move together so the
 * appointment never gets shorter than its services. After saving, the overridden finish decides
 * whether to go back to the schedule.
 */
package com.jaldalix.stylist.view.appointment;

import app.util.TextHelper;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.PriceType;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.client.ClientList;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.GoogleCalendarService;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.TutorialUtils;
import com.jaldalix.stylist.view.adapter.DurationArrayAdapter;
import com.jaldalix.stylist.view.adapter.ServiceArrayAdapter;
import com.jaldalix.stylist.view.client.ClientsActivity;
import com.jaldalix.stylist.view.custom.AppointmentDateTimePicker;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.ScrollableDateTimePicker;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.jaldalix.stylist.view.service.ServicesByCategoryActivity;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AppointmentActivity extends CustomAppCompatActivity {

    public static final String TAG = AppointmentActivity.class.getName();

    /**
     * Values stored in caller to record which screen opened this one; a missing value defaults to
     * SCHEDULER_CALLER (1). The number 2 is shared with SELECT_CLIENT, but the two sets of
     * constants are never compared with each other.
     */
    public static final int CLIENT_DETAILS_CALLER = 2;
    public static final int APPT_DETAILS_CALLER = 3;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int SELECT_CLIENT = 2;
    public static final int SELECT_SERVICE = 1;

    /**
     * Schedule view mode, received on launch and passed back to ScheduleActivity and
     * AppointmentDetailsActivity so they reopen in the same mode.
     */
    public int currentVisualizationOption;
    public Date appointmentDatetime;
    public ClientList appointmentClient;
    /**
     * The same list instance is handed to apptServiceArrayAdapter, so it must be changed in place
     * (add, remove, addAll) and never replaced, or the list view stops tracking it.
     */
    public List<Service> appointmentServices;
    public TextView appointmentClientTV;
    public ToggleButton appointmentAllDayTB;
    public ListView appointmentServicesLV;
    public TextView appointmentDatetimeTV;
    public TextView appointmentDurationTV;
    public Spinner appointmentRecurringLengthSP;
    public EditText appointmentNotesET;
    public ServiceArrayAdapter apptServiceArrayAdapter;
    public ToolbarFragment toolbarFragment;
    public LinearLayout appointmentEmptyServicesLL;
    public LinearLayout appointmentServicesLL;
    /**
     * Total length passed to DurationArrayAdapter.getDurationBySeconds and adjusted in
     * MINIMUM_DURATION steps; it includes appointmentServicesDuration plus any extra time the user
     * added.
     */
    public int appointmentDuration = 0;
    /**
     * Sum of getTotalDuration over the chosen services, used as the lower bound in
     * decreaseDuration.
     */
    public int appointmentServicesDuration = 0;
    public int caller;
    /**
     * Id of the appointment being rescheduled; 0 means none, and saveAppt then skips deleting the
     * old appointment.
     */
    public int rescheduleApptId;
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Set only after a successful non-reschedule save; finish reads it to send a
     * CLIENT_DETAILS_CALLER launch on to the schedule.
     */
    public boolean appointmentSavedSuccess = false;

    public static final int SCHEDULER_CALLER = 1;

    /**
     * Sets up calendar sync only when the permission check for code 4 passes; otherwise
     * onRequestPermissionsResult, or the account and access results 1000 and 1001 in
     * onActivityResult, call this again once the user responds.
     */
    private void initGoogleCalendar() {
        if (PermissionService.getInstance().hasPermission(this, 4, null)) {
            GoogleCalendarService.getInstance().setupCalendar(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 4 is handled, the same code checked in initGoogleCalendar; a granted
        // first result retries the setup, anything else goes to the denied-permission handler with
        // the calendar warning text.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initGoogleCalendar();
            } else {
                PermissionService.getInstance().manageDeniedPermissions(AppointmentActivity.this, permissions, getString(R.string.sync_calendar_permissions_warning));
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The wrapped context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointment);

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.appointmentToolbarFragment);

        appointmentAllDayTB = findViewById(R.id.appointmentAllDayTB);
        appointmentDatetimeTV = findViewById(R.id.appointmentDatetimeTV);
        appointmentNotesET = findViewById(R.id.appointmentNotesET);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        appointmentClientTV = findViewById(R.id.appointmentClientTV);
        appointmentEmptyServicesLL = findViewById(R.id.appointmentEmptyServicesLL);
        appointmentServicesLL = findViewById(R.id.appointmentServicesLL);
        appointmentServicesLV = findViewById(R.id.appointmentServicesLV);
        appointmentServices = new ArrayList<>();
        // The adapter is built on the field list itself, so later changes to appointmentServices
        // show up after notifyDataSetChanged.
        apptServiceArrayAdapter = new ServiceArrayAdapter(this, 0, appointmentServices);
        appointmentServicesLV.setAdapter(apptServiceArrayAdapter);
        appointmentDurationTV = findViewById(R.id.appointmentDurationTV);

        appointmentRecurringLengthSP = findViewById(R.id.appointmentRecurringLengthSP);
        String[] recurringLengthNames = getResources().getStringArray(R.array.appt_recurring_length);
        ArrayAdapter recurringAdapter = new ArrayAdapter<>(this, R.layout.spinner_gray_145_text_aligned_right, recurringLengthNames);
        recurringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appointmentRecurringLengthSP.setAdapter(recurringAdapter);

        // Retrieve previous scheduler instance or create a new one
        if (savedInstanceState != null) {
            // Only an id is kept in the Bundle; the real values live in InstanceStateService under
            // that id and are read back by the keys written in onSaveInstanceState, so key names
            // in both methods must match. If the map is gone, every field keeps its default, so
            // caller stays 0.
            savedInstanceStateId = savedInstanceState.getString("savedInstanceStateId", null);
            if (savedInstanceStateId != null) {
                HashMap<String, String> savedInstanceMap = InstanceStateService.getInstance().restoreInstanceState(savedInstanceStateId);
                if (savedInstanceMap != null) {
                    caller = Integer.parseInt(savedInstanceMap.get("caller"));
                    currentVisualizationOption = Integer.parseInt(savedInstanceMap.get("currentPosition"));
                    appointmentClient = InstanceStateService.getInstance().getObjectFromString(savedInstanceMap.get("clientList"), ClientList.class);
                    appointmentServices.addAll((List<Service>) InstanceStateService.getInstance().getListFromString(savedInstanceMap.get("services"), new TypeToken<List<Service>>(){}));
                    // A null "apptDate" entry means no date had been picked, which keeps
                    // appointmentDatetime null so saveAppt will ask for one.
                    appointmentDatetime = savedInstanceMap.get("apptDate") != null ? new Date(Long.parseLong(savedInstanceMap.get("apptDate"))) : null;
                    appointmentDuration = Integer.parseInt(savedInstanceMap.get("apptDuration"));
                    appointmentServicesDuration = Integer.parseInt(savedInstanceMap.get("servicesDuration"));
                    appointmentSavedSuccess = Boolean.parseBoolean(savedInstanceMap.get("apptSaved"));
                    rescheduleApptId = Integer.parseInt(savedInstanceMap.get("rescheduleAppointmentId"));
                }
            }
        } else {
            // The launch data is removed as it is read, so a later recreation has to go through
            // the saved-instance path above.
            Bundle data = getDataAndRemove();
            if (data != null) {
                currentVisualizationOption = data.getInt("scheduleVisualizationOption", 0);
                appointmentDatetime = (Date) data.getSerializable("date");

                caller = data.getInt("caller", SCHEDULER_CALLER);
                appointmentClient = (ClientList) data.getParcelable("clientList");
                // Reschedule mode copies the old appointment's services, all-day flag, notes and
                // duration, and sets both duration fields to the same value so the user cannot
                // shorten it below its services.
                if (caller == APPT_DETAILS_CALLER) {
                    ((TextView)findViewById(R.id.appointmentTitleTV)).setText(R.string.reschedule_appointment);
                    Appointment rescheduleAppt = data.getParcelable("rescheduleAppointment");
                    rescheduleApptId = rescheduleAppt.getId();
                    appointmentServices.addAll(rescheduleAppt.getServices());
                    // In reschedule mode, "rescheduleDate" replaces the "date" value read a few
                    // lines above.
                    appointmentDatetime = (Date) data.getSerializable("rescheduleDate");
                    if (rescheduleAppt.isAllDay()) appointmentAllDayTB.setChecked(true);
                    appointmentDuration = rescheduleAppt.getServicesAppointmentDuration();
                    appointmentServicesDuration = appointmentDuration;
                    appointmentNotesET.setText(rescheduleAppt.getNotes());
                }
            } else {
                // Without launch data there is nothing to edit, so the user goes to the dashboard.
                // super.finish() skips the overridden finish and its redirect to the schedule.
                LoxaBeautyUtils.goToDashboard(this);
                super.finish();
                return;
            }
        }

        initGoogleCalendar();

        // Each tutorial is keyed by its own string, so both checks run and each decides on its own
        // whether to show.
        TutorialUtils.checkAndShowTutorial(this, "addClientsServices", getString(R.string.tutorial_add_clients_services), null);
        TutorialUtils.checkAndShowTutorial(this, "addAppointmentReminder", getString(R.string.tutorial_add_appointment_reminder), null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity is about to become visible.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity has become visible (it is now "resumed").
        toolbarFragment.updateToolbarIcons(TAG);
        // Runs on every resume, which covers returns from the client and service pickers whose
        // results onActivityResult has just stored.
        updateAppt();
        decreaseApiCallsCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every value is stored as a String so the map can be kept by InstanceStateService;
        // onCreate parses the values back with Integer.parseInt, Long.parseLong and
        // Boolean.parseBoolean.
        HashMap<String, String> saveInstanceMap = new HashMap<>();
        saveInstanceMap.put("caller", String.valueOf(this.caller));
        saveInstanceMap.put("currentPosition", String.valueOf(this.currentVisualizationOption));
        saveInstanceMap.put("clientList", InstanceStateService.getInstance().getStringFromObject(this.appointmentClient));
        saveInstanceMap.put("services", InstanceStateService.getInstance().getStringFromObject(this.appointmentServices));
        saveInstanceMap.put("apptDate", this.appointmentDatetime != null ? InstanceStateService.getInstance().getStringFromObject(this.appointmentDatetime.getTime()) : null);
        saveInstanceMap.put("apptDuration", String.valueOf(this.appointmentDuration));
        saveInstanceMap.put("servicesDuration", String.valueOf(this.appointmentServicesDuration));
        saveInstanceMap.put("apptSaved", String.valueOf(this.appointmentSavedSuccess));
        saveInstanceMap.put("rescheduleAppointmentId", String.valueOf(this.rescheduleApptId));

        // The id is created once and then reused, so saving again overwrites the same entry
        // instead of adding new ones.
        if (savedInstanceStateId == null) {
            savedInstanceStateId = UUID.randomUUID().toString();
        }
        InstanceStateService.getInstance().saveInstanceState(savedInstanceStateId, saveInstanceMap);

        outState.putString("savedInstanceStateId", savedInstanceStateId);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    /**
     * Redraws the client label, the services block and, through selectAllDayAppt, the date and
     * duration from the current fields; it changes no state.
     */
    private void updateAppt() {
        // Update client
        if (appointmentClient == null) {
            appointmentClientTV.setText(R.string.client);
        } else {
            appointmentClientTV.setText(appointmentClient.getFullName());
        }

        // Update services
        if (appointmentServices.isEmpty()) {
            appointmentEmptyServicesLL.setVisibility(View.VISIBLE);
            appointmentServicesLL.setVisibility(View.GONE);
        } else {
            appointmentEmptyServicesLL.setVisibility(View.GONE);
            appointmentServicesLL.setVisibility(View.VISIBLE);

            apptServiceArrayAdapter.notifyDataSetChanged();
            // Gives the list a fixed height of 75 dp per service; for example, 3 services give
            // dpToPx(225).
            appointmentServicesLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LoxaBeautyUtils.dpToPx(75*appointmentServices.size())));
        }

        // Update date (also calls updateDuration())
        selectAllDayAppt(null);
    }

    /**
     * All-day appointments show the all-day text instead of a length. Otherwise the length is
     * looked up by seconds, and if no entry matches appointmentDuration, the text of
     * DEFAULT_DURATION is shown instead.
     */
    private void updateDuration() {
        if (appointmentAllDayTB.isChecked()) {
            appointmentDurationTV.setText(R.string.all_day);
        } else {
            DurationArrayAdapter.Duration duration = DurationArrayAdapter.getDurationBySeconds(appointmentDuration);
            if (duration != null) {
                appointmentDurationTV.setText(duration.getText());
            } else {
                appointmentDurationTV.setText(DurationArrayAdapter.getDurationBySeconds(DurationArrayAdapter.DEFAULT_DURATION).getText());
            }
        }
    }

    public void showDetails(View view) {
        LoxaBeautyDialogUtils.showFeatureDisabledDialog(this);
    }

    public void selectClient(View view) {
        // The client can be changed only for SCHEDULER_CALLER launches; other callers supply a
        // fixed client in the launch data.
        if (this.caller == SCHEDULER_CALLER) {
            Intent i = new Intent(this, ClientsActivity.class).putExtra("enableSelectMode", true);
            startActivityForResult(i, SELECT_CLIENT);
        }
    }

    public void selectDateAndTime(View view) {
        // The picker opens on the current appointmentDatetime, which may be null when nothing has
        // been picked yet.
        AppointmentDateTimePicker.Builder apptDateTimePickerBuilder = new AppointmentDateTimePicker.Builder(this, this.appointmentDatetime);
        apptDateTimePickerBuilder.setConfirmClickListener(new AppointmentDateTimePicker.AppointmentDateTimePickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, ScrollableDateTimePicker dateTimePicker, Integer seconds) {
                int day = dateTimePicker.getDayOfMonth();
                int month = dateTimePicker.getMonth();
                int year = dateTimePicker.getYear();

                Calendar c = Calendar.getInstance();
                // The picker gives the time of day as seconds after midnight. Calendar is lenient
                // by default, so the seconds field rolls over into hours and minutes: 37800
                // seconds becomes 10:30:00 on the picked day.
                c.set(year, month, day, 0, 0, seconds);
                Date dateWithSeconds = c.getTime();
                dateWithSeconds.toString();
                AppointmentActivity.this.appointmentDatetime = c.getTime();
                // Redraws the date label and duration at once, since the dialog does not trigger
                // onResume.
                selectAllDayAppt(null);
                dialog.dismiss();
            }
        });
        apptDateTimePickerBuilder.create().show();
    }

    /**
     * Serves both as the all-day toggle's click handler and as the redraw step that updateAppt and
     * the date picker call with a null view; the boolean picks the date-only or date-and-time
     * format.
     */
    public void selectAllDayAppt(View view) {
        if (appointmentAllDayTB.isChecked()) {
            appointmentDatetimeTV.setText(LoxaBeautyDateUtils.getApptStringifiedDate(appointmentDatetime, true));
        } else {
            appointmentDatetimeTV.setText(LoxaBeautyDateUtils.getApptStringifiedDate(appointmentDatetime, false));
        }
        updateDuration();
    }

    public void selectService(View view) {
        Intent i = new Intent(this, ServicesByCategoryActivity.class).putExtra("enableSelectMode", true);
        startActivityForResult(i, SELECT_SERVICE);
    }

    public void removeService(View view) {
        // Finds which row's remove button was tapped by mapping the view back to its list
        // position.
        int position = appointmentServicesLV.getPositionForView(view);
        if (position != ListView.INVALID_POSITION) {

            Service service = apptServiceArrayAdapter.getItem(position);
            if (service != null) {
                appointmentServices.remove(service);
                // Subtracting the same amount from both totals keeps any extra time the user added
                // above the services duration.
                appointmentServicesDuration -= service.getTotalDuration();
                appointmentDuration -= service.getTotalDuration();
                updateAppt();
            }
        }
    }

    /**
     * No-op for all-day appointments. The limit is checked before the step is added, so the step
     * is added whenever the length is still under MAXIMUM_DURATION.
     */
    public void increaseDuration(View view) {
        if (!appointmentAllDayTB.isChecked()) {
            if (appointmentDuration < DurationArrayAdapter.MAXIMUM_DURATION) {
                appointmentDuration += DurationArrayAdapter.MINIMUM_DURATION;
                updateDuration();
            } else {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.maximum_appointment_duration_reached);
            }
        }
    }

    public void decreaseDuration(View view) {
        if (!appointmentAllDayTB.isChecked()) {
            // Shortening is allowed only while the length is above the services total. At the
            // floor, the dialog appears only if there are services; with no services and a length
            // of 0, nothing happens.
            if (appointmentDuration > 0 && appointmentDuration > appointmentServicesDuration) {
                appointmentDuration -= DurationArrayAdapter.MINIMUM_DURATION;
                updateDuration();
            } else if (appointmentServicesDuration != 0) {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.appointment_duration_cant_be_lower_than_included_services_duration);
            }
        }
    }

    /**
     * Checks the client and the date first, then builds the request, then sends it once; each
     * failed check shows a dialog and returns before the loading dialog appears.
     */
    public void saveAppt(View view) {
        // Verify that a client has been selected
        if (appointmentClient == null) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.select_a_client);
            return;
        }

        // Verify that a date and time have been selected
        if (appointmentDatetime == null) {
            // Keeps the first character of the string as it is and lowercases the rest, so "Select
            // A Date And Time" is shown as "Select a date and time".
            LoxaBeautyDialogUtils.showCustomDialog(this, getString(R.string.select_a_date_and_time).substring(0, 1) + getString(R.string.select_a_date_and_time).toLowerCase().substring(1));
            return;
        }

        // Construct parameters for request
        final boolean allDay = appointmentAllDayTB.isChecked();
        Integer clientId = appointmentClient.getClientId();
        Date from;
        Date to;
        // All-day appointments cover the whole picked day from midnight to its last millisecond;
        // timed ones end appointmentDuration after the start.
        if (allDay) {
            from = LoxaBeautyDateUtils.resetToMidnight(appointmentDatetime);
            to = LoxaBeautyDateUtils.resetToLastMillisecondOfTheDay(appointmentDatetime);
        } else {
            from = appointmentDatetime;
            to = LoxaBeautyDateUtils.getAppointmentTo(from, appointmentDuration);
        }
        String notes = TextHelper.getTrimmedText(appointmentNotesET);
        // This local list hides the field of the same name; it holds the same Service objects,
        // whose ids are set in place in the loop below.
        List<Service> appointmentServices = new ArrayList<>();
        for (Service service: this.appointmentServices) {
            // When rescheduling, a non-zero Beauty Pro id takes the place of serviceId; otherwise,
            // and for every other caller, serviceId is copied into the Beauty Pro id so both
            // fields match.
            if (caller == APPT_DETAILS_CALLER) {
                // If the service already has a Beauty Pro id, use it as its serviceId
                if (service.getBeautyProServiceId() != 0) {
                    service.setServiceId(service.getBeautyProServiceId());
                } else {
                    service.setBeautyProServiceId(service.getServiceId());
                }
            } else {
                // Otherwise copy the serviceId into the Beauty Pro id
                service.setBeautyProServiceId(service.getServiceId());
            }
            // Check that service have a price except if service price type is Free
            if ((PriceType.FIXED.toString().equals(service.getPriceType()) || PriceType.STARTING_AT.toString().equals(service.getPriceType())) && Double.valueOf(0).equals(service.getPrice())) {
                LoxaBeautyDialogUtils.showCustomDialog(this, TextHelper.newBuilderWith("Please fix a price for\n").append(service.getName()).toString());
                return;
            }
            appointmentServices.add(service);
        }
        // The spinner position itself is sent as the recurrence value, so the order of
        // R.array.appt_recurring_length decides what each index means.
        int recurringLength = appointmentRecurringLengthSP.getSelectedItemPosition();

        // This dialog stays open until one of the request callbacks dismisses it.
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        // Execute request
        AppointmentService.getInstance().addAndLoad(clientId, from, to, allDay, "", notes, appointmentServices, new ArrayList<>(), recurringLength, new Response<Appointment>(){
            @Override
            public void onError(String message) {
                loadingDialog.dismiss();
                // An "Unauthorized" error sends the user to sign in again; any other message is
                // shown as it is.
                if (message.equals("Unauthorized")) {
                    goToPreSignInActivity(AppointmentActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentActivity.this, message);
                }
            }

            @Override
            public void onSuccess(final Appointment appointment) {
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Appointment_Created", null);
                recordCustomUrbanEvent(EventCategory.APPOINTMENT.getName(), "Appointment created", 1);
                // For a new appointment: add the calendar event, set appointmentSavedSuccess so
                // finish can route to the schedule, store the rating flag sent back by the server,
                // then close.
                if (AppointmentActivity.this.caller != APPT_DETAILS_CALLER) {
                    loadingDialog.dismiss();
                    GoogleCalendarService.getInstance().addEvent(appointment);
                    AppointmentActivity.this.appointmentSavedSuccess = true;
                    PreferencesService.getInstance().saveAppRatingFlag(appointment.isAppRatingFlag());
                    finish();
                } else {
                    // When rescheduling appointment, add it and then delete the previous one.
                    GoogleCalendarService.getInstance().addEvent(appointment);

                    // Rescheduling creates the new appointment first and then deletes the old one
                    // by id, so the loading dialog is closed only in the delete callbacks.
                    if (rescheduleApptId != 0) {
                        AppointmentService.getInstance().delete(rescheduleApptId, new SimpleResponse() {
                            @Override
                            public void onError(String message) {
                                loadingDialog.dismiss();
                                if (message.equals("Unauthorized")) {
                                    goToPreSignInActivity(AppointmentActivity.this);
                                } else {
                                    // If the delete fails, the user still goes to the new
                                    // appointment's details after closing the error dialog,
                                    // because the new appointment already exists.
                                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentActivity.this, message, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            goToApptDetails(appointment);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSuccess() {
                                loadingDialog.dismiss();

                                // The old calendar event is removed only after the server delete
                                // succeeds.
                                GoogleCalendarService.getInstance().removeEvent(AppointmentActivity.this, rescheduleApptId);

                                goToApptDetails(appointment);
                            }
                        });
                    } else {
                        Crashlytics.log("Could not get previous appointment id for deletion");
                    }
                }
            }
        });
    }

    public void goBack(View view) {
        // Clearing the date means goToScheduling, which runs from finish, does not put the
        // abandoned date into its intent.
        this.appointmentDatetime = null;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new service is added only if the sum stays within MAXIMUM_DURATION; for example, a
        // 30-minute service on a 7h45 appointment is refused when the limit is 8h. Both totals
        // grow by the same amount, and the onResume that follows redraws the list.
        if (requestCode == SELECT_SERVICE && resultCode == RESULT_OK) {
            Service service = data.getParcelableExtra("service");
            if (appointmentDuration + service.getTotalDuration() > DurationArrayAdapter.MAXIMUM_DURATION) {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.cant_add_service_because_maximum_appointment_duration_is_exceeded);
            } else {
                appointmentServices.add(service);

                appointmentServicesDuration += service.getTotalDuration();
                appointmentDuration += service.getTotalDuration();
            }
        } else if (requestCode == SELECT_CLIENT) {
            if (resultCode == RESULT_OK) {
                Bundle clientData = getDataAndRemove(data);
                if (clientData == null) {
                    LoxaBeautyUtils.goToDashboard(this);
                    super.finish();
                } else {
                    appointmentClient = clientData.getParcelable("clientList");
                }
            } else {
                appointmentClient = null;
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK && data != null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    CacheService.getInstance().getGoogleCalendarInfo().setAccountName(accountName);
                    initGoogleCalendar();
                }
            } else {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.google_calendar_sync_select_account);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                initGoogleCalendar();
            } else {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.google_calendar_sync_grant_access);
            }
        }
    }

    @Override
    public void finish() {
        // Scheduler launches always return to the schedule; client-details launches return there
        // only after a successful save. Reschedule launches navigate themselves through
        // goToApptDetails.
        if (caller == SCHEDULER_CALLER || (appointmentSavedSuccess && caller == CLIENT_DETAILS_CALLER)) {
            goToScheduling();
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack, so it clears the date before finish runs.
        goBack(null);
    }

    private void goToScheduling() {
        Intent schedule = new Intent(this, ScheduleActivity.class);
        schedule.putExtra("scheduleVisualizationOption", currentVisualizationOption);
        if (appointmentDatetime != null) {
            schedule.putExtra("date", appointmentDatetime);
        }
        // Clear the activities above the target in the activity stack
        schedule.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(schedule);
    }

    private void goToApptDetails(Appointment appointment) {
        Intent apptDetails = new Intent(this, AppointmentDetailsActivity.class);
        // Clear the activities above the target in the activity stack
        apptDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle data = new Bundle();
        data.putString("comesFrom", TAG);
        data.putInt("scheduleVisualizationOption", currentVisualizationOption);
        data.putParcelable("appointment", appointment);
        // The appointment travels through setData, the counterpart of the getDataAndRemove used in
        // onCreate, rather than as plain intent extras.
        setData(apptDetails, data);
        startActivity(apptDetails);
    }
}
