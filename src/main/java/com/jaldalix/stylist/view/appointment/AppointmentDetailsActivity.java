/*
 * Shows one appointment and runs the actions a stylist can take on it: marking a no-show, editing,
 * rescheduling, cancelling, checking out through Square and opening the beauty script. onCreate
 * gets the Appointment either from the bundle handed over with getDataAndRemove or, after the
 * activity is recreated, from a string map kept in InstanceStateService under an id stored in the
 * saved Bundle. It then either draws the appointment at once through updateAppointmentDetails or,
 * when opened from the appointment history, a client's appointment list or a push notification,
 * hides the action views and loads a fresh copy from the server first. The fields appointment,
 * selectedClient and appointmentServices are shared by drawing, checkout, rescheduling and state
 * saving. Checkout runs as a chain: a capability check, then saving a transaction, then the Square
 * charge, whose result comes back through onActivityResult and is written onto the cart
 * transaction.
 */
package com.jaldalix.stylist.view.appointment;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.AppointmentMedia;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.Transaction;
import com.jaldalix.sdk.object.TransactionTypeEnum;
import com.jaldalix.sdk.object.client.ClientList;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.sdk.service.implementation.SquareService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.GoogleCalendarService;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.pushnotification.MyFCMListenerService;
import com.jaldalix.stylist.service.util.SquarePaymentUtils;
import com.jaldalix.stylist.view.adapter.AppointmentHistoryArrayAdapter;
import com.jaldalix.stylist.view.adapter.ClientApptArrayAdapter;
import com.jaldalix.stylist.view.adapter.CurrentSaleArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomDialog;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.gallery.GalleryActivity;
import com.jaldalix.stylist.view.product.BeautyScriptActivity;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.PosClient;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AppointmentDetailsActivity extends CustomAppCompatActivity {

    /**
     * Passed to the toolbar fragment in onResume so it can set its icons for this screen.
     */
    public static final String TAG = AppointmentDetailsActivity.class.getName();
    /**
     * Request code used by editAppointment; onActivityResult reloads the appointment only when
     * this code comes back with RESULT_OK, so a cancelled edit leaves the screen as it was.
     */
    public static final int EDIT_APPT = 1;

    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Read from the incoming bundle key "scheduleVisualizationOption", defaulting to 0, and
     * forwarded unchanged to every screen launched from here and to ScheduleActivity in finish. In
     * the saved-state map it is stored under the key "currentPosition".
     */
    public int currentVisualizationOption;
    /**
     * Tag of the caller, compared with the TAG constants of AppointmentHistoryArrayAdapter,
     * ClientApptArrayAdapter and MyFCMListenerService. It decides both whether onCreate reloads
     * before drawing and whether finish opens the schedule.
     */
    public String comesFrom;
    /**
     * The appointment being shown; reloadAppt replaces it as a whole, and every update method
     * reads from it, so it must be non-null before any of them run.
     */
    public Appointment appointment;
    /**
     * Filled asynchronously by updateClientDetails and only when still null. Until that request
     * answers it stays null, which beautyScript passes on as is and the view-all click guards
     * against.
     */
    public Client selectedClient;
    /**
     * Built lazily in goToRescheduleAppt from selectedClient, or restored from saved state;
     * nothing else sets it.
     */
    public ClientList selectedApptClient;

    public ImageView appointmentDetailsNoShowIV;
    public TextView appointmentDetailsNoShowTV;
    public TextView appointmentDetailsDateTV;
    public ImageView appointmentDetailsClientPhotoIV;
    public TextView appointmentDetailsClientNoPhotoTV;
    public TextView appointmentDetailsClientFullNameTV;
    public TextView appointmentDetailsDurationTV;
    /**
     * The rows behind appointmentServicesArrayAdapter, also the source of the total charged at
     * checkout and written back into the appointment before state is saved.
     */
    public List<Service> appointmentServices;
    public CurrentSaleArrayAdapter appointmentServicesArrayAdapter;
    public ListView appointmentDetailsServicesLV;
    public TextView appointmentDetailsTotalTV;
    public TextView appointmentDetailsNotesTV;
    public LinearLayout appointmentDetailsApptPhotosLL;
    public TextView appointmentDetailsFormulaTV;
    public TextView appointmentDetailsPastApptViewAllTV;
    public ListView appointmentDetailsPastApptLV;
    public ToolbarFragment toolbarFragment;

    /**
     * Replaced on every draw, together with a new adapter built over it in updatePreviousAppts.
     */
    public List<Appointment> pastAppts;
    public ClientApptArrayAdapter clientApptArrayAdapter;

    /**
     * Adds the prices of the currently listed services, converting each through a double; an empty
     * list gives 0. Each service needs a non-null price because getPrice is called without a
     * check. For prices 40 and 15.5 the result is 55.5. Both the displayed total and the checkout
     * amount come from here, so they always match the same list.
     */
    private BigDecimal getApptServicesTotal() {
        BigDecimal servicesTotal = new BigDecimal(0);
        for (final Service object : appointmentServices) {
            final BigDecimal temp = new BigDecimal(object.getPrice().doubleValue());
            servicesTotal = servicesTotal.add(temp);
        }
        return servicesTotal;
    }

    /**
     * Builds the reschedule chooser from its own layout and wires each of its five text views to
     * one of the given listeners, passing the dialog and a fixed index 0 to 4 as the "which"
     * argument. The dialog is only returned, not shown; the caller shows it and its listeners are
     * responsible for dismissing it.
     */
    private AlertDialog getRescheduleAppointmentAlertDialog(final DialogInterface.OnClickListener selectDateCL,
                                                            final DialogInterface.OnClickListener fourWeeksCL,
                                                            final DialogInterface.OnClickListener sixWeeksCL,
                                                            final DialogInterface.OnClickListener eightWeeksCL,
                                                            final DialogInterface.OnClickListener cancelCL) {
        final View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_reschedule_appointment, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogLayout);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Not cancelable, so back presses and outside taps do nothing and one of the five options
        // is the only way to close it.
        alertDialog.setCancelable(false);
        // A transparent window background lets the inflated layout's own background be the visible
        // edge of the dialog.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView selectDateBT = dialogLayout.findViewById(R.id.rescheduleApptSelectDateTV);
        selectDateBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDateCL.onClick(alertDialog, 0);
            }
        });
        final TextView reschedule4WeeksBT = dialogLayout.findViewById(R.id.rescheduleAppt4WeeksTV);
        reschedule4WeeksBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fourWeeksCL.onClick(alertDialog, 1);
            }
        });

        final TextView reschedule6WeeksBT = dialogLayout.findViewById(R.id.rescheduleAppt6WeeksTV);
        reschedule6WeeksBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sixWeeksCL.onClick(alertDialog, 2);
            }
        });

        final TextView reschedule8WeeksBT = dialogLayout.findViewById(R.id.rescheduleAppt8WeeksTV);
        reschedule8WeeksBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eightWeeksCL.onClick(alertDialog, 3);
            }
        });


        final TextView cancel = dialogLayout.findViewById(R.id.rescheduleApptCancelTV);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCL.onClick(alertDialog, 4);
            }
        });


        return alertDialog;
    }

    /**
     * Opens AppointmentActivity to rebook the current appointment at the given date. A ClientList
     * summary is built from selectedClient when none exists yet; if both are still null, null is
     * passed under "clientList". The original appointment travels under "rescheduleAppointment"
     * and the proposed start under "rescheduleDate".
     */
    private void goToRescheduleAppt(final Date date) {
        if (selectedApptClient == null && selectedClient != null) {
            selectedApptClient = new ClientList(selectedClient.getClientId(),
                    selectedClient.getFirstName(), selectedClient.getLastName(), selectedClient.getPhotoUrl());
        }
        final Intent nextActivity = new Intent(AppointmentDetailsActivity.this, AppointmentActivity.class);
        final Bundle nextActivityData = new Bundle();
        nextActivityData.putInt("caller", 3);
        nextActivityData.putInt("scheduleVisualizationOption", currentVisualizationOption);
        nextActivityData.putParcelable("clientList", selectedApptClient);
        nextActivityData.putSerializable("rescheduleDate", date);
        nextActivityData.putParcelable("rescheduleAppointment", appointment);
        // The bundle is attached with setData, the same hand-off that onCreate reads back with
        // getDataAndRemove, rather than as plain intent extras.
        setData(nextActivity, nextActivityData);
        startActivity(nextActivity);
    }


    /**
     * Shared error path of every delete request in cancelAppt. The exact text "Unauthorized" sends
     * the user to sign in again; any other message is shown as received. The message must be
     * non-null since equals is called on it.
     */
    private void onErrorOfRemoveAppointment(final String errorMessage) {
        if (errorMessage.equals("Unauthorized")) {
            goToPreSignInActivity(this);
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, errorMessage);
        }
    }

    /**
     * Fetches the appointment again by id and redraws the screen from the result. A dialog passed
     * in is reused so that updateNoShow's spinner stays up across its update and this reload; with
     * null a new loading dialog is created and shown. The dialog is dismissed on both outcomes,
     * and on failure the previously loaded appointment stays on screen.
     */
    private void reloadAppt(Dialog dialog) {
        if (dialog == null) {
            dialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            dialog.show();
        }
        // The parameter may be reassigned above, so a final copy is needed for the anonymous
        // callback to capture.
        final Dialog finalDialog = dialog;
        AppointmentService.getInstance().load(appointment.getId(), new Response<Appointment>() {

            @Override
            public void onError(final String errorMessage) {
                finalDialog.dismiss();
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(AppointmentDetailsActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, errorMessage);
                }
            }

            @Override
            public void onSuccess(final Appointment object) {
                finalDialog.dismiss();
                appointment = object;

                updateAppointmentDetails();
            }
        });
    }

    /**
     * Redraws the whole screen from appointment by handing each section to its own helper; the
     * helpers set or replace their views' content, so a call after a reload replaces what was
     * shown before. updateClientDetails may start an asynchronous client load that this method
     * does not wait for.
     */
    private void updateAppointmentDetails() {
        // A red tint marks a no-show; clearing the colour filter returns the icon to its own
        // colours and the label to the dimmed black.
        if (appointment.getNoShow()) {
            appointmentDetailsNoShowIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.red_255_56));
            appointmentDetailsNoShowTV.setTextColor(ContextCompat.getColor(this, R.color.red_255_56));
        } else {
            appointmentDetailsNoShowIV.setColorFilter(null);
            appointmentDetailsNoShowTV.setTextColor(ContextCompat.getColor(this, R.color.alpha_60_black));
        }

        appointmentDetailsDateTV.setText(LoxaBeautyDateUtils.getStringifiedDate(appointment.getDateFrom(), LoxaBeautyDateUtils.APPT_DETAILS_FORMAT));

        updateClientDetails();

        String apptTimeDate;
        // An all-day appointment shows a fixed label instead of a time range; otherwise start and
        // end are formatted with the same duration format and joined with " - ".
        if (appointment.isAllDay()) {
            apptTimeDate = getString(R.string.allday);
        } else {
            apptTimeDate = LoxaBeautyDateUtils.getStringifiedDate(appointment.getDateFrom(), LoxaBeautyDateUtils.APPT_DETAILS_DURATION_FORMAT) + " - "
                    + LoxaBeautyDateUtils.getStringifiedDate(appointment.getDateTo(), LoxaBeautyDateUtils.APPT_DETAILS_DURATION_FORMAT);
        }
        appointmentDetailsDurationTV.setText(apptTimeDate);

        // An empty value clears the view's text; the same rule applies to the formula.
        if (!TextUtils.isEmpty(appointment.getNotes())) {
            appointmentDetailsNotesTV.setText(appointment.getNotes());
        } else {
            appointmentDetailsNotesTV.setText("");
        }

        updateApptMedia();

        if (!TextUtils.isEmpty(appointment.getFormula())) {
            appointmentDetailsFormulaTV.setText(appointment.getFormula());
        } else {
            appointmentDetailsFormulaTV.setText("");
        }

        updateAppointmentServices();

        updatePreviousAppts();

        // Runs once per draw; onCreate set the count with initApiCallsTiming(1), and a reload
        // draws again and calls this again.
        decreaseApiCallsCount();
    }

    /**
     * The list is refilled in place because the adapter holds this same list instance; assigning a
     * new list would detach it. A null service list leaves it empty.
     */
    private void updateAppointmentServices() {
        appointmentServices.clear();
        if (appointment.getServices() != null) {
            appointmentServices.addAll(appointment.getServices());
        }
        // Notifying after the refill is what makes the ListView show the new rows.
        appointmentServicesArrayAdapter.notifyDataSetChanged();

        final BigDecimal servicesTotalBD = getApptServicesTotal();
        // The total is the "$" sign followed by the two-decimal string of the sum, so prices 40
        // and 15.5 give the text "$" plus the formatted 55.5.
        String price = TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(servicesTotalBD)).toString();
        appointmentDetailsTotalTV.setText(price);
        // The list is given a fixed height of 50dp per row so every service fits without the list
        // scrolling on its own: three services give dpToPx(150), no services give a height of 0.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LoxaBeautyUtils.dpToPx(appointmentServices.size() * 50));
        appointmentDetailsServicesLV.setLayoutParams(lp);
    }

    /**
     * Rebuilds the row of photo thumbnails. A null or empty media list hides the row and returns
     * early without removing earlier thumbnails, which stay hidden. Otherwise each entry with a
     * non-empty URL becomes a 50dp square image with a 5dp right margin, and the row is shown even
     * if every URL was empty.
     */
    private void updateApptMedia() {
        final List<AppointmentMedia> appointmentMedia = appointment.getMedia();
        if (appointmentMedia == null || appointmentMedia.isEmpty()) {
            appointmentDetailsApptPhotosLL.setVisibility(View.GONE);
            return;
        }

        // Clears thumbnails left by a previous draw, so reloads do not pile up duplicates.
        appointmentDetailsApptPhotosLL.removeAllViewsInLayout();

        final int dimen = LoxaBeautyUtils.dpToPx(50);
        // One LayoutParams object is shared by all thumbnails, so they all get the same size and
        // margin.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimen, dimen);
        lp.setMargins(0, 0, LoxaBeautyUtils.dpToPx(5), 0);
        for (final AppointmentMedia media : appointmentMedia) {
            final String url = media.getMediaUrl();
            if (!TextUtils.isEmpty(url)) {
                final ImageView apptPhotoIV = new ImageView(this);
                apptPhotoIV.setLayoutParams(lp);
                apptPhotoIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent nextActivity = new Intent(AppointmentDetailsActivity.this, GalleryActivity.class);
                        final Bundle nextActivityData = new Bundle();
                        nextActivityData.putInt("appointment", appointment.getId());
                        nextActivityData.putInt("scheduleVisualizationOption", currentVisualizationOption);
                        // The position is the entry's index in the full media list, entries with
                        // empty URLs included: for media [empty, a, b], tapping b gives 2. indexOf
                        // returns the first equal entry.
                        nextActivityData.putInt("currentPosition", appointmentMedia.indexOf(media));
                        // The cast requires getMedia to return an ArrayList at runtime; any other
                        // List type would throw ClassCastException when a thumbnail is tapped.
                        nextActivityData.putParcelableArrayList("media", (ArrayList) appointmentMedia);
                        setData(nextActivity, nextActivityData);
                        startActivity(nextActivity);
                    }
                });
                ImageService.getInstance().showImageFromUrlCenterCropped(url, apptPhotoIV);
                appointmentDetailsApptPhotosLL.addView(apptPhotoIV);
            }
        }
        appointmentDetailsApptPhotosLL.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the client's round photo, or their initials from calculateInitials when there is no
     * photo URL, toggling which of the two views is visible. It then loads the full client record
     * once, only while selectedClient is null.
     */
    private void updateClientDetails() {
        final String clientPhotoUrl = appointment.getClientPhoto();
        if (!TextUtils.isEmpty(clientPhotoUrl)) {
            ImageService.getInstance().showRoundedImageFromUrl(clientPhotoUrl, appointmentDetailsClientPhotoIV);
            appointmentDetailsClientPhotoIV.setVisibility(View.VISIBLE);
            appointmentDetailsClientNoPhotoTV.setVisibility(View.GONE);
        } else {
            appointmentDetailsClientNoPhotoTV.setText(LoxaBeautyUtils.calculateInitials(appointment.getClientName()));
            appointmentDetailsClientNoPhotoTV.setVisibility(View.VISIBLE);
            appointmentDetailsClientPhotoIV.setVisibility(View.GONE);
        }
        appointmentDetailsClientFullNameTV.setText(appointment.getClientName());

        // Load Client
        if (selectedClient == null) {
            // The request runs in the background; on success the client is only stored and nothing
            // is redrawn, and on failure selectedClient stays null and an error is shown.
            ClientService.getInstance().load(appointment.getClientId(), new Response<Client>() {

                @Override
                public void onError(final String errorMessage) {
                    if (errorMessage.equals("Unauthorized")) {
                        goToPreSignInActivity(AppointmentDetailsActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, errorMessage);
                    }
                }

                @Override
                public void onSuccess(final Client object) {
                    selectedClient = object;
                }
            });
        }
    }

    /**
     * The flag is set on the local object before the request and restored if the request fails.
     * On success the loading dialog is passed to reloadAppt, and the screen is redrawn from the
     * server copy.
     */
    private void updateNoShow(final boolean newValue) {
        appointment.setNoShow(newValue);
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        AppointmentService.getInstance().update(appointment, new SimpleResponse() {

            @Override
            public void onError(final String errorMessage) {
                loadingDialog.dismiss();
                appointment.setNoShow(!newValue);
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(AppointmentDetailsActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, errorMessage);
                }
            }

            @Override
            public void onSuccess() {
                reloadAppt(loadingDialog);
            }
        });
    }

    /**
     * A null list of past appointments is treated as empty, so the adapter always gets a list.
     */
    private void updatePreviousAppts() {
        pastAppts = appointment.getPastAppts() != null ? appointment.getPastAppts() : new ArrayList<Appointment>();

        clientApptArrayAdapter = new ClientApptArrayAdapter(AppointmentDetailsActivity.this, 0, pastAppts, true);
        appointmentDetailsPastApptLV.setAdapter(clientApptArrayAdapter);

        // More than three past appointments shows the view-all link: four shows it, while with
        // three or fewer its visibility is left untouched and keeps whatever the layout or an
        // earlier draw set.
        if (pastAppts.size() > 3) {
            appointmentDetailsPastApptViewAllTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the cart transaction back to the server after Square has answered. A null
     * squareErrorMessage marks a successful charge. The message shown depends on both results: a
     * server error with no Square message shows the server's error; otherwise the Square message
     * is shown, or the success text when there is none.
     */
    private void updateTransaction(final Transaction transaction, final String squareErrorMessage) {
        if (transaction == null) {
            Crashlytics.log("Could not retrieve the transaction to update");
            // With no transaction nothing is sent and no dialog appears; only a Crashlytics log
            // line records it.
            return;
        }
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(AppointmentDetailsActivity.this, false);
        loadingDialog.show();
        SquareService.getInstance().updateTransaction(transaction, new SimpleResponse() {

            @Override
            public void onError(final String errorMessage) {
                loadingDialog.dismiss();
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(AppointmentDetailsActivity.this);
                } else {
                    // All other, not already handled, errors
                    if (TextUtils.isEmpty(squareErrorMessage)) {
                        LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, errorMessage);
                    } else {
                        // The Square error takes priority over the server's, so the user still
                        // sees why the charge failed.
                        LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, squareErrorMessage);
                    }
                }
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                if (TextUtils.isEmpty(squareErrorMessage)) {
                    // Transaction processed successfully
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.transaction_successfully_processed_by_square_register);
                } else {
                    // Transaction updated from within the error flow
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, squareErrorMessage);
                }
            }
        });
    }

    @Override
    public void attachBaseContext(final Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Hands the client to BeautyScriptActivity through the shared CacheService bag rather than
     * intent extras, clearing the bag's id first. selectedClient can still be null here if the
     * client load has not answered.
     */
    public void beautyScript(final View view) {
        CacheService.getInstance().getMyBag().setClient(selectedClient);
        CacheService.getInstance().getMyBag().setId(null);
        startActivity(new Intent(AppointmentDetailsActivity.this, BeautyScriptActivity.class));
    }

    /**
     * Picks one of three confirmation flows. A non-zero paired id offers deleting this occurrence
     * or the paired series; a paired id of exactly 0 with a non-zero recurring length confirms
     * deleting this appointment's series; anything else, a null paired id included, gets a plain
     * confirmation. One loading dialog is created up front and shown only after the user confirms.
     */
    public void cancelAppt(final View view) {
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(AppointmentDetailsActivity.this, false);

        // A paired appointment offers deleting either the single occurrence or the series.
        if (appointment.getPairedAppointmentId() != null && appointment.getPairedAppointmentId() != 0) {
            // The first listener deletes this appointment's own id, the second deletes the paired
            // id, and the third only closes the chooser. For a paired id of 7, the series option
            // deletes appointment 7 and removes calendar event 7.
            LoxaBeautyDialogUtils.getCancelAppointmentAlertDialog(AppointmentDetailsActivity.this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                    loadingDialog.show();
                    AppointmentService.getInstance().delete(appointment.getId(), new SimpleResponse() {

                        @Override
                        public void onError(final String errorMessage) {
                            loadingDialog.dismiss();
                            onErrorOfRemoveAppointment(errorMessage);
                        }

                        @Override
                        public void onSuccess() {
                            loadingDialog.dismiss();
                            GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsActivity.this, appointment.getId()); // No callback. We proceed as if success no matter what.

                            // The confirmation's button calls finish, which may open the schedule
                            // depending on comesFrom.
                            LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.delete_occurrence_confirm_content_title, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    finish();
                                }
                            });
                        }
                    });
                }

            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                    loadingDialog.show();

                    // Cancel(delete) Paired Appointment (ID)
                    AppointmentService.getInstance().delete(appointment.getPairedAppointmentId(), new SimpleResponse() {

                        @Override
                        public void onError(final String errorMessage) {
                            loadingDialog.dismiss();
                            onErrorOfRemoveAppointment(errorMessage);
                        }

                        @Override
                        public void onSuccess() {
                            loadingDialog.dismiss();
                            GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsActivity.this, appointment.getPairedAppointmentId()); // No callback. We proceed as if success no matter what.

                            LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.delete_series_confirm_content_title, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    finish();
                                }
                            });
                        }
                    });
                }

            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else if (appointment.getPairedAppointmentId() != null && appointment.getPairedAppointmentId() == 0
                && appointment.getRecurringLength() != null && appointment.getRecurringLength() != 0) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(AppointmentDetailsActivity.this);
            builder.setMessage(R.string.delete_series_confirmation_title)
                    .setLeftOptionText(R.string.deleteSeriesConfirmText)
                    .setLeftOptionClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            loadingDialog.show();

                            // Cancel(delete) the recurring appointment series
                            AppointmentService.getInstance().delete(appointment.getId(), new SimpleResponse() {

                                @Override
                                public void onError(final String errorMessage) {
                                    loadingDialog.dismiss();
                                    onErrorOfRemoveAppointment(errorMessage);
                                }

                                @Override
                                public void onSuccess() {
                                    loadingDialog.dismiss();
                                    GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsActivity.this, appointment.getId()); // No callback. We proceed as if success no matter what.

                                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.delete_series_confirm_content_title, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, final int i) {
                                            finish();
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .setRightOptionClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
            final Dialog myCustomDialog = builder.create();
            myCustomDialog.show();
        } else {
            final CustomDialog.Builder builder = new CustomDialog.Builder(AppointmentDetailsActivity.this);
            builder.setMessage(R.string.delete_appointment_confirmation_message)
                    .setLeftOptionClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            loadingDialog.show();
                            AppointmentService.getInstance().delete(appointment.getId(), new SimpleResponse() {

                                @Override
                                public void onError(final String errorMessage) {
                                    loadingDialog.dismiss();
                                    onErrorOfRemoveAppointment(errorMessage);
                                }

                                @Override
                                public void onSuccess() {
                                    loadingDialog.dismiss();
                                    GoogleCalendarService.getInstance().removeEvent(AppointmentDetailsActivity.this, appointment.getId()); // No callback. We proceed as if success no matter what.
                                    // Unlike the occurrence and series paths, a single appointment
                                    // closes at once without a confirmation message.
                                    finish();
                                }
                            });
                        }
                    })
                    .setRightOptionClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
            final Dialog myCustomDialog = builder.create();
            myCustomDialog.show();
        }
    }

    /**
     * Starts a Square charge for the listed services. The total is computed once and used both for
     * the saved transaction and for the charge, so the two amounts match. The steps run strictly
     * in sequence: a limit check, a check that Square Point of Sale is installed, the server
     * capability check, saving the transaction, then handing over to Square.
     */
    public void checkoutAppointment(final View view) {
        final BigDecimal totalBigDecimal = getApptServicesTotal();
        // compareTo returning 1 means strictly greater, so a total exactly equal to the limit is
        // still allowed.
        if (totalBigDecimal.compareTo(SquarePaymentUtils.SQUARE_AMOUNT_LIMIT) == 1) {
            LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.maximum_allowed_amount_exceeded);
            return;
        }
        if (!SquarePaymentUtils.isPosInstalled(AppointmentDetailsActivity.this)) {
            // When Point of Sale is not installed this method returns without showing anything of
            // its own.
            return;
        }
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(AppointmentDetailsActivity.this, false);
        loadingDialog.show();
        SquareService.getInstance().checkCapabilities(new SimpleResponse() {

            @Override
            public void onError(final String errorMessage) {
                loadingDialog.dismiss();
                if (errorMessage.equals("Unauthorized")) {
                    // Unauthorized was received
                    goToPreSignInActivity(AppointmentDetailsActivity.this);
                } else if ("Square access token not found".equals(errorMessage)) {
                    // Square Access Token Not Found
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.square_register_authorization_request, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            dialogInterface.dismiss();
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SquarePaymentUtils.UNAUTHORIZED_CLIENT_ID_URL));
                            // resolveActivity checks that some installed app can open the link;
                            // starting the intent without one would throw
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                // Safely start the intent
                                AppointmentDetailsActivity.this.startActivity(intent);
                            } else {
                                // Could not find an app installed on the user device that can handle browsing
                                LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.could_not_find_a_browser_app_installed);
                            }
                        }
                    });
                } else {
                    // Other Errors received
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, errorMessage);
                }
            }

            @Override
            public void onSuccess() {
                final String identifier = "Country";
                // Sets the country user property before logging the event, so the event is
                // recorded with it.
                TextHelper.setCountryUserProperty(firebaseAnalytics, identifier);
                firebaseAnalytics.logEvent("Called_Square", null);
                recordCustomUrbanEvent(EventCategory.APPOINTMENT.getName(), "Called Square", 1);
                // Save the transaction before handing over to Square
                final Transaction transaction = CacheService.getInstance().getCart().initTransaction(TransactionTypeEnum.REGULAR, totalBigDecimal.doubleValue(),
                        null, appointmentServices, appointment.getClientId(), appointment.getId());
                SquareService.getInstance().saveTransaction(transaction, new SimpleResponse() {

                    @Override
                    public void onError(final String errorMessage) {
                        loadingDialog.dismiss();
                        if (errorMessage.equals("Unauthorized")) {
                            // Unauthorized was received
                            goToPreSignInActivity(AppointmentDetailsActivity.this);
                        } else {
                            // Other Errors received
                            LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        // The charge is tagged with the appointment id as text; the Square result
                        // is handled in onActivityResult under
                        // SquarePaymentUtils.CHARGE_REQUEST_CODE.
                        SquarePaymentUtils.startTransaction(AppointmentDetailsActivity.this, appointment.getId().toString(), totalBigDecimal);
                    }
                });
            }
        });
    }

    /**
     * Opens the edit screen with the current appointment and waits for its result under EDIT_APPT.
     */
    public void editAppointment(final View view) {
        final Intent nextActivity = new Intent(AppointmentDetailsActivity.this, AppointmentDetailsEditActivity.class);
        final Bundle nextActivityData = new Bundle();
        nextActivityData.putInt("scheduleVisualizationOption", currentVisualizationOption);
        nextActivityData.putParcelable("appointment", appointment);
        setData(nextActivity, nextActivityData);
        startActivityForResult(nextActivity, EDIT_APPT);
    }

    /**
     * Unless the screen was opened from the appointment history, a client's appointments or a push
     * notification, closing it also opens ScheduleActivity at the appointment's date. This reads
     * appointment, so paths where it may be null call super.finish directly.
     */
    @Override
    public void finish() {
        if (!AppointmentHistoryArrayAdapter.TAG.equals(comesFrom)
                && !ClientApptArrayAdapter.TAG.equals(comesFrom)
                && !MyFCMListenerService.TAG.equals(comesFrom)) {
            final Intent nextActivity = new Intent(AppointmentDetailsActivity.this, ScheduleActivity.class);
            nextActivity.putExtra("scheduleVisualizationOption", currentVisualizationOption);
            nextActivity.putExtra("date", appointment.getDateFrom());
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing ScheduleActivity in the task is brought
            // back and the activities above it, this one included, are cleared.
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextActivity);
        }
        super.finish();
    }

    public void goBack(final View view) {
        finish();
    }

    /**
     * Toggles the no-show flag. Turning it off asks for confirmation first and only the confirm
     * listener goes on to updateNoShow; turning it on is sent straight away.
     */
    public void noShow(final View view) {
        final boolean newValue = !appointment.getNoShow();

        if (!newValue) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.remove_the_no_show_on_this_clients_appointment,
                    R.string.confirm, null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            dialogInterface.dismiss();
                            updateNoShow(newValue);
                        }
                    }, null);
        } else {
            updateNoShow(newValue);
        }
    }

    /**
     * Handles two request codes. EDIT_APPT with RESULT_OK reloads the appointment.
     * CHARGE_REQUEST_CODE records Square's answer on the cart transaction and sends it to the
     * server, except when no data came back or Square reports a transaction already in progress.
     * Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == EDIT_APPT && resultCode == RESULT_OK) {
            // Reload the appointment after a successful edit
            reloadAppt(null);
        } else if (requestCode == SquarePaymentUtils.CHARGE_REQUEST_CODE) {
            final PosClient posClient = SquarePaymentUtils.getPosClient(AppointmentDetailsActivity.this);
            if (data == null) {
                SquarePaymentUtils.showDialogToInstallPos(posClient, AppointmentDetailsActivity.this);
                // Returning here leaves the cart transaction unchanged and unsent.
                return;
            }
            final Transaction cartTransaction = CacheService.getInstance().getCart().getTransaction();
            if (resultCode == RESULT_OK) {
                final String paramIdentifier = "Country";
                TextHelper.setCountryUserProperty(firebaseAnalytics, paramIdentifier);
                firebaseAnalytics.logEvent("Square_Success", null);
                recordCustomUrbanEvent(EventCategory.APPOINTMENT.getName(), "Square Success", 1);
                firebaseAnalytics.logEvent("Appointment_checkout_completed", null);
                recordCustomUrbanEvent(EventCategory.APPOINTMENT.getName(), "Appointment checkout completed", 1);
                // The charge succeeded
                final ChargeRequest.Success success = posClient.parseChargeSuccess(data);
                // Without a cart transaction the Square ids are not stored, and updateTransaction
                // only logs.
                if (cartTransaction != null) {
                    cartTransaction.setSquareClientTransactionId(success.clientTransactionId);
                    cartTransaction.setSquareTransactionId(success.serverTransactionId);
                    cartTransaction.setSquareStatus("ok");
                }
                // A null message tells updateTransaction to show the success text.
                final String squareErrorMessage = null;
                updateTransaction(cartTransaction, squareErrorMessage);
            } else {
                final String paramIdentifier = "Country";
                TextHelper.setCountryUserProperty(firebaseAnalytics, paramIdentifier);
                firebaseAnalytics.logEvent("Square_Failure", null);
                recordCustomUrbanEvent(EventCategory.APPOINTMENT.getName(), "Square Failure", 1);
                // The payment had an error
                final ChargeRequest.Error chargeError = posClient.parseChargeError(data);
                // With a transaction already in progress, the cart transaction is not updated; the
                // dialog's button reopens the Point of Sale app instead.
                if (chargeError.code == ChargeRequest.ErrorCode.TRANSACTION_ALREADY_IN_PROGRESS) {
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentDetailsActivity.this, R.string.square_transaction_already_in_progress, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            dialogInterface.dismiss();
                            posClient.launchPointOfSale();
                        }
                    });
                } else {
                    // Other errors: record the error on the transaction and update it
                    if (cartTransaction != null) {
                        // The debug description serves both as the stored status and as the
                        // message shown to the user after the update.
                        cartTransaction.setSquareStatus(chargeError.debugDescription);
                    }
                    final String squareErrorMessage = chargeError.debugDescription;
                    updateTransaction(cartTransaction, squareErrorMessage);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);

        // Two sources of state. After recreation, the objects are read back from
        // InstanceStateService using the id saved by onSaveInstanceState; on a fresh start they
        // come from the bundle handed over by the launching screen, which is removed once read.
        if (savedInstanceState != null) {
            savedInstanceStateId = savedInstanceState.getString("savedInstanceStateId", null);
            if (savedInstanceStateId != null) {
                final HashMap<String, String> savedInstanceState2SideDB = InstanceStateService.getInstance().restoreInstanceState(savedInstanceStateId);
                if (savedInstanceState2SideDB != null) {
                    // The key "currentPosition" holds the visualization option, matching what
                    // onSaveInstanceState writes.
                    currentVisualizationOption = Integer.parseInt(savedInstanceState2SideDB.get("currentPosition"));
                    comesFrom = savedInstanceState2SideDB.get("comesFrom");
                    // Each stored string is turned back into its object with getObjectFromString,
                    // the reverse of getStringFromObject used when saving.
                    appointment = InstanceStateService.getInstance().getObjectFromString(savedInstanceState2SideDB.get("appointment"), Appointment.class);
                    selectedClient = InstanceStateService.getInstance().getObjectFromString(savedInstanceState2SideDB.get("client"), Client.class);
                    selectedApptClient = InstanceStateService.getInstance().getObjectFromString(savedInstanceState2SideDB.get("clientList"), ClientList.class);
                }
            }
        } else {
            // Set the data passed from the previous activity
            final Bundle previousActivityData = getDataAndRemove();
            if (previousActivityData == null) {
                LoxaBeautyUtils.goToDashboard(this);
                // super.finish skips this class's finish, which would read the still-null
                // appointment and open the schedule.
                super.finish();
                return;
            }
            currentVisualizationOption = previousActivityData.getInt("scheduleVisualizationOption", 0);
            comesFrom = previousActivityData.getString("comesFrom");
            appointment = previousActivityData.getParcelable("appointment");
        }

        // Both paths can end with no appointment: a missing saved map, or a bundle without
        // "appointment".
        if (appointment == null) {
            LoxaBeautyDialogUtils.showCustomDialog(this, "Could not load appointment details. Please try again.", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                    Crashlytics.log(String.format("Could not load appointment details (calling class: %s)", comesFrom));
                    LoxaBeautyUtils.goToDashboard(AppointmentDetailsActivity.this);
                    // super.finish is used because finish would call getDateFrom on the null
                    // appointment.
                    AppointmentDetailsActivity.super.finish();
                }
            });
            // Returning before the views are looked up leaves every view field and toolbarFragment
            // null; the dialog's button closes the screen.
            return;
        }

        final TextView appointmentDetailsEditTV = findViewById(R.id.appointmentDetailsEditTV);
        final Button appointmentDetailsCheckoutBT = findViewById(R.id.appointmentDetailsCheckoutBT);
        final View appointmentDetailsDivider1V = findViewById(R.id.appointmentDetailsDivider1V);
        final LinearLayout appointmentDetailsLL = findViewById(R.id.appointmentDetailsLL);
        final View appointmentDetailsDivider2V = findViewById(R.id.appointmentDetailsDivider2V);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // No Show
        appointmentDetailsNoShowIV = findViewById(R.id.appointmentDetailsNoShowIV);
        appointmentDetailsNoShowTV = findViewById(R.id.appointmentDetailsNoShowTV);
        // Date & Time
        appointmentDetailsDateTV = findViewById(R.id.appointmentDetailsDateTV);
        // Client Profile
        appointmentDetailsClientPhotoIV = findViewById(R.id.appointmentDetailsClientPhotoIV);
        appointmentDetailsClientNoPhotoTV = findViewById(R.id.appointmentDetailsClientNoPhotoTV);
        appointmentDetailsClientFullNameTV = findViewById(R.id.appointmentDetailsClientFullNameTV);
        // Appointment Duration
        appointmentDetailsDurationTV = findViewById(R.id.appointmentDetailsDurationTV);
        // Appointment Services
        appointmentServices = new ArrayList<>();
        // The list is created before the adapter so both share the one instance that
        // updateAppointmentServices refills.
        appointmentServicesArrayAdapter = new CurrentSaleArrayAdapter(AppointmentDetailsActivity.this, 0, appointmentServices);
        appointmentDetailsServicesLV = findViewById(R.id.appointmentDetailsServicesLV);
        appointmentDetailsServicesLV.setAdapter(appointmentServicesArrayAdapter);
        appointmentDetailsTotalTV = findViewById(R.id.appointmentDetailsTotalTV);
        // Appointment Notes
        appointmentDetailsNotesTV = findViewById(R.id.appointmentDetailsNotesTV);
        LoxaBeautyUtils.makeContentScrollable(appointmentDetailsNotesTV);
        // Appointment Photos
        appointmentDetailsApptPhotosLL = findViewById(R.id.appointmentDetailsApptPhotosLL);
        // Appointment Formula
        appointmentDetailsFormulaTV = findViewById(R.id.appointmentDetailsFormulaTV);
        LoxaBeautyUtils.makeContentScrollable(appointmentDetailsFormulaTV);
        // View all past appointments
        appointmentDetailsPastApptViewAllTV = findViewById(R.id.appointmentDetailsPastApptViewAllTV);
        // Tapping does nothing until the client load in updateClientDetails has filled
        // selectedClient.
        appointmentDetailsPastApptViewAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (selectedClient != null) {
                    final Intent nextActivity = new Intent(AppointmentDetailsActivity.this, AppointmentHistoryActivity.class);
                    nextActivity.putExtra("client", selectedClient.getClientId());
                    startActivity(nextActivity);
                }
            }
        });
        // Past appointments
        appointmentDetailsPastApptLV = findViewById(R.id.appointmentDetailsPastApptLV);
        // Beauty Script
        final LinearLayout appointmentDetailsBeautyScriptLL = findViewById(R.id.appointmentDetailsBeautyScriptLL);
        // The beauty script section is hidden for the Canada and USA flavors.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor() || LoxaBeautyApp.getInstance().isUsaFlavor()) {
            appointmentDetailsBeautyScriptLL.setVisibility(View.GONE);
        }
        // Toolbar Fragment
        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.appointmentDetailsToolbarFragment);

        // One API call is counted here; updateAppointmentDetails counts it down at the end of each
        // draw.
        initApiCallsTiming(1);

        if (AppointmentHistoryArrayAdapter.TAG.equals(comesFrom)
                || ClientApptArrayAdapter.TAG.equals(comesFrom)
                || MyFCMListenerService.TAG.equals(comesFrom)) {
            // Coming from the appointment history, the client's appointments or a push notification:
            // hide the action fields and then reload the object.
            appointmentDetailsEditTV.setVisibility(View.GONE);                      // Edit
            appointmentDetailsCheckoutBT.setVisibility(View.GONE);                  // Checkout
            appointmentDetailsDivider1V.setVisibility(View.GONE);                   // Divider 1
            appointmentDetailsLL.setVisibility(View.GONE);
            appointmentDetailsDivider2V.setVisibility(View.GONE);                   // Divider 2
            // reloadAppt creates its own loading dialog and draws once the server answers.
            reloadAppt(null);
        } else {
            // The handed-over object is drawn directly, with no request.
            updateAppointmentDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // toolbarFragment is still null when onCreate returned early because the appointment was
        // missing.
        if (toolbarFragment != null) {
            toolbarFragment.updateToolbarIcons(TAG);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Keeps the objects out of the Bundle: they are turned into strings, stored in
        // InstanceStateService under an id, and only the id goes into the Bundle.
        final HashMap<String, String> savedInstanceState2SideDB = new HashMap<>();
        savedInstanceState2SideDB.put("currentPosition", String.valueOf(currentVisualizationOption));
        savedInstanceState2SideDB.put("comesFrom", comesFrom);
        if (appointment != null) {
            // Writes the listed services back into the appointment so the restored copy carries
            // them.
            appointment.setServices(appointmentServices);
        }
        savedInstanceState2SideDB.put("appointment", InstanceStateService.getInstance().getStringFromObject(appointment));
        savedInstanceState2SideDB.put("client", InstanceStateService.getInstance().getStringFromObject(selectedClient));
        savedInstanceState2SideDB.put("clientList", InstanceStateService.getInstance().getStringFromObject(selectedApptClient));
        // The id is created once and reused on later saves, including an id restored in onCreate,
        // so each save overwrites the same entry.
        if (savedInstanceStateId == null) {
            savedInstanceStateId = UUID.randomUUID().toString();
        }
        InstanceStateService.getInstance().saveInstanceState(savedInstanceStateId, savedInstanceState2SideDB);
        savedInstanceState.putString("savedInstanceStateId", savedInstanceStateId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Offers rebooking on the same date or 4, 6 or 8 weeks later, each passing the resulting date
     * to goToRescheduleAppt; the cancel option only closes the dialog.
     */
    public void reschedule(final View view) {
        // Read once when the dialog opens; all three week offsets count from the same original
        // start, e.g. 6 is passed to getDatePlusNWeeks for the six-week option.
        final Date rescheduleDate = appointment.getDateFrom();
        final AlertDialog alertDialog = getRescheduleAppointmentAlertDialog(new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       goToRescheduleAppt(rescheduleDate);
                   }
               },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final Date newDate = LoxaBeautyDateUtils.getDatePlusNWeeks(rescheduleDate, 4);
                        goToRescheduleAppt(newDate);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final Date newDate = LoxaBeautyDateUtils.getDatePlusNWeeks(rescheduleDate, 6);
                        goToRescheduleAppt(newDate);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final Date newDate = LoxaBeautyDateUtils.getDatePlusNWeeks(rescheduleDate, 8);
                        goToRescheduleAppt(newDate);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        alertDialog.show();
    }
}
