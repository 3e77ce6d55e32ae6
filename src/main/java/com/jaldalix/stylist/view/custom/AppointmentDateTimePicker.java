/*
 * Builds a non-cancelable dialog for choosing an appointment date and time, starting from a given
 * moment or from now when none is given. Builder.create inflates the layout, sets the date picker
 * to the preselected day and fills the time spinner from the business-hours array, selecting the
 * entry that matches the preselected time. Tapping confirm hands the dialog, the date picker and
 * the chosen time in seconds to the listener stored by setConfirmClickListener. That listener is
 * read only when confirm is tapped, so it can be set before or after create(). Go back only
 * dismisses the dialog.
 */
package com.jaldalix.stylist.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ScheduleSlotArrayAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class AppointmentDateTimePicker extends Dialog
{
    /**
     * Lets the picker listener stand in wherever a plain DialogInterface.OnClickListener is
     * expected. The two-argument form forwards with a null picker and a null time, so
     * implementations must handle both being null.
     */
    public abstract static class AppointmentDateTimePickerClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            onClick(dialog, null, null);
        }

        public abstract void onClick(DialogInterface dialog, ScrollableDateTimePicker dp, Integer timeInSecondsAfterMidnight);
    }

    public static class Builder
    {
        public AppointmentDateTimePickerClickListener confirmCL;
        public Context context;
        public Date preSelectedDateTime;

        public Builder(Context context, Date preSelectedDateTime)
        {
            this.context = context;
            // A null preselection falls back to the current moment, so the later Calendar and time
            // lookups always receive a date.
            this.preSelectedDateTime = preSelectedDateTime == null ? new Date() : preSelectedDateTime;
        }

        public AppointmentDateTimePicker create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //instantiate the dialog with the custom style
            View dialogView = inflater.inflate(R.layout.dialog_appointment_date_time_picker, null);
            final AppointmentDateTimePicker dialog = new AppointmentDateTimePicker(context, R.style.CustomLoadingDialog);

            final ScrollableDateTimePicker appointmentDateTimePickerDateSDTP = dialogView.findViewById(R.id.appointmentDateTimePickerDateSDTP);
            appointmentDateTimePickerDateSDTP.setCalendarViewShown(false);
            Calendar cal = Calendar.getInstance();
            cal.setTime(preSelectedDateTime);
            // Month is passed exactly as Calendar gives it, which is zero-based (January is 0), so
            // the picker receives the same convention.
            appointmentDateTimePickerDateSDTP.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            // setup time spinner
            final Spinner appointmentDateTimePickerTimeSP = dialogView.findViewById(R.id.appointmentDateTimePickerTimeSP);
            String[] timeOptions = context.getResources().getStringArray(R.array.business_hours_interval);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, timeOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            appointmentDateTimePickerTimeSP.setAdapter(adapter);
            String preSelectedTime = ScheduleSlotFactory.getApptTime(preSelectedDateTime);
            // Matching uses exact string equality against the array entries. A time that is not
            // one of the listed intervals gives -1, and the next line then selects the first
            // option.
            int preSelectedIndex = Arrays.asList(timeOptions).indexOf(preSelectedTime);
            appointmentDateTimePickerTimeSP.setSelection(preSelectedIndex >= 0 ? preSelectedIndex : 0);

            TextView confirmTV = dialogView.findViewById(R.id.appointmentDateTimePickerConfirmTV);
            confirmTV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String formattedTimeString = appointmentDateTimePickerTimeSP.getSelectedItem().toString();
                    // Only the time is converted here, turning the selected label into seconds.
                    // The listener reads the date itself from the picker passed alongside.
                    confirmCL.onClick(dialog, appointmentDateTimePickerDateSDTP, ScheduleSlotArrayAdapter.getSecondsFromTime(formattedTimeString));
                }
            });

            TextView goBackTV = dialogView.findViewById(R.id.appointmentDateTimePickerGoBackTV);
            goBackTV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(dialogView);
            // Back presses and outside taps cannot close the dialog, so the go back text and the
            // confirm listener are the only ways out.
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setConfirmClickListener(AppointmentDateTimePickerClickListener listener)
        {
            this.confirmCL = listener;
            return this;
        }
    }

    public AppointmentDateTimePicker(Context context, int theme)
    {
        super(context, theme);
    }
}
