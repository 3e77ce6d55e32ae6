/*
 * Shows a RecyclerView of past appointments, each with a client photo or initials, service
 * summary, media thumbnails and a time range. A date header appears only on the row whose
 * appointment id is stored in headers for that formatted date. updateApptHistory assigns header
 * ownership before binding. updateApptHistorySearch leaves the map empty, so onBindViewHolder
 * assigns it as rows are bound. Tapping a row opens the appointment details screen with an
 * appointment object that carries only the id.
 */
package com.jaldalix.stylist.view.adapter;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.object.appointmenthistory.Appointment;
import com.jaldalix.sdk.object.appointmenthistory.Medium;
import com.jaldalix.sdk.utils.Helper;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppointmentHistoryArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static String TAG = AppointmentHistoryArrayAdapter.class.getName();

    /**
     * Used to build thumbnail views, read string resources and start the details activity.
     */
    public Context context;
    /**
     * Both update methods clear and refill this same list, so the list given to the constructor is
     * changed by them and must be mutable.
     */
    public List<Appointment> appointmentHistoryList;
    /**
     * Maps a formatted date to the id of the appointment whose row shows that date's header.
     */
    public HashMap<String, Long> headers;

    public AppointmentHistoryArrayAdapter(Context context, List<Appointment> appointmentHistoryList) {
        this.context = context;
        this.appointmentHistoryList = appointmentHistoryList;
        this.headers = new HashMap<>();
    }

    public static class ApptsHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView listViewAppointmentHistoryDateTV;
        public LinearLayout listViewAppointmentHistoryLL;
        public ImageView listViewAppointmentHistoryProfilePhotoIV;
        public TextView listViewAppointmentHistoryNoProfilePhotoTV;
        public TextView listViewAppointmentHistoryClientTV;
        public TextView listViewAppointmentHistoryServiceSummaryTV;
        public LinearLayout listViewAppointmentHistoryMediaLL;
        public TextView listViewAppointmentHistoryDurationTV;

        public ApptsHistoryViewHolder(View v) {
            super(v);
            this.listViewAppointmentHistoryDateTV = v.findViewById(R.id.listViewAppointmentHistoryDateTV);
            this.listViewAppointmentHistoryLL = v.findViewById(R.id.listViewAppointmentHistoryLL);
            this.listViewAppointmentHistoryProfilePhotoIV = v.findViewById(R.id.listViewAppointmentHistoryProfilePhotoIV);
            this.listViewAppointmentHistoryNoProfilePhotoTV = v.findViewById(R.id.listViewAppointmentHistoryNoProfilePhotoTV);
            this.listViewAppointmentHistoryClientTV = v.findViewById(R.id.listViewAppointmentHistoryClientTV);
            this.listViewAppointmentHistoryServiceSummaryTV = v.findViewById(R.id.listViewAppointmentHistoryServiceSummaryTV);
            this.listViewAppointmentHistoryMediaLL = v.findViewById(R.id.listViewAppointmentHistoryMediaLL);
            this.listViewAppointmentHistoryDurationTV = v.findViewById(R.id.listViewAppointmentHistoryDurationTV);
        }
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public Appointment getItem(int position) {
        try {
            return appointmentHistoryList.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return (appointmentHistoryList == null) ? 0 : appointmentHistoryList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ApptsHistoryViewHolder holder1 = (ApptsHistoryViewHolder) holder;
        Appointment appointment = getItem(position);

        Date apptFromDate = Helper.getDateFromString(appointment.getAppointmentFrom());
        Date apptToDate = Helper.getDateFromString(appointment.getAppointmentTo());
        String stringifiedDate = LoxaBeautyDateUtils.getStringifiedDate(apptFromDate, LoxaBeautyDateUtils.APPT_HISTORY_DATE_FORMAT);
        // The header shows if no row has claimed this date yet, or if this row already owns it.
        // For example, with appointments 101 and 102 on the same date and headers holding that
        // date with 101, row 101 shows the header every time it is rebound and row 102 hides it.
        // With an empty map, the first row bound for a date claims it.
        Long headerLong = headers.get(stringifiedDate);
        if (headerLong == null || headerLong.equals(appointment.getAppointmentId())) {
            holder1.listViewAppointmentHistoryDateTV.setText(stringifiedDate);
            holder1.listViewAppointmentHistoryDateTV.setVisibility(View.VISIBLE);
            headers.put(stringifiedDate, appointment.getAppointmentId());
        } else {
            holder1.listViewAppointmentHistoryDateTV.setVisibility(View.GONE);
        }

        String clientPhotoUrl = appointment.getClientPhoto();
        if (!TextUtils.isEmpty(clientPhotoUrl)) {
            ImageService.getInstance().showRoundedThumbnailFromUrl(clientPhotoUrl, holder1.listViewAppointmentHistoryProfilePhotoIV);
            holder1.listViewAppointmentHistoryProfilePhotoIV.setVisibility(View.VISIBLE);
            holder1.listViewAppointmentHistoryNoProfilePhotoTV.setVisibility(View.GONE);
        } else {
            String clientInitials = LoxaBeautyUtils.calculateInitials(appointment.getClientName());
            holder1.listViewAppointmentHistoryNoProfilePhotoTV.setText(clientInitials);
            holder1.listViewAppointmentHistoryNoProfilePhotoTV.setVisibility(View.VISIBLE);
            holder1.listViewAppointmentHistoryProfilePhotoIV.setVisibility(View.GONE);
        }

        holder1.listViewAppointmentHistoryClientTV.setText(appointment.getClientName());
        holder1.listViewAppointmentHistoryServiceSummaryTV.setText(appointment.getServiceSummary());
        showApptMedia(holder1.listViewAppointmentHistoryMediaLL, appointment);

        String duration;
        // All-day appointments show a fixed string; others show start and end formatted with the
        // duration format, joined by " - ".
        if (LoxaBeautyDateUtils.isAllDay(appointment)) {
            duration = context.getString(R.string.allday);
        } else {
            String apptFromDateDigitsDate = LoxaBeautyDateUtils.getStringifiedDate(apptFromDate, LoxaBeautyDateUtils.APPT_DETAILS_DURATION_FORMAT);
            String apptToDateDigitsDate = LoxaBeautyDateUtils.getStringifiedDate(apptToDate, LoxaBeautyDateUtils.APPT_DETAILS_DURATION_FORMAT);
            duration = apptFromDateDigitsDate + " - " + apptToDateDigitsDate;
        }
        holder1.listViewAppointmentHistoryDurationTV.setText(duration);

        // The listener is set again on each bind, so it captures the appointment shown at that
        // moment, not the one bound when the holder was created.
        holder1.listViewAppointmentHistoryLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startIntent = new Intent(context, AppointmentDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("comesFrom", TAG);
                bundle.putParcelable("appointment", createApptForDetails(appointment));
                CustomAppCompatActivity.setData(startIntent, bundle);
                context.startActivity(startIntent);
            }
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listview_appointment_history, parent, false);
        return new ApptsHistoryViewHolder(view);
    }

    public void updateApptHistory(List<Appointment> apptHistoryList) {
        // Header ownership is assigned afresh in list order: the first appointment of each date
        // holds its header, whatever order the rows are bound in.
        this.headers.clear();
        for (Appointment appointment : apptHistoryList) {
            String stringifiedDate = LoxaBeautyDateUtils.getStringifiedDate(Helper.getDateFromString(appointment.getAppointmentFrom()), LoxaBeautyDateUtils.APPT_HISTORY_DATE_FORMAT);
            if (!headers.containsKey(stringifiedDate)) {
                headers.put(stringifiedDate, appointment.getAppointmentId());
            }
        }
        // The contents are replaced in place, after headers are rebuilt from the new list, so both
        // change before the refresh.
        this.appointmentHistoryList.clear();
        this.appointmentHistoryList.addAll(apptHistoryList);
        notifyDataSetChanged();
    }

    /**
     * Headers are cleared but not recomputed, so each date's header goes to whichever of its rows
     * is bound first, which depends on scroll order.
     */
    public void updateApptHistorySearch(List<Appointment> apptHistoryList) {
        this.headers.clear();
        this.appointmentHistoryList.clear();
        this.appointmentHistoryList.addAll(apptHistoryList);
        notifyDataSetChanged();
    }

    /**
     * Builds the SDK appointment object sent to the details screen, setting only the id, narrowed
     * from Long with intValue. If reading the id throws, the error is logged and the object is
     * returned without an id; if construction itself fails, null is returned.
     */
    private com.jaldalix.sdk.object.Appointment createApptForDetails(Appointment appointment) {
        com.jaldalix.sdk.object.Appointment appt = null;
        try {
            appt = new com.jaldalix.sdk.object.Appointment();
            appt.setId(appointment.getAppointmentId().intValue());
        } catch (Exception e) {
            Log.e(TAG, TextHelper.newBuilderWith("Exception while creating an appointment object for details screen.").append(e.getMessage()).toString());
        }
        return appt;
    }

    /**
     * Fills the row's media strip with one 50 dp square thumbnail per medium that has a non-empty
     * URL, each with a 5 dp right margin from a single shared LayoutParams. With no media, the
     * strip is hidden and not cleared.
     */
    private void showApptMedia(LinearLayout apptMediaLL, Appointment appointment) {
        List<Medium> mediaList = appointment.getMedia();
        if (mediaList != null && !mediaList.isEmpty()) {
            // Removes the thumbnails of whichever appointment this recycled holder showed before.
            apptMediaLL.removeAllViewsInLayout();

            int imageViewSize = LoxaBeautyUtils.dpToPx(50);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
            param.setMargins(0, 0, LoxaBeautyUtils.dpToPx(5), 0);

            // Show image(s)
            for (Medium media : mediaList) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(param);
                String mediaUrl = media.getMediaUrl();
                if (!TextUtils.isEmpty(mediaUrl)) {
                    ImageService.getInstance().showImageFromUrlCenterCropped(mediaUrl, imageView);
                    apptMediaLL.addView(imageView);
                }
            }

            apptMediaLL.setVisibility(View.VISIBLE);
        } else {
            apptMediaLL.setVisibility(View.GONE);
        }
    }

}
