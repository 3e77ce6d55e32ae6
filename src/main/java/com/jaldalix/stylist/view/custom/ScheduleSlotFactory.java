package com.jaldalix.stylist.view.custom;

import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.BusinessHour;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.model.dto.ApptSlot;
import com.jaldalix.stylist.model.dto.ScheduleSlot;
import com.jaldalix.stylist.view.adapter.ScheduleSlotArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds a day's 96 fifteen-minute ScheduleSlots and places each appointment's ApptSlots on them.
 * The first slot of a block carries the "name at time" label, the last slot a short end marker,
 * and slots in between a plain colour fill.
 */
public class ScheduleSlotFactory {

	public final static int FIFTHTEEN_MINUTES_IN_SECONDS = 15 * 60;

	/**
	 * Start of the last slot: 23 * 3600 + 45 * 60 = 85500.
	 */
	public final static int ELEVEN_FORTY_FIVE_PM_IN_SECONDS = 85500;

	/**
	 * Returns a {@code List} of {@code ScheduleSlot}s which contain {@code
	 * ApptSlot}s based on the given {@code List} of {@code Appointment}s.
	 */
	public static List<ScheduleSlot> getScheduleSlots(
			List<Appointment> appointmentsFromDay, Date selectedDate) {

		// The map is a LinkedHashMap, so the returned list runs in time order from 0 to 85500.
		HashMap<Integer, ScheduleSlot> scheduleSlotsMap = getDailySlots(selectedDate);
		for (Appointment appt : appointmentsFromDay) {
			if (appt == null) {
				continue;
			}
			// set defaults
			String apptClientName = appt.getClientName();
			Date apptDateFrom = appt.getDateFrom();
			Date apptDateTo = appt.getDateTo();
			// This colour is kept only when the appointment has no services; otherwise the first
			// service's colour replaces it.
			String color = "#0075ff"; // default color

			if (apptClientName == null || apptDateFrom == null
					|| apptDateTo == null) {
				continue;
			}

			List<Service> apptServices = appt.getServices();
			if (apptServices != null && !apptServices.isEmpty()) {
				Service serviceIndexZero = apptServices.get(0);
				color = serviceIndexZero.getColor();
			}

			// add all day appts to their respective slots
			if (appt.isAllDay()) {
				for (ScheduleSlot scheduleSlot : scheduleSlotsMap.values()) {

					if (scheduleSlot.getSlotTime().intValue() == 0) {

						// data for display on the "0th hour" slot
						String apptTime = appt.getClientName() + " at All Day";

						scheduleSlot.addToSlots(new ApptSlot(appt.getId(),
								apptTime, appt.getServiceSummary(), color, appt.getNoShow(), appt.getPaid()));
						continue;
					}

					// add to the last slot of the day
					if (scheduleSlot.getSlotTime().intValue() == ELEVEN_FORTY_FIVE_PM_IN_SECONDS) {
						scheduleSlot.addToSlots(new ApptSlot(appt.getId(),
								color, appt.getNoShow(), appt.getPaid()));
						continue;
					}

					scheduleSlot.addToSlots(new ApptSlot(appt
							.getId(), null, null, color, appt.getNoShow(), appt.getPaid()));
				}
				continue;
			}

			// calculate initial, processing, and finishing durations in seconds
			int initialDuration = 0;
			int processingDuration = 0;
			int finishingDuration = 0;
			for (Service service : apptServices != null ? apptServices : new ArrayList<Service>()) {
				initialDuration += service.getInitialDuration();
				processingDuration += service.getProcessingDuration();
				finishingDuration += service.getFinishingDuration();
			}
			int totalDuration = initialDuration + processingDuration
					+ finishingDuration;
			// Only hour and minute count, so 10:00 to 11:30 gives 5400.
			int apptDuration = getApptDurationInSeconds(appt);
			// time block split by the processing duration
			if (processingDuration != 0 && totalDuration == apptDuration) {
				int timeInSecondsFrom = getSecondsInTheDayFromDate(apptDateFrom);
				// A start off a quarter-hour boundary begins on the slot that holds it.
				timeInSecondsFrom -= timeInSecondsFrom % FIFTHTEEN_MINUTES_IN_SECONDS;
				// "after Initial duration" time slot
				int afterInitialTime = timeInSecondsFrom + initialDuration;
				// "after Process duration" time slot
				int afterProcessTime = afterInitialTime + processingDuration;
				// "finished" time slot
				int finishingTime = afterProcessTime + finishingDuration;

				if (appt.getServices() != null && !appt.getServices().isEmpty()) {
					// set initial slot times
					for (int i = timeInSecondsFrom; i < afterInitialTime; i += FIFTHTEEN_MINUTES_IN_SECONDS) {
						ScheduleSlot scheduleSlot = scheduleSlotsMap.get(i);
						if (scheduleSlot == null) {
							continue; // skip to next time slot
						}
						ApptSlot as;
						// A block one slot long gets only the label, because this branch is
						// checked first.
						if (i == timeInSecondsFrom) { // "0th hour" of initial
														// duration
							String apptTime = appt.getClientName() + " at "
									+ getApptTime(apptDateFrom);
							as = new ApptSlot(appt.getId(), apptTime, 
									appt.getServiceSummary(), color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						} else if (i == afterInitialTime
								- FIFTHTEEN_MINUTES_IN_SECONDS) { // last fifteen-minute
																	// slot (end of
																	// initial
																	// duration)
							as = new ApptSlot(appt.getId(), color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						} else {
							as = new ApptSlot(
									appt.getId(), null, null, color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						}

						scheduleSlotsMap.put(scheduleSlot.getSlotTime(),
								scheduleSlot);
					}
					// set finishing slot times
					for (int i = afterProcessTime; i < finishingTime; i += FIFTHTEEN_MINUTES_IN_SECONDS) {
						ScheduleSlot scheduleSlot = scheduleSlotsMap.get(i);
						if (scheduleSlot == null) {
							continue; // skip to next time slot
						}
						ApptSlot as;
						if (i == afterProcessTime) { // "0th hour" of finishing
														// duration
							String apptTime = appt.getClientName() + " at "
									+ getTimeInTheDayFromSeconds(apptDateFrom, i);
							as = new ApptSlot(appt.getId(), 
									apptTime, appt.getServiceSummary(), color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						} else if (i == finishingTime
								- FIFTHTEEN_MINUTES_IN_SECONDS) { // last fifteen-minute
																	// slot (end of
																	// finishing
																	// duration)
							as = new ApptSlot(appt.getId(), color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						} else {
							as = new ApptSlot(
									appt.getId(), null, null, color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						}

						scheduleSlotsMap.put(scheduleSlot.getSlotTime(),
								scheduleSlot);
					}
				} else {
					ScheduleSlot scheduleSlot = scheduleSlotsMap.get(0);
					String apptTime = appt.getClientName() + " at "
							+ getApptTime(apptDateFrom);
					ApptSlot as = new ApptSlot(appt.getId(), apptTime, 
							appt.getServiceSummary(), color, appt.getNoShow(), appt.getPaid());
					scheduleSlot.addToSlots(as);
					as = new ApptSlot(appt.getId(), null, null, color, appt.getNoShow(), appt.getPaid());
					scheduleSlot.addToSlots(as);
					scheduleSlotsMap.put(scheduleSlot.getSlotTime(),
							scheduleSlot);
				}
			}
			// single time block
			else {
				int blockDuration;
				// without processing, the block spans initial and finishing durations
				if (apptDuration == totalDuration) {
					blockDuration = initialDuration + finishingDuration;
				} else { // duration of appointment is not equivalent to sum of
							// block durations,
							// so use the duration of the appointment as the
							// duration of the block
					blockDuration = apptDuration;
				}

				int timeInSecondsFrom = getSecondsInTheDayFromDate(apptDateFrom);

				if (appt.getServices() != null && !appt.getServices().isEmpty()) {
					int afterDurationTime = timeInSecondsFrom + blockDuration;
					int firstSlotTime = timeInSecondsFrom - timeInSecondsFrom % FIFTHTEEN_MINUTES_IN_SECONDS;
					// set slot times up to the end of the block
					for (int i = firstSlotTime; i < afterDurationTime; i += FIFTHTEEN_MINUTES_IN_SECONDS) {
						ScheduleSlot scheduleSlot = scheduleSlotsMap.get(i);
						if (scheduleSlot == null) {
							continue; // skip to next time slot
						}

						ApptSlot as;
						if (i == firstSlotTime) { // "0th hour" of the
														// block
							String apptTime = appt.getClientName() + " at "
									+ getApptTime(apptDateFrom);
							as = new ApptSlot(appt.getId(), apptTime, 
									appt.getServiceSummary(), color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						} else if (i + FIFTHTEEN_MINUTES_IN_SECONDS
								>= afterDurationTime) { // last fifteen-minute
																	// slot (end of
																	// the block)
							as = new ApptSlot(appt.getId(), color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						} else {
							as = new ApptSlot(
									appt.getId(), null, null, color, appt.getNoShow(), appt.getPaid());
							scheduleSlot.addToSlots(as);
						}

						scheduleSlotsMap.put(scheduleSlot.getSlotTime(),
								scheduleSlot);
					}
				} else {
					// add ApptSlots for the current appointment to the
					// ScheduleSlot at the end of the block
					int afterDurationTime = timeInSecondsFrom + blockDuration;
					// With no services, both entries go on the slot that holds the appointment's
					// end time.
					for (ScheduleSlot scheduleSlot : scheduleSlotsMap.values()) {
						if (scheduleSlot.getSlotTime().intValue() == afterDurationTime - afterDurationTime % FIFTHTEEN_MINUTES_IN_SECONDS) {
							String apptTime = appt.getClientName() + " at "
									+ getApptTime(apptDateFrom);
							// create slot to display the color
							scheduleSlot.addToSlots(new ApptSlot(appt.getId(), 
									apptTime, appt.getServiceSummary(), color, appt.getNoShow(), appt.getPaid()));
							// create slot to display border color
							scheduleSlot.addToSlots(new ApptSlot(
									appt.getId(), apptTime, null, color, appt.getNoShow(), appt.getPaid()));
							scheduleSlotsMap.put(scheduleSlot.getSlotTime(),
									scheduleSlot);
						}
					}
				}
			}
		}

		return new ArrayList<ScheduleSlot>(scheduleSlotsMap.values());
	}

	/**
	 * Returns a {@code HashMap} of empty {@code ScheduleSlot}s keyed by their
	 * time value, one every {@link #FIFTHTEEN_MINUTES_IN_SECONDS} up to
	 * {@link #ELEVEN_FORTY_FIVE_PM_IN_SECONDS}.
	 */
	public static HashMap<Integer, ScheduleSlot> getDailySlots(Date selectedDate) {
		HashMap<Integer, ScheduleSlot> scheduleSlotsMap = new LinkedHashMap<Integer, ScheduleSlot>();
		// iterate in fifteen-minute increments
		for (int i = 0; i <= ELEVEN_FORTY_FIVE_PM_IN_SECONDS; i += FIFTHTEEN_MINUTES_IN_SECONDS) {
			
			// Null when business hours cannot be determined.
			Boolean visible = businessHoursApply(i, selectedDate);
			scheduleSlotsMap.put(i, new ScheduleSlot(i, new ArrayList<ApptSlot>(), visible));
			
		}

		return scheduleSlotsMap;
	}
	
	public final static String[] daysOfTheWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	
	/**
	 * Whether the given second of the day lies within the logged in stylist's
	 * business hours for the day of the given date; null when unknown.
	 */
	public static Boolean businessHoursApply(Integer seconds, Date selectedDate){
		
		// Visibility follows whichever stylist is logged in when the slots are built.
		Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
		
		List<BusinessHour> hours = null;

		if (stylist != null)
			hours = stylist.getBusinessHours();	

		if (seconds == null || selectedDate == null || hours == null || hours.isEmpty()) 
			return null;
		
		Boolean visible = null;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		
		int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);
		String dayName = daysOfTheWeek[dayNumber - 1]; // -1 because Calendar.DAY_OF_WEEK starts at 1 (Sunday)
		
		for (BusinessHour businessHour: hours){
		
			// Day names must match exactly. The first matching entry wins, and a day with no entry
			// gives null.
			if (dayName.equals(businessHour.getDayOfTheWeek())){
			
				Integer defaultStartTimeInSeconds = ScheduleSlotArrayAdapter.getSecondsFromTime(businessHour.getStartTime());
				Integer defaultEndTimeInSeconds = ScheduleSlotArrayAdapter.getSecondsFromTime(businessHour.getEndTime());				
			
				// Both ends are inclusive. Hours of 9:00 to 17:00 show slots 32400 through 61200,
				// including the 17:00 slot.
				visible = seconds.intValue() >= defaultStartTimeInSeconds.intValue() && seconds.intValue() <= defaultEndTimeInSeconds.intValue();
				break;
				
			}
			
		}
	
		return visible;
		
	}

	/**
	 * Returns the number of seconds in the day from the given Date.
	 * For example, for 3:00 PM, this method returns 54000.
	 */
	public static int getSecondsInTheDayFromDate(Date date) {
		Calendar calendarInstance = Calendar.getInstance();
		calendarInstance.setTime(date);
		// Seconds and milliseconds are ignored, so 15:00:59 also gives 54000.
		int hourInSeconds = calendarInstance.get(Calendar.HOUR_OF_DAY) * 60 * 60;
		int minuteInSeconds = calendarInstance.get(Calendar.MINUTE) * 60;
		return hourInSeconds + minuteInSeconds;
	}
	
	public static String getTimeInTheDayFromSeconds(Date day, int seconds){
		Calendar calendarInstance = Calendar.getInstance();
		calendarInstance.setTime(day);
		calendarInstance.set(Calendar.HOUR_OF_DAY, 0);
		calendarInstance.set(Calendar.MINUTE, 0);
		// The lenient Calendar carries seconds into hours and minutes: 36900 becomes 10:15.
		calendarInstance.set(Calendar.SECOND, seconds);
		return getApptTime(calendarInstance.getTime());
	}

	public static int getApptDurationInSeconds(Appointment appt) {
		int seconds = getSecondsInTheDayFromDate(appt.getDateFrom());
		int secondsTo = getSecondsInTheDayFromDate(appt.getDateTo());
		// Only times of day are compared, so an appointment ending after midnight gives a negative
		// value.
		return secondsTo - seconds;
	}

	/**
	 * Get the time of appointment for display on the listView; standard format
	 * is "h:mm a" (e.g. "12:00 PM")
	 *
	 * @param dateFrom
	 *            date to format
	 * @return the formatted time
	 */
	public static String getApptTime(Date dateFrom) {
		// The AM/PM text follows the default locale.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
		String formattedDate = timeFormatter.format(dateFrom);
		return formattedDate;
	}
}
