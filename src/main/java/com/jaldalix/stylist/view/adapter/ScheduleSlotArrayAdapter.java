/*
 * Renders a day schedule as list rows of time slots, each row holding a time label and a strip of
 * appointment cells placed in fixed lanes. getView relies on updateSelection having run first: it
 * stores the date used when a row is tapped, scrolls the list to the current quarter-hour, and
 * runs calculateMaxConcurrentAppts, which fills appSlotIndexes (appointment id to lane) and
 * maxSlots. getView then builds maxSlots empty lanes per row and puts each appointment's cell into
 * its lane. Tapping a row opens appointment creation at that slot's time, and tapping a cell loads
 * the appointment and opens its details.
 */
package com.jaldalix.stylist.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.model.dto.ApptSlot;
import com.jaldalix.stylist.model.dto.ScheduleSlot;
import com.jaldalix.stylist.view.appointment.AppointmentActivity;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleSlotArrayAdapter extends ArrayAdapter<ScheduleSlot> {

    public static final String TAG = ScheduleSlotArrayAdapter.class.getName();
    /**
     * 43200 seconds. It is added for PM when parsing and is the AM/PM threshold when formatting.
     */
    public static final int NOON_IN_SECONDS = 12 * 60 * 60;
    /**
     * Static, so it is shared by every instance. It holds the row index of the current
     * quarter-hour set by updateSelection.
     */
    public static int SELECTION_ROW = 0;
    /**
     * Passed unchanged to every activity this adapter starts.
     */
    public final int CURRENT_SCHEDULE_VISUALIZATION_OPTION;
    /**
     * Maps an appointment id to its lane index within a row. It is rebuilt on each
     * calculateMaxConcurrentAppts call and is null until the first one.
     */
    public HashMap<Integer, Integer> appSlotIndexes;
    /**
     * The number of lane placeholders built per row. It stays zero until updateSelection runs.
     */
    public int maxSlots;
    /**
     * The base date that createAppt adds a slot's seconds to. It is null until updateSelection
     * sets it.
     */
    public Date selectedDate;
    public ListView listView;

    public ScheduleSlotArrayAdapter(@NonNull Context context,
                                    int resource,
                                    @NonNull List<ScheduleSlot> objects,
                                    int currentScheduleVisualizationOption,
                                    ListView listView) {
        super(context, resource, objects);
        this.CURRENT_SCHEDULE_VISUALIZATION_OPTION = currentScheduleVisualizationOption;
        this.listView = listView;
    }

    /**
     * The first pass takes the largest number of appointments found in any single row. The second
     * pass gives each appointment a lane the first time it appears and keeps that lane for later
     * rows, so an appointment spanning rows stays in one column. Example: row A holds appointments
     * 1 and 2, giving lanes 0 and 1 and a max of 2. Row B holds 2 and 3: appointment 2 keeps lane
     * 1, appointment 3 would take index 1, which is taken, so it moves to lane 2 and the result
     * grows to 3.
     */
    private int calculateMaxConcurrentAppts() {

        int maxAppts = 0;

        for (int i = 0; i < getCount(); i++) {
            final List<ApptSlot> apptSlots = getItem(i).getApptSlots();
            final int apptSlotsSize = apptSlots.size();

            if (apptSlotsSize > maxAppts) {
                maxAppts = apptSlotsSize;
            }
        }

        // Recreated on every call, so lanes from a previous data set do not carry over.
        appSlotIndexes = new HashMap<>();

        for (int i = 0; i < getCount(); i++) {
            final ScheduleSlot scheduleSlot = getItem(i);
            final List<ApptSlot> apptSlots = scheduleSlot.getApptSlots();
            final List<Integer> positions = new ArrayList<>();
            // Collects the lanes in this row that are already held by appointments placed in
            // earlier rows.
            for (ApptSlot placedSlot : apptSlots) {
                final Integer placedPosition = appSlotIndexes.get(placedSlot.getApptId());
                if (placedPosition != null) {
                    positions.add(placedPosition);
                }
            }

            for (ApptSlot apptSlot : scheduleSlot.getApptSlots()) {
                Integer position = appSlotIndexes.get(apptSlot.getApptId());
                if (position == null) {
                    // By default, a new appointment takes its index within this row.
                    position = apptSlots.indexOf(apptSlot);

                    // Sorting makes the last element the highest lane in use.
                    Collections.sort(positions);

                    if (positions.contains(position)) {
                        // On a clash, the appointment goes one past the highest lane in use, and
                        // the lane count grows when that position reaches it.
                        position = positions.get(positions.size() - 1) + 1;
                        if (position >= maxAppts) {
                            maxAppts += 1;
                        }
                    }
                    appSlotIndexes.put(apptSlot.getApptId(), position);
                }
                // Marks the lane as in use for later appointments in the same row, whether it was
                // just assigned or carried over.
                positions.add(position);
            }
        }

        return maxAppts;
    }

    /**
     * A null time is ignored. Otherwise the start date passed on is selectedDate plus the slot's
     * seconds.
     */
    private void createAppt(Integer time) {

        if (null == time) {
            return;
        }

        final Intent intent = new Intent(getContext(), AppointmentActivity.class);
        final Bundle b = new Bundle();
        b.putInt("scheduleVisualizationOption", CURRENT_SCHEDULE_VISUALIZATION_OPTION);
        b.putSerializable("date", updateSelectedDateWithTime(selectedDate, time));
        CustomAppCompatActivity.setData(intent, b);
        getContext().startActivity(intent);
    }

    /**
     * Parses "h:mm AM/PM" into seconds after midnight, treating hour 12 as 0 before adding the PM
     * offset. Examples: "1:30 PM" gives 90 minutes, which is 5400 seconds, plus 43200 for 48600.
     * "12:15 AM" gives 900. Exactly two characters after the colon are read as minutes, and any
     * failure, such as a null string or a missing colon, returns 0.
     */
    public static Integer getSecondsFromTime(String time) {

        Integer seconds;
        int indexOfColon;
        int indexOfEmptySpace;
        String hours;
        String minutes;
        String meridiem;
        Integer totalMinutes;

        try {
            indexOfColon = time.indexOf(":");
            indexOfEmptySpace = time.indexOf(" ");
            hours = time.substring(0, indexOfColon);
            if ("12".equals(hours)) {
                hours = "0";
            }
            minutes = time.substring(indexOfColon + 1, indexOfColon + 3);
            meridiem = time.substring(indexOfEmptySpace + 1, time.length());
            totalMinutes = (Integer.valueOf(hours) * 60) + Integer.valueOf(minutes);
            seconds = 60 * totalMinutes;
            if ("PM".equalsIgnoreCase(meridiem)) {
                seconds += NOON_IN_SECONDS;
            }
        } catch (Exception e) {
            seconds = 0;
        }

        return seconds;
    }

    /**
     * Formats seconds after midnight as a 12-hour label. Whole hours get "h AM" or "h PM", and
     * other times get "h:mm" with no meridiem. Examples: 0 gives "12 AM", 43200 gives "12 PM", and
     * 48600 gives hour 13 minus 12, so "1:30".
     */
    public static String getTimeFromSeconds(Integer rawTime) {
        final int hoursInt = rawTime / 3600;
        final int minutesInt = (rawTime - (hoursInt * 3600)) / 60;
        int newHour = hoursInt;
        String minutesString = String.valueOf(minutesInt);

        if (hoursInt == 0) {
            newHour = 12;
        } else if (rawTime > NOON_IN_SECONDS &&
                hoursInt != 12) {
            newHour -= 12;
        }

        if (minutesInt == 0) {
            minutesString = "00";
        }

        // Only true when the minutes are zero, so only whole hours carry AM or PM.
        if ("00".equals(minutesString)) {
            minutesString = (rawTime < NOON_IN_SECONDS) ? " AM" : " PM";
            return String.valueOf(newHour) + minutesString;
        } else {
            return String.valueOf(newHour) + ":" + minutesString;
        }
    }

    /**
     * Hands a subtitle to the same appointment's slot in the following row, overwriting that
     * slot's subtitle. Nothing happens when any argument is null, the next row has no
     * appointments, or the appointment is not in it. Callers skip this for the last row.
     */
    private void setSummaryServiceOnNextRow(Integer rowPosition, Integer apptId, String title) {
        if (null == rowPosition || null == apptId || null == title) {
            return;
        }

        final ScheduleSlot scheduleSlot = getItem(rowPosition + 1);
        if (null != scheduleSlot) {
            final List<ApptSlot> apptSlots = scheduleSlot.getApptSlots();
            if (!apptSlots.isEmpty()) {
                for (ApptSlot apptSlot : apptSlots) {
                    if (apptId.equals(apptSlot.getApptId())) {
                        apptSlot.setSubtitle(title);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A loading dialog blocks input until the load callback runs. An "Unauthorized" error sends
     * the user to pre-sign-in, and any other error is shown in a dialog. On success, the loaded
     * appointment opens in the details screen, tagged as coming from this adapter.
     */
    private void showAppt(Integer apptId) {

        if (null == apptId) {
            return;
        }

        final Dialog dialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
        dialog.show();

        final AppointmentService apptService = AppointmentService.getInstance();
        apptService.load(apptId, new Response<Appointment>() {
            @Override
            public void onError(String error) {
                dialog.dismiss();

                if (error.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), error);
                }
            }

            @Override
            public void onSuccess(Appointment data) {
                dialog.dismiss();

                final Intent intent = new Intent(getContext(), AppointmentDetailsActivity.class);
                final Bundle b = new Bundle();
                b.putString("comesFrom", TAG);
                b.putInt("scheduleVisualizationOption", CURRENT_SCHEDULE_VISUALIZATION_OPTION);
                b.putParcelable("appointment", data);
                CustomAppCompatActivity.setData(intent, b);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Adds the seconds to the given date. Example: a date at midnight plus 48600 gives 13:30 on
     * the same day.
     */
    private Date updateSelectedDateWithTime(Date date, Integer time) {

        final Calendar calendarWithDate = Calendar.getInstance();
        calendarWithDate.setTime(date);
        calendarWithDate.add(Calendar.SECOND, time);

        return calendarWithDate.getTime();
    }

    @NonNull
    @Override
    public View getView(final int listViewPosition, View rowView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (null == rowView) {
            rowView = inflater.inflate(R.layout.listview_schedule_with_slots, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.listviewScheduleWithSlotsRowLL = rowView.findViewById(R.id.listviewScheduleWithSlotsRowLL);
            viewHolder.listviewScheduleWithSlotsTimeTV = rowView.findViewById(R.id.listviewScheduleWithSlotsTimeTV);
            viewHolder.listviewScheduleWithSlotsLL = rowView.findViewById(R.id.listviewScheduleWithSlotsLL);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final ScheduleSlot scheduleSlot = getItem(listViewPosition);
        final Boolean isBussinessHours = scheduleSlot.getBusinessHours();
        // A null flag is treated as business hours, which gives a white background.
        if (null != isBussinessHours && !isBussinessHours) {
            viewHolder.listviewScheduleWithSlotsRowLL
                    .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.alpha_50_gray_211));
        } else {
            viewHolder.listviewScheduleWithSlotsRowLL.setBackgroundColor(Color.WHITE);
        }

        viewHolder.listviewScheduleWithSlotsRowLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAppt(scheduleSlot.getSlotTime());
            }
        });

        //  time row
        viewHolder.listviewScheduleWithSlotsTimeTV.setText(getTimeFromSeconds(scheduleSlot.getSlotTime()));
        // Clears the lanes left from a recycled row before rebuilding them.
        viewHolder.listviewScheduleWithSlotsLL.removeAllViewsInLayout();

        //  event rows
        List<ApptSlot> apptSlots = scheduleSlot.getApptSlots();

        // Rows without appointments keep only the time label and the tap handler.
        if (null == apptSlots || apptSlots.isEmpty()) {
            return rowView;
        }

        // On the last row, a subtitle is not handed on because there is no following row.
        boolean isLast = (getCount() - 1 == listViewPosition);
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // One equal-weight placeholder per lane keeps cells aligned across rows. With maxSlots at
        // zero, no lanes exist and every cell below is logged as an overflow.
        for (int countRows = 0; countRows < maxSlots; countRows++) {
            final LinearLayout rowApptSlotL = new LinearLayout(getContext());
            rowApptSlotL.setLayoutParams(params1);
            viewHolder.listviewScheduleWithSlotsLL.addView(rowApptSlotL);
        }

        // kept across slots: a slot without its own color reuses the previous one
        int backgroundColor = 0;

        for (ApptSlot apptSlot : apptSlots) {

            final Integer row = appSlotIndexes.get(apptSlot.getApptId());

            // An appointment missing from the lane map is logged and not drawn.
            if (null == row) {
                Crashlytics.log(String.format("Could not find an slot index for apptId %d", apptSlot.getApptId()));
                continue;
            }

            final LinearLayout rowApptSlotCV = (LinearLayout)
                    inflater.inflate(R.layout.appt_slot, viewHolder.listviewScheduleWithSlotsLL, false);

            final View viewDivider = rowApptSlotCV.findViewById(R.id.apptSlotHorizontalDividerV);
            final TextView clientPlusTimeTV = rowApptSlotCV.findViewById(R.id.apptSlotClientPlusTimeTV);
            final TextView servicesTV = rowApptSlotCV.findViewById(R.id.apptSlotServicesTV);
            final TextView statusTV = rowApptSlotCV.findViewById(R.id.apptSlotStatusTV);

            //  appt slot action
            rowApptSlotCV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAppt(apptSlot.getApptId());
                }
            });

            // Color precedence is no-show red, then paid blue, then the slot's own hex color with
            // "#" prefixed when missing. An unparsable color falls back to gray.
            if (apptSlot.isNoShow()) {
                backgroundColor = ContextCompat.getColor(getContext(), R.color.red_255_205);
                clientPlusTimeTV.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_117));
                servicesTV.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha_75_gray_117));
            } else {
                if (apptSlot.isPaid()) {
                    backgroundColor = ContextCompat.getColor(getContext(), R.color.blue_200);
                    clientPlusTimeTV.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_117));
                    servicesTV.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha_75_gray_117));
                } else {
                    final String backgroundColorText = apptSlot.getColor();

                    if (null != backgroundColorText) {

                        String preFixedColorText = backgroundColorText;
                        if (!preFixedColorText.startsWith("#")) {
                            preFixedColorText = "#" + preFixedColorText;
                        }

                        try {
                            backgroundColor = Color.parseColor(preFixedColorText);
                        } catch (Exception e) {
                            backgroundColor = ContextCompat.getColor(getContext(), R.color.gray_214);
                            clientPlusTimeTV.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_117));
                            servicesTV.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha_75_gray_117));
                        }
                    }
                }
            }

            rowApptSlotCV.setBackgroundColor(backgroundColor);

            String title = apptSlot.getTitle();
            if (!TextUtils.isEmpty(title)) {
                viewDivider.setVisibility(View.VISIBLE);
                clientPlusTimeTV.setText(title);

                String subtitle = apptSlot.getSubtitle();

                if (!TextUtils.isEmpty(subtitle)) {

                    // Example: with two lanes, a 25-character title sends the subtitle to the next
                    // row. With three or more lanes, it is always sent on, and with one lane, it
                    // is always kept here.
                    if ((title.length() > 20 && maxSlots != 1) ||
                            maxSlots > 2) {
                        // Clearing it stops the services text below from showing it in this row as
                        // well.
                        apptSlot.setSubtitle("");
                        if (!isLast) {
                            setSummaryServiceOnNextRow(listViewPosition, apptSlot.getApptId(), subtitle);
                        }
                    } else {
                        servicesTV.setText(subtitle);
                    }
                }
            } else {
                viewDivider.setVisibility(View.GONE);
                clientPlusTimeTV.setVisibility(View.GONE);
            }

            // These text colors replace the ones set in the branches above: white on a dark
            // background, black otherwise.
            final boolean backgroundColorIsDark = LoxaBeautyUtils.isColorDark(backgroundColor);
            clientPlusTimeTV.setTextColor(ContextCompat.getColor(getContext(), backgroundColorIsDark ? R.color.white : R.color.black_0));
            servicesTV.setTextColor(ContextCompat.getColor(getContext(), backgroundColorIsDark ? R.color.white : R.color.black_0));
            statusTV.setTextColor(ContextCompat.getColor(getContext(), backgroundColorIsDark ? R.color.white : R.color.black_0));

            // Read again so that a subtitle cleared above is not shown.
            String services = apptSlot.getSubtitle();
            if (!TextUtils.isEmpty(services)) {
                servicesTV.setText(services);
            }

            String status = apptSlot.getStatus();
            if (!TextUtils.isEmpty(status)) {
                statusTV.setText(status);
                // Replaces the contrast color: red for "No Show", blue for any other status.
                statusTV.setTextColor("No Show".equals(status) ? ContextCompat.getColor(getContext(), R.color.red_255) :
                        ContextCompat.getColor(getContext(), R.color.blue_23));
            }

            int totalRows = viewHolder.listviewScheduleWithSlotsLL.getChildCount();

            // Swaps the placeholder at the appointment's lane for its cell, keeping the lane
            // order. A lane outside the built range is logged instead.
            if (row < totalRows) {
                View oldRowApptSlotCV = viewHolder.listviewScheduleWithSlotsLL.getChildAt(row);
                viewHolder.listviewScheduleWithSlotsLL.removeView(oldRowApptSlotCV);
                viewHolder.listviewScheduleWithSlotsLL.addView(rowApptSlotCV, row);
            } else {
                Crashlytics.log(String.format(
                        "Could not allocate a slot for apptId %d because it was going to cause an overflow (current index=%d, max index=%d)",
                        apptSlot.getApptId(),
                        row,
                        totalRows - 1));
            }

        }

        return rowView;
    }

    /**
     * Treats the list as quarter-hour rows from midnight, so the row is hour * 4 plus the quarter.
     * Example: 14:40 gives 56 + 2 = 58. Lane data is recomputed afterwards, from the adapter's
     * current items.
     */
    public void updateSelection(final Date selectedDate) {

        this.selectedDate = selectedDate;

        //  let's select current row based on our current time
        final Calendar calendar = Calendar.getInstance();
        int row;
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinutes = calendar.get(Calendar.MINUTE);

        row = currentHour * 4;

        if (currentMinutes < 15) {
            SELECTION_ROW = row;
        } else if (currentMinutes < 30) {
            SELECTION_ROW = row + 1;
        } else if (currentMinutes < 45) {
            SELECTION_ROW = row + 2;
        } else if (currentMinutes <= 59) {
            SELECTION_ROW = row + 3;
        }

        listView.setSelection(SELECTION_ROW);

        maxSlots = calculateMaxConcurrentAppts();
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip the lookups.
     */
    public static class ViewHolder {
        public LinearLayout listviewScheduleWithSlotsRowLL;
        public TextView listviewScheduleWithSlotsTimeTV;
        public LinearLayout listviewScheduleWithSlotsLL;

        private ViewHolder() {}
    }
}
