package com.jaldalix.stylist.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.model.dto.ScheduleSlot;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ScheduleSlotArrayAdapter;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One week strip of day cells. Each child of scheduleWeekLL is a LinearLayout whose children 0 and
 * 1 are TextViews and child 2 is an ImageView dot. Its tag holds the Date it shows. Swipes move
 * weeks through the hosting activity.
 */
public class ScheduleWeekView extends LinearLayout implements HorizontallySwipeable
{
    public static final String TAG = ScheduleWeekView.class.getName();

    public ScheduleActivity scheduleActivity;
    public float previousXPosition;
    public GestureDetectorCompat gestureDetectorCompat;
    public LinearLayout scheduleWeekLL;
    public LinearLayout selectedView;
    public HashMap<String, List<Appointment>> appointments;
    public ArrayList<Date> firstDateOfTheWeek;
    public ScheduleSlotArrayAdapter arrayAdapter;

    /**
     * Calls the super constructor
     *
     * @param context the context of the calling application
     * @param attrs   the attributes needed to render the view
     */
    public ScheduleWeekView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Selects a view in the week view.
     *
     * @param v the view to be selected.
     */
    private void selectView(LinearLayout v)
    {
        // The old cell is restored before the new one is stored, so at most one cell is
        // highlighted. Passing null only clears the highlight.
        unselectView();
        selectedView = v;

        if(selectedView != null)
        {
            selectedView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bronze));
            TextView textView = (TextView) selectedView.getChildAt(0);
            textView.setTextColor(Color.WHITE);
            textView = (TextView) selectedView.getChildAt(1);
            textView.setTextColor(Color.WHITE);
            ImageView imageView = (ImageView) selectedView.getChildAt(2);
            imageView.setBackgroundResource(R.drawable.white_circle);
        }
    }

    /**
     * Unselects a view in the week view.
     */
    private void unselectView() {
        if(selectedView != null) {

            // Unselect the old View
            selectedView.setBackgroundColor(Color.TRANSPARENT);
            int color = ContextCompat.getColor(getContext(), R.color.alpha_60_black_29);
            TextView textView = (TextView) selectedView.getChildAt(0);
            textView.setTextColor(color);
            color = ContextCompat.getColor(getContext(), R.color.black_29);
            textView = (TextView) selectedView.getChildAt(1);
            textView.setTextColor(color);
            ImageView imageView = (ImageView) selectedView.getChildAt(2);
            imageView.setBackgroundResource(R.drawable.bronze_color_circle);
        }
    }

    /**
     * This only repaints the old cell. selectedView still points at it, so a later selection
     * repaints it again harmlessly.
     */
    public void cleanSelectedDate() {
        unselectView();
    }

    /**
     * Initializes the day of the week view. Also sets up the selection logic
     * for the selected day and the appointments.
     *
     * @param scheduleActivity the hosting activity
     * @param firstDate the week date range
     * @param appointments the hashmap of up all the appointments for the week.
     * @param arrayAdapter the adapter used by the listview for displaying the
     *                     appointment slots.
     */
    public void initView(ScheduleActivity scheduleActivity, ArrayList<Date> firstDate, HashMap<String, List<Appointment>> appointments,
                         ScheduleSlotArrayAdapter arrayAdapter) {
        // This must run before any touch arrives, because both touch handlers use
        // gestureDetectorCompat without a null check. firstDate must not be empty, since
        // updateWeekAppointments reads element 0.
        this.scheduleActivity = scheduleActivity;
        gestureDetectorCompat = new GestureDetectorCompat(getContext(), new HorizontalSwipeGesture(this));
        this.firstDateOfTheWeek = firstDate;
        this.arrayAdapter = arrayAdapter;
        this.appointments = appointments;

        // Inflate the week view
        LinearLayout.inflate(getContext(), R.layout.schedule_week, this);
        scheduleWeekLL = (LinearLayout) findViewById(R.id.scheduleWeekLL);

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Load up the appointments for the selected date.
                selectDay((LinearLayout) v);
            }
        };

        for(int i = 0; i < scheduleWeekLL.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) scheduleWeekLL.getChildAt(i);
            linearLayout.setOnClickListener(listener);
        }

        // Nulls mean no cell is selected, the slot list is emptied and no dialog is dismissed.
        updateWeekAppointments(null, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // This is requested on every event, so a scrolling parent cannot take the horizontal swipe
        // away from this strip.
        getParent().requestDisallowInterceptTouchEvent(true);

        final int action = MotionEventCompat.getActionMasked(ev);

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Get the current X position.
                float currentPosition = ev.getRawX();
                previousXPosition = currentPosition;
                // The DOWN is fed to the detector here because after interception later events go
                // to onTouchEvent. Without the DOWN the detector has no start point for a fling.
                gestureDetectorCompat.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Get the current X position.
                float currentPosition = ev.getRawX();
                float delta = currentPosition - previousXPosition;
                int touchSlop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();

                // Once the finger moves past the slop from the DOWN position, the gesture is taken
                // from the day cells, so a swipe never ends as a tap. For example, DOWN at 100 and
                // MOVE at 130 with a slop of 24 gives 30 and intercepts.
                if(Math.abs(delta) > touchSlop) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onSwipeLeft()
    {
        // A left swipe moves forward in time and a right swipe moves back.
        scheduleActivity.nextPointInTime(null);
    }

    @Override
    public void onSwipeRight()
    {
        scheduleActivity.previousPointInTime(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pass the motion event off to the gesture detector.
        return gestureDetectorCompat.onTouchEvent(event);
    }

    /**
     * Selects the day that was chosen.
     *
     * @param v the day view.
     */
    public void selectDay(LinearLayout v) {
        // A null view clears the selection and empties the slot list without notifying the
        // activity.
        Date date = null;

        if (v != null) {
            date = (Date) v.getTag();
            scheduleActivity.changeSelectedDate(date);
        }

        selectView(v);

        if (date != null) {
            String key = LoxaBeautyDateUtils.getAppointmentDateKey(date);
            // A day with no map entry gets an empty list, so the factory still builds that day's
            // slots.
            List<Appointment> appointments = new ArrayList<>();

            if (this.appointments.containsKey(key)) {
                appointments = this.appointments.get(key);
            }

            // The list is cleared before filling so slots from the previously shown day never
            // remain.
            arrayAdapter.clear();
            List<ScheduleSlot> scheduleSlots = ScheduleSlotFactory.getScheduleSlots(appointments, date);
            arrayAdapter.addAll(scheduleSlots);
            arrayAdapter.updateSelection(date);
        }
        else {
            arrayAdapter.clear();
        }
    }

    /**
     * Updates the week appointments and sets which one should be highlighted as selected.
     *
     * @param dateToSelect the date to select
     * @param alertDialog the loading alert that needs to be dismissed after each update.
     */
    public void updateWeekAppointments(Date dateToSelect, Dialog alertDialog) {
        // "d" gives the day of month without a leading zero, e.g. 7, not 07.
        SimpleDateFormat formatter = new SimpleDateFormat("d");
        Calendar calendar = Calendar.getInstance();
        // Cells get consecutive dates from the computed week start, one per child in layout order.
        calendar.setTime(LoxaBeautyDateUtils.getScheduleFirstDateOfAWeek(firstDateOfTheWeek.get(0)));
        LinearLayout selectedDateLL = null;

        for(int i = 0; i < scheduleWeekLL.getChildCount(); i++) {
            LinearLayout dateLinearLayout = (LinearLayout) scheduleWeekLL.getChildAt(i);
            // selectDay reads this tag back when the cell is tapped.
            dateLinearLayout.setTag(calendar.getTime());

            if (dateToSelect != null) {
                // Dates are matched through the same key used by the appointment map, not
                // Date.equals, so differing times within a key still match.
                String calendarDate = LoxaBeautyDateUtils.getAppointmentDateKey(calendar.getTime());
                String selectedDate = LoxaBeautyDateUtils.getAppointmentDateKey(dateToSelect);

                if (calendarDate.equals(selectedDate)) {
                    selectedDateLL = dateLinearLayout;
                }
            }

            TextView dateTV = (TextView) dateLinearLayout.getChildAt(1);
            dateTV.setText(formatter.format(calendar.getTime()));
            ImageView appointmentTodayIndicatorTV = (ImageView) dateLinearLayout.getChildAt(2);

            // The dot depends only on the key being present; a key mapped to an empty list still
            // shows it.
            if (appointments.containsKey(LoxaBeautyDateUtils.getAppointmentDateKey(calendar.getTime()))) {
                appointmentTodayIndicatorTV.setVisibility(VISIBLE);
            }
            else {
                appointmentTodayIndicatorTV.setVisibility(INVISIBLE);
            }

            // Adding to DAY_OF_WEEK moves to the next calendar date and rolls over month and year
            // ends.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        // This is called even when nothing matched, so then no cell is selected and the slot list
        // is emptied.
        selectDay(selectedDateLL);

        // The dialog is dismissed only after the cells and slots are refreshed.
        if (alertDialog != null) {
            alertDialog.dismiss();
            scheduleActivity.loadingDialogDimissed();
        }
    }
}
