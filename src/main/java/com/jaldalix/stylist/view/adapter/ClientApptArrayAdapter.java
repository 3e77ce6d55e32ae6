/*
 * Lists a client's appointments, one row each, showing the service summary, the formatted start
 * date and the notes, optionally capped at three rows. Tapping a row shows a loading dialog, loads
 * the full appointment by id through AppointmentService, and on success opens
 * AppointmentDetailsActivity with that appointment and this adapter's TAG in a bundle. An
 * "Unauthorized" error sends the user to the pre-sign-in screen, while any other error message is
 * shown in a dialog.
 */
package com.jaldalix.stylist.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import java.util.List;

public class ClientApptArrayAdapter extends ArrayAdapter<Appointment> {
    public static final String TAG = ClientApptArrayAdapter.class.getName();

    /**
     * Read on every getCount call, so changing this public flag changes how many rows the list
     * will request the next time it queries the adapter.
     */
    public boolean enableLimit;

    public ClientApptArrayAdapter(Context context, int resource, List<Appointment> appointments, boolean enableLimit) {
        super(context, resource, appointments);
        this.enableLimit = enableLimit;
    }

    @Override
    public int getCount() {
        // Caps the visible rows without touching the data. Example: five appointments with the
        // limit on give 3 rows (positions 0 to 2), two appointments give 2, and with the limit off
        // all five show.
        if (enableLimit && super.getCount() > 3) {
            return 3;
        } return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_client_appointment, parent, false);

            holder = new ViewHolder();
            holder.listViewClientApptTitleTV = convertView.findViewById(R.id.listViewClientApptTitleTV);
            holder.listViewClientApptDateTV = convertView.findViewById(R.id.listViewClientApptDateTV);
            holder.listViewClientApptNoteTV = convertView.findViewById(R.id.listViewClientApptNoteTV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Appointment appointment = getItem(position);

        holder.listViewClientApptTitleTV.setText(appointment.getServiceSummary());

        // Date
        String apptDate = LoxaBeautyDateUtils.getStringifiedDate(appointment.getDateFrom(), LoxaBeautyDateUtils.APPT_FORMAT);
        // getStringifiedDate can return null, and the n_a text is shown instead of an empty date.
        if (apptDate == null) {
            apptDate = getContext().getString(R.string.n_a);
        }
        holder.listViewClientApptDateTV.setText(apptDate);

        // Notes
        holder.listViewClientApptNoteTV.setText(appointment.getNotes());

        // View appointment details
        convertView.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind so it captures the appointment at this
            // position, not the one a recycled row showed earlier.
            @Override
            public void onClick(View v) {
                // Both callbacks dismiss this dialog first, so every completion path closes it
                // before navigating or showing an error.
                final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
                loadingDialog.show();

                // Load the full appointment and show its details
                com.jaldalix.sdk.callback.Response<Appointment> body = new com.jaldalix.sdk.callback.Response<Appointment>() {
                    @Override
                    public void onError(String errorMessage) {
                        loadingDialog.dismiss();

                        // Only the exact text "Unauthorized" triggers the sign-in redirect; any
                        // other message, including different casing, goes to the error dialog.
                        if (errorMessage.equals("Unauthorized")) {
                            CustomAppCompatActivity.goToPreSignInActivity(getContext());
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(getContext(), errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(Appointment appointment) {
                        // This parameter shadows the row's appointment, so the bundle below
                        // carries the object returned by the load rather than the list item.
                        loadingDialog.dismiss();

                        // Create intent
                        Intent intent = new Intent(getContext(), AppointmentDetailsActivity.class);

                        // Create bundle
                        Bundle bundle = new Bundle();

                        // Add data to bundle
                        bundle.putString("comesFrom", TAG);
                        // "comesFrom" holds this adapter's fully qualified class name (TAG) and
                        // "appointment" the loaded Appointment as a Parcelable.
                        bundle.putParcelable("appointment", appointment);

                        // Add bundle to intent
                        CustomAppCompatActivity.setData(intent, bundle);

                        // Start new activity
                        getContext().startActivity(intent);
                    }
                };

                // The row's appointment is used only for its id here; everything shown next comes
                // from the callback result.
                AppointmentService.getInstance().load(appointment.getId(), body);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public TextView listViewClientApptTitleTV;
        public TextView listViewClientApptDateTV;
        public TextView listViewClientApptNoteTV;

        private ViewHolder() {}
    }
}
