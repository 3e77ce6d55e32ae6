/*
 * Android screen for editing one existing appointment's services, notes, formula and photos, and
 * for saving or deleting it. onCreate takes the appointment from the bundle returned by
 * getDataAndRemove or, after recreation, rebuilds it from a string map kept by
 * InstanceStateService under the id that onSaveInstanceState writes; it then fills every view
 * through updateAppointmentDetails. Services picked in ServicesByCategoryActivity and photos from
 * the camera or gallery come back through onActivityResult. They are appended to
 * appointmentServices or to the appointment's media list, and the services list view and photo
 * strip are redrawn from those lists. saveAppt sends the appointment with downscaled copies of its
 * new local photos. deleteAppt picks one of three confirmation flows from the paired id and
 * recurring length, then removes the calendar event and returns to the schedule.
 */
package com.jaldalix.stylist.view.appointment;

import app.util.TextHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.AppointmentMedia;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.GoogleCalendarService;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.adapter.ServiceArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomDialog;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.jaldalix.stylist.view.service.ServicesByCategoryActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Every field below is filled in onCreate. Most methods read appointment without a null check, so
 * they depend on onCreate having returned past its null-appointment guard.
 */
public class AppointmentDetailsEditActivity extends CustomAppCompatActivity {

    /**
     * Passed to toolbarFragment.updateToolbarIcons in onResume so the toolbar can tell which
     * screen it is on.
     */
    public static final String TAG = AppointmentDetailsEditActivity.class.getName();

    /**
     * Request codes for startActivityForResult, read back in onActivityResult. They are a separate
     * namespace from the permission request codes 1 and 2 that onRequestPermissionsResult checks,
     * so the overlap of the values 1 and 2 has no effect.
     */
    public final static int SELECT_SERVICE = 1;
    public final static int TAKE_PHOTO = 2;
    public final static int SELECT_PHOTO = 3;

    public LinearLayout appointmentDetailsEditApptPhotosLL;
    public ImageView appointmentDetailsEditClientPhotoIV;
    public TextView appointmentDetailsEditDateTV, appointmentDetailsEditClientFullNameTV;
    public TextView appointmentDetailsEditClientNoPhotoTV, appointmentDetailsEditDurationTV;
    public EditText appointmentDetailsEditNotesET, appointmentDetailsEditFormulaET;
    public ListView appointmentDetailsEditServicesLV;
    public ToolbarFragment toolbarFragment;

    public ServiceArrayAdapter appointmentServicesArrayAdapter;
    public Appointment appointment;
    /**
     * The adapter created in onCreate wraps this exact list object. Changes are therefore made
     * with add/remove on it, followed by updateAppointmentServices. Assigning a new list after
     * onCreate would leave the adapter showing the old one.
     */
    public List<Service> appointmentServices = new ArrayList<>();
    /**
     * Not used on this screen except to hand it back to ScheduleActivity as
     * "scheduleVisualizationOption". It is saved under the key "currentPosition".
     */
    public int currentVisualizationOption;
    /**
     * The camera writes straight to the file chosen in takePhoto and returns no path, so the path
     * is kept here. It is also saved as "path" in onSaveInstanceState, because the activity can be
     * recreated while the camera is open.
     */
    public String mediaPhotoPath;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Click handler. The first listener of the add-photo dialog starts the camera flow and the
     * second starts the gallery flow; each dismisses the dialog first.
     */
    public void addMedia(View v) {
        LoxaBeautyDialogUtils.getAddPhotoAlertDialog(
                AppointmentDetailsEditActivity.this,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        takePhoto();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        selectPhoto();
                    }
                }
        ).show();
    }

    /**
     * Click handler that chooses one of three delete flows. Every confirm path shows the loading
     * dialog, calls AppointmentService.delete, and on success removes the matching calendar event
     * and goes to the schedule. A failure in any path goes to onErrorOfRemoveAppointment.
     */
    public void deleteAppt(View v) {
        // The loading dialog is built here but shown only after the user confirms; each callback
        // dismisses it before doing anything else.
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(AppointmentDetailsEditActivity.this, false);
        // A non-null, non-zero paired id leads to three choices. The first deletes by this
        // appointment's own id, the second deletes by the paired id, and the third only closes the
        // dialog.
        if (appointment.getPairedAppointmentId() != null && appointment.getPairedAppointmentId() != 0) {
            LoxaBeautyDialogUtils.getCancelAppointmentAlertDialog(
                    AppointmentDetailsEditActivity.this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            loadingDialog.show();
                            AppointmentService.getInstance().delete(
                                    appointment.getId(), new SimpleResponse() {
                                        @Override
                                        public void onError(String error) {
                                            loadingDialog.dismiss();
                                            onErrorOfRemoveAppointment(error);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            loadingDialog.dismiss();
                                            // The calendar event is removed only after the server
                                            // confirms, and under the same id that was just
                                            // deleted.
                                            GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsEditActivity.this, appointment.getId());
                                            LoxaBeautyDialogUtils.showCustomDialog(
                                                    AppointmentDetailsEditActivity.this,
                                                    R.string.delete_occurrence_confirm_content_title,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // intentSchedule runs before finish so the schedule
                                                            // screen is already started when this one closes.
                                                            intentSchedule();
                                                            finish();
                                                        }
                                                    });
                                        }
                                    }
                            );
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            loadingDialog.show();
                            AppointmentService.getInstance().delete(
                                    appointment.getPairedAppointmentId(), new SimpleResponse() {
                                        @Override
                                        public void onError(String error) {
                                            loadingDialog.dismiss();
                                            onErrorOfRemoveAppointment(error);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            loadingDialog.dismiss();
                                            GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsEditActivity.this, appointment.getPairedAppointmentId());
                                            LoxaBeautyDialogUtils.showCustomDialog(
                                                    AppointmentDetailsEditActivity.this,
                                                    R.string.delete_series_confirm_content_title,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            intentSchedule();
                                                            finish();
                                                        }
                                                    });
                                        }
                                    }
                            );
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (appointment.getPairedAppointmentId() != null && appointment.getPairedAppointmentId() == 0
                && appointment.getRecurringLength() != null && appointment.getRecurringLength() != 0) {
            // The left option deletes by this appointment's own id; the confirmation text after
            // success is the series message.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.delete_series_confirmation_title)
                    .setLeftOptionText(R.string.deleteSeriesConfirmText)
                    .setLeftOptionClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            loadingDialog.show();
                            AppointmentService.getInstance().delete(
                                    appointment.getId(), new SimpleResponse() {
                                        @Override
                                        public void onError(String error) {
                                            loadingDialog.dismiss();
                                            onErrorOfRemoveAppointment(error);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            loadingDialog.dismiss();
                                            GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsEditActivity.this, appointment.getId());
                                            LoxaBeautyDialogUtils.showCustomDialog(
                                                    AppointmentDetailsEditActivity.this,
                                                    R.string.delete_series_confirm_content_title,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            intentSchedule();
                                                            finish();
                                                        }
                                                    });
                                        }
                                    }
                            );
                        }
                    })
                    .setRightOptionClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            final CustomDialog dialog = builder.create();
            dialog.show();
        } else {
            // Plain delete. Unlike the two branches above, success goes straight to the schedule
            // without a follow-up confirmation dialog.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.delete_appointment_confirmation_message)
                    .setLeftOptionClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            loadingDialog.show();
                            AppointmentService.getInstance().delete(
                                    appointment.getId(), new SimpleResponse() {
                                        @Override
                                        public void onError(String error) {
                                            loadingDialog.dismiss();
                                            onErrorOfRemoveAppointment(error);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            loadingDialog.dismiss();
                                            GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsEditActivity.this, appointment.getId());
                                            intentSchedule();
                                            finish();
                                        }
                                    }
                            );
                        }
                    })
                    .setRightOptionClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            final CustomDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The exact text "Unauthorized" sends the user to the pre-sign-in screen; any other error text
     * is shown as-is in a dialog.
     */
    private void onErrorOfRemoveAppointment(String error) {
        if (error.equals("Unauthorized")) {
            goToPreSignInActivity(AppointmentDetailsEditActivity.this);
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsEditActivity.this, error);
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing ScheduleActivity in the task forward and clears
     * the screens above it, instead of stacking a new copy. The appointment's start date is passed
     * so the schedule opens on that day.
     */
    public void intentSchedule() {
        Intent intent = new Intent(AppointmentDetailsEditActivity.this, ScheduleActivity.class);
        intent.putExtra("scheduleVisualizationOption", currentVisualizationOption);
        intent.putExtra("date", appointment.getDateFrom());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A picked service is used only on RESULT_OK with a non-null "service" extra. Its
        // serviceId is copied into beautyProServiceId; saveAppt later turns a beautyProServiceId
        // of 0 into null.
        if (requestCode == SELECT_SERVICE && resultCode == RESULT_OK) {
            Service processedService = data.getParcelableExtra("service");
            if (processedService != null) {
                processedService.setBeautyProServiceId(processedService.getServiceId());
                appointmentServices.add(processedService);
                updateAppointmentServices();
            }
        } else if (requestCode == TAKE_PHOTO || requestCode == SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                AppointmentMedia apptMedia = new AppointmentMedia();
                // Only the gallery result carries a Uri. For TAKE_PHOTO the path stored by
                // takePhoto is used as is.
                if (requestCode ==  SELECT_PHOTO && data != null) {
                    Uri uri = data.getData();
                    mediaPhotoPath = LoxaBeautyUtils.getAbsPathFromUri(uri);
                }
                if (mediaPhotoPath != null) {
                    apptMedia.setMediaUrl(mediaPhotoPath);
                    // Media id 0 marks the item as local and not yet uploaded. updateApptMedia
                    // then loads it from the file path, and saveAppt picks exactly these items to
                    // upload.
                    apptMedia.setMediaId(0);
                    apptMedia.setAppointmentId(0);
                    appointment.getMedia().add(apptMedia);
                    updateApptMedia();
                    // The return skips the error dialog and clearing of mediaPhotoPath that follow
                    // for failed results.
                    return;
                }
            }
            mediaPhotoPath = null;
            LoxaBeautyDialogUtils.showCustomDialog(
                    this,
                    R.string.could_not_load_photo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details_edit);

        // Recreation path. If the id or the stored map is missing, appointment stays null and the
        // guard below closes the screen.
        if (savedInstanceState != null) {
            savedInstanceStateId = savedInstanceState.getString("savedInstanceStateId", null);
            if (savedInstanceStateId != null) {
                HashMap<String, String> savedState = InstanceStateService.getInstance().restoreInstanceState(savedInstanceStateId);
                if (savedState != null) {
                    // "currentPosition" is always written with String.valueOf(int) in
                    // onSaveInstanceState, so it parses back to the same int.
                    currentVisualizationOption = Integer.parseInt(savedState.get("currentPosition"));
                    appointment = InstanceStateService.getInstance().getObjectFromString(savedState.get("appointment"), Appointment.class);
                    // The TypeToken carries the generic element type, so the list is rebuilt as
                    // Service objects rather than untyped maps.
                    appointmentServices = InstanceStateService.getInstance().getListFromString(savedState.get("services"), new TypeToken<ArrayList<Service>>(){});
                    mediaPhotoPath = savedState.get("path");
                }
            }
        } else {
            // Fresh start. With no bundle there is nothing to edit, so the dashboard is opened and
            // this screen closed before any view is bound.
            Bundle bundle = getDataAndRemove();
            if (bundle == null) {
                LoxaBeautyUtils.goToDashboard(this);
                super.finish();
                return;
            }

            currentVisualizationOption = bundle.getInt("scheduleVisualizationOption", 0);
            appointment = bundle.getParcelable("appointment");
            // Falls back to an empty list so the adapter and the height computed in
            // updateAppointmentServices always have a list to work with.
            appointmentServices = (appointment != null && appointment.getServices() != null) ?
                    appointment.getServices() : new ArrayList<Service>();
        }

        // The return stops all view binding below, so later callbacks such as onResume must
        // tolerate unset fields. The screen closes only when the user dismisses the dialog.
        if (appointment == null) {
            LoxaBeautyDialogUtils.showCustomDialog(
                    this,
                    "Could not load appointment details for editing. Please try again.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Crashlytics.log("Could not load appointment details edit");
                            AppointmentDetailsEditActivity.this.finish();
                        }
                    });
            return;
        }

        appointmentDetailsEditDateTV = findViewById(R.id.appointmentDetailsEditDateTV);
        appointmentDetailsEditClientPhotoIV = findViewById(R.id.appointmentDetailsEditClientPhotoIV);
        appointmentDetailsEditClientNoPhotoTV = findViewById(R.id.appointmentDetailsEditClientNoPhotoTV);
        appointmentDetailsEditClientFullNameTV = findViewById(R.id.appointmentDetailsEditClientFullNameTV);
        appointmentDetailsEditDurationTV = findViewById(R.id.appointmentDetailsEditDurationTV);

        // The adapter is given appointmentServices itself; see the note on that field.
        appointmentServicesArrayAdapter = new ServiceArrayAdapter(this, 0, appointmentServices);
        appointmentDetailsEditServicesLV = findViewById(R.id.appointmentDetailsEditServicesLV);
        appointmentDetailsEditServicesLV.setAdapter(appointmentServicesArrayAdapter);

        appointmentDetailsEditNotesET = findViewById(R.id.appointmentDetailsEditNotesET);
        // Applied to both multi-line fields, notes and formula.
        LoxaBeautyUtils.makeContentScrollable(appointmentDetailsEditNotesET);

        appointmentDetailsEditApptPhotosLL = findViewById(R.id.appointmentDetailsEditApptPhotosLL);

        appointmentDetailsEditFormulaET = findViewById(R.id.appointmentDetailsEditFormulaET);
        LoxaBeautyUtils.makeContentScrollable(appointmentDetailsEditFormulaET);

        FragmentManager fm = getSupportFragmentManager();
        // May be null if the layout has no such fragment; onResume checks for that.
        toolbarFragment = (ToolbarFragment) fm.findFragmentById(R.id.appointmentDetailsEditToolbarFragment);

        // Must come last, since it writes to every view bound above.
        updateAppointmentDetails();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the hasPermission call in takePhoto and requires exactly two results,
        // both granted. Code 2 matches selectPhoto and checks only the first result. On a grant
        // the original action is retried, and it checks permission again.
        if (requestCode == 1) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                PermissionService.getInstance().manageDeniedPermissions(
                        this, permissions, getString(R.string.take_photo_permissions_warning));
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPhoto();
            } else {
                PermissionService.getInstance().manageDeniedPermissions(
                        this, permissions, getString(R.string.select_photo_permissions_warning));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when onCreate returned early on a missing appointment, or when the fragment was not
        // found.
        if (toolbarFragment != null) {
            toolbarFragment.updateToolbarIcons(TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is kept in InstanceStateService as strings, and only its id goes into the
        // Bundle. The id is created once and reused, so later saves overwrite the same entry;
        // "path" may be null.
        HashMap<String, String> savedInstanceState = new HashMap<>();
        savedInstanceState.put("currentPosition", String.valueOf(currentVisualizationOption));
        savedInstanceState.put("appointment", InstanceStateService.getInstance().getStringFromObject(appointment));
        savedInstanceState.put("services", InstanceStateService.getInstance().getStringFromObject(appointmentServices));
        savedInstanceState.put("path", mediaPhotoPath);
        if (savedInstanceStateId == null) {
            savedInstanceStateId = UUID.randomUUID().toString();
        }
        InstanceStateService.getInstance().saveInstanceState(savedInstanceStateId, savedInstanceState);
        outState.putString("savedInstanceStateId", savedInstanceStateId);
        super.onSaveInstanceState(outState);
    }

    /**
     * When hasPermission returns false no picker opens here; onRequestPermissionsResult with code
     * 2 calls this method again after a grant. The picker is limited to the image/jpeg type.
     */
    private void selectPhoto() {
        if (PermissionService.getInstance().hasPermission(
                this, 2, null)) {
            Intent intent = new Intent();
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_a_photo)), SELECT_PHOTO);
        }
    }

    /**
     * Click handler on a row's remove control. getPositionForView finds the row containing the
     * view and returns INVALID_POSITION if it is not in the list. List.remove(Object) drops the
     * first element that equals the row's service.
     */
    public void removeService(View v) {
        int position = appointmentDetailsEditServicesLV.getPositionForView(v);
        if (position != ListView.INVALID_POSITION) {
            Service service = appointmentServicesArrayAdapter.getItem(position);
            if (service != null) {
                appointmentServices.remove(service);
                updateAppointmentServices();
            }
        }
    }

    /**
     * Click handler. It copies the edited services, notes and formula into the appointment and
     * sends it with its new photos as separate files. It leaves the screen with RESULT_OK only
     * after the server confirms.
     */
    public void saveAppt(View v) {
        for (Service service : appointmentServices) {
            if (service != null) {
                // A beautyProServiceId of 0 is sent as null; non-zero ids and nulls are left as
                // they are.
                if (service.getBeautyProServiceId() != null && service.getBeautyProServiceId() == 0) {
                    service.setBeautyProServiceId(null);
                }
            }
        }
        appointment.setServices(appointmentServices);

        String notes = TextHelper.getTrimmedText(appointmentDetailsEditNotesET);
        appointment.setNotes(notes);

        // Local items (media id 0) whose downscaled file exists are moved out of the appointment's
        // media list, so the update carries only uploaded media while the files go alongside. A
        // local item whose downscale returns null stays in the list with id 0.
        ArrayList<File> photos = new ArrayList<>();
        final List<AppointmentMedia> localMedia = new ArrayList<>();
        Iterator<AppointmentMedia> i = appointment.getMedia().iterator();
        while (i.hasNext()) {
            AppointmentMedia item = i.next();
            if (item != null && item.getMediaId() == 0) {
                File downScaledImage = ImageService.getInstance().getDownScaledImage(item.getMediaUrl());
                if (downScaledImage != null) {
                    photos.add(downScaledImage);
                    localMedia.add(item);
                    i.remove();
                }
            }
        }

        String formula = TextHelper.getTrimmedText(appointmentDetailsEditFormulaET);
        appointment.setFormula(formula);
        final Dialog dialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        dialog.show();
        AppointmentService.getInstance().updateWithMedia(appointment, photos, new SimpleResponse() {
            @Override
            public void onError(String error) {
                dialog.dismiss();
                // Puts the pulled-out local items back, at the end of the list. For example,
                // [remote A, local B, remote C] is sent as [A, C] plus B's file, and after a
                // failure becomes [A, C, B].
                appointment.getMedia().addAll(localMedia);
                if (error.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(AppointmentDetailsEditActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsEditActivity.this, error);
                }
            }

            @Override
            public void onSuccess() {
                // Remove all temporary images from cache
                ImageService.getInstance().clearDownscaledImagesCache();
                dialog.dismiss();
                Intent data = new Intent();
                // The caller receives RESULT_OK with an empty intent as the sign that the
                // appointment was saved.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Click handler. The picker runs in select mode and returns the chosen service as the
     * "service" extra under SELECT_SERVICE.
     */
    public void selectService(View v) {
        Intent intent = new Intent(this, ServicesByCategoryActivity.class);
        intent.putExtra("enableSelectMode", true);
        startActivityForResult(intent, SELECT_SERVICE);
    }

    /**
     * Launches the camera only when permission is held, a camera activity resolves, and the image
     * file was created. The path is stored before launch because onActivityResult reads it back
     * from the field.
     */
    private void takePhoto() {
        if (PermissionService.getInstance().hasPermission(
                this, 1, null)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = LoxaBeautyUtils.createJpgImageFile();
                if (photoFile != null) {
                    mediaPhotoPath = photoFile.getAbsolutePath();
                    // Continue only if the File was successfully created
                    Uri uri = LoxaBeautyUtils.getUriFromFile(this, photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePictureIntent, TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Text is set only when the stored formula is non-empty, so an empty or null formula leaves
     * the field as it is.
     */
    private void updateAppointmentFormula() {
        if (!TextUtils.isEmpty(appointment.getFormula())) {
            appointmentDetailsEditFormulaET.setText(appointment.getFormula());
        }
    }

    /**
     * Fills every view from appointment; only onCreate calls it. The initApiCallsTiming(1) call is
     * paired with the single decreaseApiCallsCount at the end.
     */
    private void updateAppointmentDetails() {
        initApiCallsTiming(1);
        appointmentDetailsEditDateTV.setText(LoxaBeautyDateUtils.getStringifiedDate(appointment.getDateFrom(),
                3));

        updateClientDetails();

        // An all-day appointment shows the all-day label; otherwise the text is "start - end",
        // both formatted with APPT_DETAILS_DURATION_FORMAT.
        String duration = (appointment.isAllDay()) ?
                getString(R.string.allday)
                : LoxaBeautyDateUtils.getStringifiedDate(appointment.getDateFrom(), LoxaBeautyDateUtils.APPT_DETAILS_DURATION_FORMAT) + " - " +
                LoxaBeautyDateUtils.getStringifiedDate(appointment.getDateTo(), LoxaBeautyDateUtils.APPT_DETAILS_DURATION_FORMAT);
        appointmentDetailsEditDurationTV.setText(duration);

        updateAppointmentServices();
        updateAppointmentNotes();
        updateApptMedia();
        updateAppointmentFormula();
        decreaseApiCallsCount();
    }

    /**
     * Like the formula field, the notes field is set only when the notes are non-empty.
     */
    private void updateAppointmentNotes() {
        if (!TextUtils.isEmpty(appointment.getNotes())) {
            appointmentDetailsEditNotesET.setText(appointment.getNotes());
        }
    }

    /**
     * Refreshes the rows and sets the list height to 75 dp per service. For example, 3 services
     * give dpToPx(225) and 0 services give height 0, so the height must be recomputed after every
     * add or remove.
     */
    private void updateAppointmentServices() {
        appointmentServicesArrayAdapter.notifyDataSetChanged();
        appointmentDetailsEditServicesLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LoxaBeautyUtils.dpToPx(75 * appointmentServices.size())));
    }

    /**
     * Rebuilds the photo strip from scratch: one 50 dp square per media item, with a 5 dp right
     * margin, all sharing one params object. When the list is empty or null the strip is hidden
     * without removing its old views.
     */
    private void updateApptMedia() {
        List<AppointmentMedia> appointmentMedia = appointment.getMedia();
        if (appointmentMedia != null && !appointmentMedia.isEmpty()) {
            appointmentDetailsEditApptPhotosLL.removeAllViewsInLayout();
            final int imageWidth = LoxaBeautyUtils.dpToPx(50);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            params.setMargins(0, 0, LoxaBeautyUtils.dpToPx(5), 0);
            for (AppointmentMedia item : appointmentMedia) {
                ImageView mediaImage = new ImageView(this);
                mediaImage.setLayoutParams(params);
                String url = item.getMediaUrl();
                if (!TextUtils.isEmpty(url)) {
                    // A non-zero media id means the item is already on the server and is loaded by
                    // URL. Id 0 is a local file path from onActivityResult. An item with an empty
                    // URL still gets a blank slot.
                    if (item.getMediaId() != 0) {
                        ImageService.getInstance().showImageFromUrlCenterCropped(url, mediaImage);
                    } else {
                        ImageService.getInstance().showImageFromPath(url, mediaImage);
                    }
                }
                appointmentDetailsEditApptPhotosLL.addView(mediaImage);
            }
            appointmentDetailsEditApptPhotosLL.setVisibility(View.VISIBLE);
        } else {
            appointmentDetailsEditApptPhotosLL.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the round client photo when a URL exists; otherwise shows initials built from the
     * client name in place of the image. The full name is set in both cases.
     */
    private void updateClientDetails() {
        String clientPhoto = appointment.getClientPhoto();
        if (!TextUtils.isEmpty(clientPhoto)) {
            ImageService.getInstance().showRoundedImageFromUrl(clientPhoto, appointmentDetailsEditClientPhotoIV);
            appointmentDetailsEditClientPhotoIV.setVisibility(View.VISIBLE);
            appointmentDetailsEditClientNoPhotoTV.setVisibility(View.GONE);
        } else {
            appointmentDetailsEditClientNoPhotoTV.setText(LoxaBeautyUtils.calculateInitials(appointment.getClientName()));
            appointmentDetailsEditClientNoPhotoTV.setVisibility(View.VISIBLE);
            appointmentDetailsEditClientPhotoIV.setVisibility(View.GONE);
        }
        appointmentDetailsEditClientFullNameTV.setText(appointment.getClientName());
    }

    /**
     * Click handler that only shows the feature-disabled dialog.
     */
    public void showDetails(View v) {
        LoxaBeautyDialogUtils.showFeatureDisabledDialog(this);
    }
}
