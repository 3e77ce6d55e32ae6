/*
 * Holds one appointment-history record that Gson fills from the JSON keys named in the
 * @SerializedName annotations, and that Android can pass between components as a Parcelable.
 * Nested lists of Medium, PreviousAppointment and Service records travel with it, and each element
 * is parceled through its own class's CREATOR. writeToParcel and the Parcel constructor must keep
 * exactly the same field order, because a Parcel is read back by position and holds no field
 * names. CREATOR is the entry point the framework calls to rebuild an instance. The getters and
 * setters hand out and store the field references directly.
 */
package com.jaldalix.sdk.object.appointmenthistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Appointment implements Parcelable, Comparable<Appointment> {
    @SerializedName("appointmentFrom")
    public String mAppointmentFrom;
    @SerializedName("appointmentId")
    public Long mAppointmentId;
    @SerializedName("appointmentTo")
    public String mAppointmentTo;
    @SerializedName("clientId")
    public Long mClientId;
    @SerializedName("clientName")
    public String mClientName;
    @SerializedName("clientPhoto")
    public String mClientPhoto;
    @SerializedName("createdAt")
    public String mCreatedAt;
    @SerializedName("formula")
    public String mFormula;
    /**
     * May be null when the JSON omits the key; writeTypedList writes a null list as length -1 and
     * createTypedArrayList turns that back into null, so a null list does not become an empty one.
     */
    @SerializedName("media")
    public List<Medium> mMedia;
    /**
     * Kept as a boxed Boolean so a missing value stays null; writeToParcel packs it into one byte,
     * 0 for null, 1 for true and 2 for false.
     */
    @SerializedName("noShow")
    public Boolean mNoShow;
    @SerializedName("notes")
    public String mNotes;
    @SerializedName("posTransactionStatus")
    public Boolean mPosTransactionStatus;
    @SerializedName("previousAppointments")
    public List<PreviousAppointment> mPreviousAppointments;
    @SerializedName("recurringLength")
    public Long mRecurringLength;
    @SerializedName("serviceSummary")
    public String mServiceSummary;
    @SerializedName("services")
    public List<Service> mServices;
    @SerializedName("updatedAt")
    public String mUpdatedAt;

    /**
     * No args constructor for use in serialization
     */
    public Appointment() {
    }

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
     * @return The clientId
     */
    public Long getClientId() {
        return mClientId;
    }

    /**
     * @param ClientId The clientId
     */
    public void setClientId(Long ClientId) {
        mClientId = ClientId;
    }

    /**
     * @return The clientName
     */
    public String getClientName() {
        return mClientName;
    }

    /**
     * @param ClientName The clientName
     */
    public void setClientName(String ClientName) {
        mClientName = ClientName;
    }

    /**
     * @return The clientPhoto
     */
    public String getClientPhoto() {
        return mClientPhoto;
    }

    /**
     * @param ClientPhoto The clientPhoto
     */
    public void setClientPhoto(String ClientPhoto) {
        mClientPhoto = ClientPhoto;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * @param CreatedAt The createdAt
     */
    public void setCreatedAt(String CreatedAt) {
        mCreatedAt = CreatedAt;
    }

    /**
     * @return The formula
     */
    public String getFormula() {
        return mFormula;
    }

    /**
     * @param Formula The formula
     */
    public void setFormula(String Formula) {
        mFormula = Formula;
    }

    /**
     * @return The media
     */
    public List<Medium> getMedia() {
        return mMedia;
    }

    /**
     * @param Media The media
     */
    public void setMedia(List<Medium> Media) {
        mMedia = Media;
    }

    /**
     * @return The noShow
     */
    public Boolean getNoShow() {
        return mNoShow;
    }

    /**
     * @param NoShow The noShow
     */
    public void setNoShow(Boolean NoShow) {
        mNoShow = NoShow;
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
     * @return The posTransactionStatus
     */
    public Boolean getPosTransactionStatus() {
        return mPosTransactionStatus;
    }

    /**
     * @param PosTransactionStatus The posTransactionStatus
     */
    public void setPosTransactionStatus(Boolean PosTransactionStatus) {
        mPosTransactionStatus = PosTransactionStatus;
    }

    /**
     * @return The previousAppointments
     */
    public List<PreviousAppointment> getPreviousAppointments() {
        return mPreviousAppointments;
    }

    /**
     * @param PreviousAppointments The previousAppointments
     */
    public void setPreviousAppointments(List<PreviousAppointment> PreviousAppointments) {
        mPreviousAppointments = PreviousAppointments;
    }

    /**
     * @return The recurringLength
     */
    public Long getRecurringLength() {
        return mRecurringLength;
    }

    /**
     * @param RecurringLength The recurringLength
     */
    public void setRecurringLength(Long RecurringLength) {
        mRecurringLength = RecurringLength;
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

    /**
     * @return The services
     */
    public List<Service> getServices() {
        return mServices;
    }

    /**
     * @param Services The services
     */
    public void setServices(List<Service> Services) {
        mServices = Services;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * @param UpdatedAt The updatedAt
     */
    public void setUpdatedAt(String UpdatedAt) {
        mUpdatedAt = UpdatedAt;
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort leaves a list of
     * appointments in the order it arrived in.
     */
    @Override
    public int compareTo(Appointment appointment) {
        return 0;
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, and the flags argument is not used. Each nullable
     * Long is preceded by a marker byte: 0 means null with nothing after it, and 1 means a long
     * follows. So an id of 42 is written as byte 1 then long 42, while a null id is the single
     * byte 0.
     */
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
        if (this.mClientId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mClientId);
        }
        dest.writeString(this.mClientName);
        dest.writeString(this.mClientPhoto);
        dest.writeString(this.mCreatedAt);
        dest.writeString(this.mFormula);
        // Writes the list length and then each Medium through that element's own writeToParcel.
        dest.writeTypedList(mMedia);
        // Three states fit in one byte here: null gives 0, true gives 1 and false gives 2. The
        // Parcel constructor decodes the same table.
        dest.writeByte((byte) (mNoShow == null ? 0 : mNoShow ? 1 : 2));
        dest.writeString(this.mNotes);
        dest.writeByte((byte) (mPosTransactionStatus == null ? 0 : mPosTransactionStatus ? 1 : 2));
        dest.writeTypedList(mPreviousAppointments);
        if (this.mRecurringLength == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mRecurringLength);
        }
        dest.writeString(this.mServiceSummary);
        dest.writeTypedList(mServices);
        dest.writeString(this.mUpdatedAt);
    }

    /**
     * Rebuilds an instance by reading the values in exactly the order writeToParcel wrote them.
     * Adding, removing or reordering a field on one side but not the other shifts every later read
     * onto the wrong bytes.
     */
    public Appointment(Parcel in) {
        this.mAppointmentFrom = in.readString();
        // A 0 marker means the id was null and no long follows, so readLong must not be called.
        if (in.readByte() == 0) {
            this.mAppointmentId = null;
        } else {
            this.mAppointmentId = in.readLong();
        }
        this.mAppointmentTo = in.readString();
        if (in.readByte() == 0) {
            this.mClientId = null;
        } else {
            this.mClientId = in.readLong();
        }
        this.mClientName = in.readString();
        this.mClientPhoto = in.readString();
        this.mCreatedAt = in.readString();
        this.mFormula = in.readString();
        // Consumes the length and elements written by writeTypedList, using Medium.CREATOR to
        // build each element; a length of -1 restores null.
        this.mMedia = in.createTypedArrayList(Medium.CREATOR);
        byte noShowVal = in.readByte();
        // Byte 0 restores null and byte 1 restores true; any other nonzero byte decodes to false,
        // which covers the 2 written for false.
        mNoShow = noShowVal == 0 ? null : Boolean.valueOf(noShowVal == 1);
        this.mNotes = in.readString();
        byte tmpPosTransactionStatus = in.readByte();
        mPosTransactionStatus = tmpPosTransactionStatus == 0 ? null : Boolean.valueOf(tmpPosTransactionStatus == 1);
        this.mPreviousAppointments = in.createTypedArrayList(PreviousAppointment.CREATOR);
        if (in.readByte() == 0) {
            this.mRecurringLength = null;
        } else {
            this.mRecurringLength = in.readLong();
        }
        this.mServiceSummary = in.readString();
        this.mServices = in.createTypedArrayList(Service.CREATOR);
        this.mUpdatedAt = in.readString();
    }

    /**
     * Framework hook that rebuilds Appointment objects from a Parcel and allocates typed arrays of
     * them.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
