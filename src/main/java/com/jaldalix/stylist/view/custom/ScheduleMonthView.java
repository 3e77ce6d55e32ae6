package com.jaldalix.stylist.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ScheduleArrayAdapter;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Month grid: each row of scheduleMonthLL is one week, and each cell is a FrameLayout whose child
 * 0 is the day-number TextView and child 1 the appointment dot ImageView. The casts in this class
 * rely on that order.
 */
public class ScheduleMonthView extends LinearLayout implements HorizontallySwipeable {

	public static final String TAG = ScheduleMonthView.class.getName();

	public FrameLayout selectedView;
	public LinearLayout scheduleMonthLL;
	public ArrayList<Date> firstDateOfTheMonth;
	public GestureDetectorCompat gestureDetectorCompat;
	public float previousXPosition;
	public ScheduleActivity scheduleActivity;
	public HashMap<String, List<Appointment>> appointments;
	public ScheduleArrayAdapter arrayAdapter;
	
	
	public ScheduleMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * The previous cell is restored before the new one is styled, so at most one cell shows as
	 * selected. Passing null only clears the selection.
	 */
	private void selectView(FrameLayout view){
		unselectView();
		selectedView = view;
		if(view != null){
			selectedView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bronze));
			TextView dateTV = (TextView) selectedView.getChildAt(0);
			dateTV.setTextColor(Color.WHITE);
			ImageView dotBronze = (ImageView) selectedView.getChildAt(1);
			dotBronze.setBackgroundResource(R.drawable.white_circle);
		}
	}
	
	private void unselectView(){
		if(selectedView != null){
			selectedView.setBackgroundColor(Color.TRANSPARENT);
			int black_29 = ContextCompat.getColor(getContext(), R.color.black_29);
			TextView dateTV = (TextView) selectedView.getChildAt(0);
			dateTV.setTextColor(black_29);
			ImageView dotBronze = (ImageView) selectedView.getChildAt(1);
			dotBronze.setBackgroundResource(R.drawable.bronze_color_circle);
		}
	}
	
	public void cleanSelectedDate(){
		unselectView();
	}
	
	/**
	 * Initialize the default view to be shown on the screen
	 * @param scheduleActivity			Activity that owns the View
	 * @param dates						Dates whose first entry is the first date of the month
	 * @param appointments				Appointments to be shown on the screen
	 * @param arrayAdapter				Adapter for the day ListView
	 */
	public void initView(ScheduleActivity scheduleActivity, ArrayList<Date> dates, HashMap<String, List<Appointment>> appointments, ScheduleArrayAdapter arrayAdapter){
		//Set the activity holder
		this.scheduleActivity = scheduleActivity;
		// The detector is created here, so initView must run before any touch reaches this view.
		this.gestureDetectorCompat = new GestureDetectorCompat(getContext(), new HorizontalSwipeGesture(this));
		this.firstDateOfTheMonth = dates;
		this.arrayAdapter = arrayAdapter;
		this.appointments = appointments;
		
		//Load layout and find the main children
		LinearLayout.inflate(getContext(), R.layout.schedule_month, this);
		this.scheduleMonthLL = (LinearLayout) this.findViewById(R.id.scheduleMonthLL);
		
		//Define the layout for all the data and add click event
		OnClickListener listener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				selectDate((FrameLayout) v);
			}
		};
		//Iterate through rows
		for(int i=0; i < this.scheduleMonthLL.getChildCount(); i++){
			LinearLayout weekLL = (LinearLayout) this.scheduleMonthLL.getChildAt(i);
			//For all the weeks it iterates through the columns
			for (int j = 0; j < weekLL.getChildCount(); j++) {
				//Set listener for each day
				FrameLayout dayWidget = (FrameLayout) weekLL.getChildAt(j);
				dayWidget.setOnClickListener(listener);
			}
		}
		
		//update month stats
		updateMonthAppointments(null, null);	
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		//Always keep the parent from intercepting, this isn't a ScrollView.
		this.getParent().requestDisallowInterceptTouchEvent(true);

		boolean intercept = false;
		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN:
				// The down event goes to the detector here because a child cell may consume the
				// rest of the gesture. A later fling needs this starting point.
				previousXPosition = event.getRawX();
				gestureDetectorCompat.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger has moved horizontally further than the edge slop, the gesture
				// is taken from the day cells and onTouchEvent receives the rest.
				final float touchSlop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();
				intercept = (Math.abs(event.getRawX() - previousXPosition) > touchSlop);
				break;
			default:
				return intercept;
		}

		return intercept;
	}
	
	@Override
	public void onSwipeLeft() {
		scheduleActivity.nextPointInTime(null);
	}

	@Override
	public void onSwipeRight() {
		scheduleActivity.previousPointInTime(null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    return gestureDetectorCompat.onTouchEvent(event);
	}

	
	/**
	 * Select a specified date view
	 * @param dateSelected	Date view to select
	 */
	public void selectDate(FrameLayout dateSelected){
		// A null cell clears the selection and the list without notifying the activity. The tag is
		// the Date written by updateMonthAppointments.
		Date selectedDate = null;
		if(dateSelected != null){
			selectedDate = (Date) dateSelected.getTag();
			scheduleActivity.changeSelectedDate(selectedDate);
		}
		selectView(dateSelected);
		
		if(selectedDate != null){
			String key = LoxaBeautyDateUtils.getAppointmentDateKey(selectedDate);
			List<Appointment> apptsFromDay = appointments.containsKey(key) ? appointments.get(key) : new ArrayList<Appointment>();
			arrayAdapter.clear();
			arrayAdapter.addAll(apptsFromDay);
		}else{
			arrayAdapter.clear();
		}
	}
	
	/**
	 * Update the appointments of the month
	 * @param monthDate						Date to select, if it is shown
	 * @param calendarDialogToDismiss		Dialog to dismiss after the update
	 */
	public void updateMonthAppointments(Date monthDate, Dialog calendarDialogToDismiss){
		int start = 1;
		SimpleDateFormat dateFormat = new SimpleDateFormat("d");
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setMinimalDaysInFirstWeek(1);
		calendar.setTime(this.firstDateOfTheMonth.get(0));
		FrameLayout dateToSelect = null;
		
		//Get the month of the first date of the month
		String firstMonth = LoxaBeautyDateUtils.getMonthOutOfADate(calendar.getTime());
		
		//Get the number of weeks for the month
		int nWeeks = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
		
		//Iterate through rows
		for(int i=start; i <= this.scheduleMonthLL.getChildCount() ; i++){
			// Weeks are counted from 1, so row i-1 shows week i.
			LinearLayout weekLL = (LinearLayout) this.scheduleMonthLL.getChildAt(i-1);
			
			// Weeks start on Sunday in every locale. A 31-day month starting
			// on the last weekday needs 6 rows, while a 28-day month starting on the first weekday
			// needs 4. The loop hides every row past nWeeks.
			if(i > nWeeks){
				weekLL.setVisibility(View.GONE);
				continue;
			}else{
				weekLL.setVisibility(View.VISIBLE);
			}
			calendar.setTime(LoxaBeautyDateUtils.getScheduleFirstDateOfAWeekInMonth(this.firstDateOfTheMonth.get(0), i));
			//For all the weeks it iterates through the columns
			for (int j = 0; j < weekLL.getChildCount(); j++) {
				//Tag each day with its date
				FrameLayout dayWidget = (FrameLayout) weekLL.getChildAt(j);
				dayWidget.setTag(calendar.getTime());
				
				//Find the number of the day of the month and assign to label
				String dayNumber = dateFormat.format(calendar.getTime());
				TextView dayWidgetLabel = (TextView) dayWidget.getChildAt(0);
				dayWidgetLabel.setText(dayNumber);
				
				String monthNumber = LoxaBeautyDateUtils.getMonthOutOfADate(calendar.getTime());
				// Only the first and last rows can hold days of neighbouring months. Rows 2 to 4
				// always fall inside a month of at least 28 days.
				if(i == 1 || i == 5 || i == 6){
					//Verify if the month is part of the selected month
					if(!monthNumber.equals(firstMonth)){
						dayWidgetLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha_30_black_41));
						dayWidget.setEnabled(false);
					} else {
						dayWidgetLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black_29));
						dayWidget.setEnabled(true);
					}
				} else {
					dayWidgetLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black_29));
					dayWidget.setEnabled(true);
				}
				
				//Verify if it was selected
				if(monthDate != null && LoxaBeautyDateUtils.getAppointmentDateKey(calendar.getTime()).equals(LoxaBeautyDateUtils.getAppointmentDateKey(monthDate))){
					// A requested date shown in a greyed neighbouring-month cell is not selected.
					if(dayWidget.isEnabled()){
						dateToSelect = dayWidget;
					}
				}
				
				//Check if it has appointments
				ImageView imageV = (ImageView) dayWidget.getChildAt(1);
				if(appointments.containsKey(LoxaBeautyDateUtils.getAppointmentDateKey(calendar.getTime()))){
					imageV.setVisibility(View.VISIBLE);
				} else {
					imageV.setVisibility(View.INVISIBLE);
				}
				
				//Go to next day
				calendar.add(Calendar.DAY_OF_WEEK, 1);
			}
		}
		
		// When monthDate is null or not in an enabled cell, this clears the selection and the
		// list.
		selectDate(dateToSelect);
		//Verify if the dialog needs to be dismissed
		if(calendarDialogToDismiss != null){
			calendarDialogToDismiss.dismiss();
			scheduleActivity.loadingDialogDimissed();
		}
	}
}
