/*
 * Builds each row of an appointment schedule ListView: a coloured time block with start and end
 * times, a client photo or initials, the client name and a comma-separated list of service names.
 * The time block colour comes from the first service's colour code, falling back to a default
 * resource, while no-show appointments always get the default and a no-show label. Start and end
 * text switch between white and black depending on whether that background is dark. Tapping a row
 * opens the appointment details screen with the appointment and the visualization option fixed at
 * construction.
 */
package com.jaldalix.stylist.view.adapter;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ScheduleArrayAdapter extends ArrayAdapter<Appointment> {

    public static final String TAG = ScheduleArrayAdapter.class.getName();
    /**
     * Set once per adapter and forwarded unchanged under scheduleVisualizationOption in every
     * row's click bundle.
     */
    public final int CURRENT_SCHEDULE_VISUALIZATION_OPTION;

    /**
     * Kept as the row view's tag, so recycled rows skip the findViewById calls.
     */
    public static class ViewHolder {
        public LinearLayout listViewScheduleTimeLL;
        public TextView listViewScheduleStartTimeTV;
        public TextView listViewScheduleEndTimeTV;
        public TextView listViewScheduleNoShowTV;
        public TextView listViewScheduleClientTV;
        public TextView listViewScheduleServicesTV;
        public ImageView listViewScheduleProfilePhotoIV;
        public TextView listViewScheduleNoProfilePhotoTV;
        public View listViewScheduleDividerV;

        private ViewHolder() {}
    }

    public ScheduleArrayAdapter(Context context, int layoutResourceId, ArrayList<Appointment> schedule, int currentScheduleVisualizationOption) {
        super(context, layoutResourceId, schedule);
        CURRENT_SCHEDULE_VISUALIZATION_OPTION = currentScheduleVisualizationOption;
    }

    /**
     * Starts with an empty list; appointments are added later through the ArrayAdapter methods.
     */
    public ScheduleArrayAdapter(Context context, int layoutResourceId, int currentScheduleVisualizationOption) {
        super(context, layoutResourceId);
        CURRENT_SCHEDULE_VISUALIZATION_OPTION = currentScheduleVisualizationOption;
    }


    // Shrinks the AM/PM suffix that follows the time
    private SpannableStringBuilder fixAntePostMeridiem(String oldTimeString) {
        // Splits on single spaces and needs at least two parts, otherwise reading index 1 throws;
        // anything after the second part is dropped. For example, 9:30 PM gives 9:30, a space, and
        // PM at half size.
        String[] splitApptTime = oldTimeString.split(" ");

        SpannableString newSpannableString = new SpannableString(splitApptTime[1]);
        newSpannableString.setSpan(new RelativeSizeSpan(0.5f), 0, newSpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return new SpannableStringBuilder(splitApptTime[0]).append(" ").append(newSpannableString);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.listview_schedule, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.listViewScheduleTimeLL = convertView.findViewById(R.id.listViewScheduleTimeLL);
            viewHolder.listViewScheduleStartTimeTV = convertView.findViewById(R.id.listViewScheduleStartTimeTV);
            viewHolder.listViewScheduleEndTimeTV = convertView.findViewById(R.id.listViewScheduleEndTimeTV);
            viewHolder.listViewScheduleNoShowTV = convertView.findViewById(R.id.listViewScheduleNoShowTV);
            viewHolder.listViewScheduleClientTV = convertView.findViewById(R.id.listViewScheduleClientTV);
            viewHolder.listViewScheduleServicesTV = convertView.findViewById(R.id.listViewScheduleServicesTV);
            viewHolder.listViewScheduleProfilePhotoIV = convertView.findViewById(R.id.listViewScheduleProfilePhotoIV);
            viewHolder.listViewScheduleNoProfilePhotoTV = convertView.findViewById(R.id.listViewScheduleNoProfilePhotoTV);
            viewHolder.listViewScheduleDividerV = convertView.findViewById(R.id.listViewScheduleDividerV);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Every view below is set in both branches of its condition, because a recycled row still
        // carries the previous appointment's state.
        final Appointment apptItem = getItem(position);

        int backgroundColor;
        if (apptItem.getNoShow()) {
            // Zero only feeds the dark-colour check below; the time block itself gets the default
            // colour resource.
            backgroundColor = 0;
            viewHolder.listViewScheduleTimeLL.setBackgroundResource(R.color.default_appt_color);
            viewHolder.listViewScheduleNoShowTV.setVisibility(View.VISIBLE);
        } else {
            Service service = null;
            // Only the first service decides the colour, and a null or empty service list uses the
            // default.
            if (apptItem.getServices() != null && !apptItem.getServices().isEmpty()) {
                service = apptItem.getServices().get(0);
            }

            if (service != null && service.getColor() != null) {
                String colorLabel = service.getColor();
                // A code stored without a leading hash gets one, so FF8800 becomes #FF8800 before
                // parsing.
                if (!colorLabel.startsWith("#"))
                    colorLabel = TextHelper.concatTwo("#", colorLabel);

                // Color.parseColor throws on text it cannot read, and such a code falls back to
                // the default colour instead of breaking the row.
                try {
                    backgroundColor = Color.parseColor(colorLabel);
                } catch (Exception e) {
                    backgroundColor = ContextCompat.getColor(getContext(), R.color.default_appt_color);
                }
            } else {
                backgroundColor = ContextCompat.getColor(getContext(), R.color.default_appt_color);
            }
            viewHolder.listViewScheduleTimeLL.setBackgroundColor(backgroundColor);
            viewHolder.listViewScheduleNoShowTV.setVisibility(View.GONE);
        }

        // This one check sets the text colour for both start and end times.
        boolean isDarkColor = LoxaBeautyUtils.isColorDark(backgroundColor);
        viewHolder.listViewScheduleStartTimeTV.setTextColor(ContextCompat.getColor(getContext(), isDarkColor ? R.color.white : R.color.black_0));
        viewHolder.listViewScheduleEndTimeTV.setTextColor(ContextCompat.getColor(getContext(), isDarkColor ? R.color.white : R.color.black_0));

        // All-day appointments show a single label and hide the end time; the else branch makes
        // the end time visible again for recycled rows.
        if (apptItem.isAllDay()) {
            viewHolder.listViewScheduleStartTimeTV.setText(R.string.allday);
            viewHolder.listViewScheduleEndTimeTV.setVisibility(View.GONE);
        } else {
            // Each time passes through fixAntePostMeridiem, so the string from LoxaBeautyDateUtils
            // must contain a space before its suffix.
            viewHolder.listViewScheduleStartTimeTV.setText(fixAntePostMeridiem(LoxaBeautyDateUtils.getApptStringifiedTime(apptItem.getDateFrom())));
            viewHolder.listViewScheduleEndTimeTV.setText(fixAntePostMeridiem(LoxaBeautyDateUtils.getApptStringifiedTime(apptItem.getDateTo())));
            viewHolder.listViewScheduleEndTimeTV.setVisibility(View.VISIBLE);
        }
        String clientPhoto = apptItem.getClientPhoto();
        // A non-empty photo URL shows the rounded image; otherwise the initials view takes its
        // place, so only one of the two is visible.
        if (!TextUtils.isEmpty(clientPhoto)) {
            ImageService.getInstance().showRoundedImageFromUrl(clientPhoto, viewHolder.listViewScheduleProfilePhotoIV);
            viewHolder.listViewScheduleProfilePhotoIV.setVisibility(View.VISIBLE);
            viewHolder.listViewScheduleNoProfilePhotoTV.setVisibility(View.GONE);
        } else {
            String apptClientName = apptItem.getClientName();
            viewHolder.listViewScheduleNoProfilePhotoTV.setText(LoxaBeautyUtils.calculateInitials(apptClientName));
            viewHolder.listViewScheduleNoProfilePhotoTV.setVisibility(View.VISIBLE);
            viewHolder.listViewScheduleProfilePhotoIV.setVisibility(View.GONE);
        }

        viewHolder.listViewScheduleClientTV.setText(apptItem.getClientName());
        // Like the colour lookup above, this loop skips a null service list. For example,
        // "Cut" and "Color" become "Cut,Color" with no space.
        List<Service> services = apptItem.getServices();
        StringBuilder servicesString = new StringBuilder();
        // The last service gets no trailing comma, so a single service shows just its name.
        for (int i = 0; services != null && i < services.size(); i++) {
            Service service = services.get(i);
            if (i == services.size() - 1)
                servicesString.append(service.getName());
            else
                servicesString.append(service.getName()).append(",");
        }

        viewHolder.listViewScheduleServicesTV.setText(servicesString);

        // For example, with three appointments only position 2 hides its divider.
        boolean isLast = getCount() - 1 == position;

        // The last item has no divider below it
        if (isLast) {
            viewHolder.listViewScheduleDividerV.setVisibility(View.GONE);
        } else {
            viewHolder.listViewScheduleDividerV.setVisibility(View.VISIBLE);
        }
        // A new listener is set on each call, so it captures the appointment now shown in this
        // row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityIntent = new Intent(getContext(), AppointmentDetailsActivity.class);
                Bundle bundle = new Bundle();
                // comesFrom carries this adapter's class name, and the appointment itself is added
                // as a Parcelable.
                bundle.putString("comesFrom", TAG);
                bundle.putInt("scheduleVisualizationOption", CURRENT_SCHEDULE_VISUALIZATION_OPTION);
                bundle.putParcelable("appointment", apptItem);
                CustomAppCompatActivity.setData(activityIntent, bundle);
                getContext().startActivity(activityIntent);
            }
        });
        return convertView;
    }
}
