/*
 * Holds a summary of an earlier appointment: from and to strings, an optional id, notes and a
 * service summary, filled from JSON through the @SerializedName keys. It is carried inside an
 * Appointment's previousAppointments list and is Parcelable so that list can travel with the
 * Appointment. writeToParcel and the Parcel constructor must write and read the same five values
 * in the same order, since the parcel holds no field names. CREATOR is what Appointment's
 * constructor passes to createTypedArrayList to rebuild each element.
 */
package com.jaldalix.sdk.object.appointmenthistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PreviousAppointment implements Parcelable {
    @SerializedName("appointmentFrom")
    public String mAppointmentFrom;
    @SerializedName("appointmentId")
    public Long mAppointmentId;
    @SerializedName("appointmentTo")
    public String mAppointmentTo;
    @SerializedName("notes")
    public String mNotes;
    @SerializedName("serviceSummary")
    public String mServiceSummary;

    /**
     * @return The appointmentFrom
     */
    public String getAppointmentFrom() {
        return mAppointmentFrom;
    }

    /**
     * @param AppointmentFrom The appointmentFrom
     */
    public void setAppointmentFrom(String AppointmentFrom) {
        mAppointmentFrom = AppointmentFrom;
    }

    /**
     * @return The appointmentId
     */
    public Long getAppointmentId() {
        return mAppointmentId;
    }

    /**
     * @param AppointmentId The appointmentId
     */
    public void setAppointmentId(Long AppointmentId) {
        mAppointmentId = AppointmentId;
    }

    /**
     * @return The appointmentTo
     */
    public String getAppointmentTo() {
        return mAppointmentTo;
    }

    /**
     * @param AppointmentTo The appointmentTo
     */
    public void setAppointmentTo(String AppointmentTo) {
        mAppointmentTo = AppointmentTo;
    }

    /**
     * @return The notes
     */
    public String getNotes() {
        return mNotes;
    }

    /**
     * @param Notes The notes
     */
    public void setNotes(String Notes) {
        mNotes = Notes;
    }

    /**
     * @return The serviceSummary
     */
    public String getServiceSummary() {
        return mServiceSummary;
    }

    /**
     * @param ServiceSummary The serviceSummary
     */
    public void setServiceSummary(String ServiceSummary) {
        mServiceSummary = ServiceSummary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAppointmentFrom);
        if (this.mAppointmentId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mAppointmentId);
        }
        dest.writeString(this.mAppointmentTo);
        dest.writeString(this.mNotes);
        dest.writeString(this.mServiceSummary);
    }

    public PreviousAppointment(Parcel in) {
        this.mAppointmentFrom = in.readString();
        // A 0 marker means no long follows, so the read moves straight on to the appointmentTo
        // string.
        if (in.readByte() == 0) {
            this.mAppointmentId = null;
        } else {
            this.mAppointmentId = in.readLong();
        }
        this.mAppointmentTo = in.readString();
        this.mNotes = in.readString();
        this.mServiceSummary = in.readString();
    }

    /**
     * Used by createTypedArrayList in Appointment to build each element of the
     * previousAppointments list.
     */
    public static final Parcelable.Creator<PreviousAppointment> CREATOR = new Parcelable.Creator<PreviousAppointment>() {
        @Override
        public PreviousAppointment createFromParcel(Parcel source) {
            return new PreviousAppointment(source);
        }

        @Override
        public PreviousAppointment[] newArray(int size) {
            return new PreviousAppointment[size];
        }
    };
}
