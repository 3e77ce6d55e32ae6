package com.jaldalix.stylist.model.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A 15-minute row of a day's schedule: its start time in seconds since midnight, the appointment
 * cells in it, and whether it lies within business hours.
 */
public class ScheduleSlot {

    public Integer slotTime;
    public ArrayList<ApptSlot> apptSlots;
    /**
     * Null when business hours could not be determined.
     */
    public Boolean businessHours;

    public ScheduleSlot(int slotTime, ArrayList<ApptSlot> apptSlots, Boolean businessHours) {
        this.slotTime = slotTime;
        this.apptSlots = apptSlots;
        this.businessHours = businessHours;
    }

    public void addToSlots(ApptSlot apptSlot) {
        apptSlots.add(apptSlot);
    }

    public List<ApptSlot> getApptSlots() {
        return apptSlots;
    }

    public Boolean getBusinessHours() {
        return businessHours;
    }

    /**
     * Seconds since midnight: 0 for 12:00 AM, 85500 for 11:45 PM.
     */
    public Integer getSlotTime() {
        return slotTime;
    }
}
