package com.jaldalix.sdk.object.appointmenthistory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Collection of Appointments for appointment history
 */
public class AppointmentHistoryCollection {
    /**
     * Stays null when the response has no "appointments" entry.
     */
    @SerializedName("appointments")
    public List<Appointment> mAppointments;

    /**
     * Boxed, so it stays null when the response has no lastPage. Unboxing it without a check
     * throws NullPointerException.
     */
    @SerializedName("lastPage")
    public Integer lastPage;

    /**
     * @return The mAppointments
     */
    public List<Appointment> getAppointments() {
        return mAppointments;
    }

    /**
     * @param Appointments The mAppointments
     */
    public void setAppointments(List<Appointment> Appointments) {
        mAppointments = Appointments;
    }

    /**
     * @return The lastPage
     */
    public Integer getLastPage() {
        return lastPage;
    }

    /**
     * @param lastPage The lastPage
     */
    public void setLastPage(Integer lastPage) {
        this.lastPage = lastPage;
    }
}
