/*
 * Holds one appointment as Gson reads it from JSON and passes it between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, so adding a field means changing both. Parcelling loses nulls: every Integer field
 * comes back 0 when null, every Boolean field comes back false, and every list comes back
 * non-null. compareTo orders appointments by start time, and getServicesAppointmentDuration sums
 * the durations of the attached services.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Appointment implements Parcelable, Comparable<Appointment> {

	@SerializedName("appointmentId")
	public Integer id;
	public Integer clientId;
	public Integer pairedAppointmentId;
	public String clientName;
	public String clientPhoto;
	public Integer recurringLength;
	@SerializedName("appointmentFrom")
	public Date dateFrom;
	@SerializedName("appointmentTo")
	public Date dateTo;
	public Boolean allDay;
	public String notes;
	public String formula;
	public Date createdAt;
	public Date updatedAt;
	public List<Service> services;
	public List<AppointmentMedia> media;
	public String serviceSummary;
	public Boolean noShow;
	public Boolean paid;
	/**
	 * Earlier appointments are nested as full Appointment objects, so parcelling recurses into
	 * each of them.
	 */
	@SerializedName("previousAppointments")
	public List<Appointment> pastAppts;
	/**
	 * This field is primitive, so it stays false when the JSON has no such key.
	 */
	public boolean appRatingFlag;

	public Integer getClientId() {

		return clientId;
	}

	public String getClientName() {

		return clientName;
	}

	public String getClientPhoto() {

		return clientPhoto;
	}

	public Date getCreatedAt() {

		return createdAt;
	}

	public Date getDateFrom() {

		return dateFrom;
	}

	public Date getDateTo() {

		return dateTo;
	}

	public String getFormula() {

		return formula;
	}

	public Integer getId() {

		return id;
	}

	public List<AppointmentMedia> getMedia() {

		return media;
	}

	public Boolean getNoShow() {

		return noShow;
	}

	public String getNotes() {

		return notes;
	}

	public Boolean getPaid() {

		return paid;
	}

	public List<Appointment> getPastAppts() {

		return pastAppts;
	}

	public Integer getPairedAppointmentId() {
		return pairedAppointmentId;
	}

	public Integer getRecurringLength() {
		return recurringLength;
	}

	public String getServiceSummary() {

		return serviceSummary;
	}

	public List<Service> getServices() {

		return services;
	}

	/**
	 * Adds each service's getTotalDuration() taken as an int. A null or empty list gives 0;
	 * services of 30 and 45 give 75. Every element and its total duration must be non-null, or the
	 * loop throws NullPointerException.
	 */
	public int getServicesAppointmentDuration() {

		int total = 0;

		if (services != null && !services.isEmpty()) {
			for (Service currentService : services) {
				total += currentService.getTotalDuration().intValue();
			}
		}

		return total;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public Boolean isAllDay() {

		return allDay;
	}

	public boolean isAppRatingFlag() {
		return appRatingFlag;
	}

	public void setAllDay(Boolean allDay) {

		this.allDay = allDay;
	}

	public void setAppRatingFlag(boolean appRatingFlag) {
		this.appRatingFlag = appRatingFlag;
	}

	public void setClientId(Integer clientId) {

		this.clientId = clientId;
	}

	public void setClientName(String clientName) {

		this.clientName = clientName;
	}

	public void setClientPhoto(String clientPhoto) {

		this.clientPhoto = clientPhoto;
	}

	public void setCreatedAt(Date createdAt) {

		this.createdAt = createdAt;
	}

	public void setDateFrom(Date dateFrom) {

		this.dateFrom = dateFrom;
	}

	public void setDateTo(Date dateTo) {

		this.dateTo = dateTo;
	}

	public void setFormula(String formula) {

		this.formula = formula;
	}

	public void setId(Integer id) {

		this.id = id;
	}

	public void setMedia(List<AppointmentMedia> media) {

		this.media = media;
	}

	public void setNoShow(Boolean noShow) {

		this.noShow = noShow;
	}

	public void setNotes(String notes) {

		this.notes = notes;
	}

	public void setPaid(Boolean paid) {

		this.paid = paid;
	}

	public void setPairedAppointmentId(Integer pairedAppointmentId) {
		this.pairedAppointmentId = pairedAppointmentId;
	}

	public void setPastAppts(List<Appointment> pastAppts) {

		this.pastAppts = pastAppts;
	}

	public void setRecurringLength(Integer recurringLength) {
		this.recurringLength = recurringLength;
	}

	public void setServiceSummary(String serviceSummary) {

		this.serviceSummary = serviceSummary;
	}

	public void setServices(List<Service> services) {

		this.services = services;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {

		@Override
		public Appointment createFromParcel(Parcel source) {

			return new Appointment(source);
		}

		@Override
		public Appointment[] newArray(int size) {

			return new Appointment[size];
		}
	};

	public Appointment() {

	}

	private Appointment(Parcel in) {

		// Reads mirror writeToParcel one for one. An Integer written from null arrives as 0 here,
		// so a missing id can't be told from id 0.
		this.id = in.readInt();
		this.clientId = in.readInt();
		this.pairedAppointmentId = in.readInt();
		this.clientName = in.readString();
		this.clientPhoto = in.readString();
		this.recurringLength = in.readInt();
		this.dateFrom = (Date) in.readSerializable();
		this.dateTo = (Date) in.readSerializable();
		// A null allDay was written as 0, so it reads back as false rather than null.
		this.allDay = in.readByte() != 0;
		this.notes = in.readString();
		this.formula = in.readString();
		this.createdAt = (Date) in.readSerializable();
		this.updatedAt = (Date) in.readSerializable();
		// readList fills an existing list, so each list is created before it is read.
		this.services = new ArrayList<>();
		in.readList(this.services, Service.class.getClassLoader());
		this.media = new ArrayList<>();
		in.readList(this.media, AppointmentMedia.class.getClassLoader());
		this.serviceSummary = in.readString();
		this.noShow = in.readByte() != 0;
		this.pastAppts = new ArrayList<>();
		// Nested appointments are rebuilt through this same constructor, once per level of
		// history.
		in.readList(this.pastAppts, Appointment.class.getClassLoader());
		this.paid = in.readByte() != 0;
		this.appRatingFlag = in.readByte() != 0;

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// writeInt takes a primitive, so null Integers are written as 0 and the reader can't
		// restore the null.
		dest.writeInt(id != null ? id : 0);
		dest.writeInt(clientId != null ? clientId : 0);
		dest.writeInt(pairedAppointmentId != null ? pairedAppointmentId : 0);
		dest.writeString(clientName);
		dest.writeString(clientPhoto);
		dest.writeInt(recurringLength != null ? recurringLength : 0);
		// writeSerializable accepts null, so missing dates come back as null.
		dest.writeSerializable(dateFrom);
		dest.writeSerializable(dateTo);
		dest.writeByte((byte) (allDay != null && allDay ? 1 : 0));
		dest.writeString(notes);
		dest.writeString(formula);
		dest.writeSerializable(createdAt);
		dest.writeSerializable(updatedAt);
		dest.writeList(services);
		dest.writeList(media);
		dest.writeString(serviceSummary);
		dest.writeByte((byte) (noShow != null && noShow ? 1 : 0));
		dest.writeList(pastAppts);
		dest.writeByte((byte) (paid != null && paid ? 1 : 0));
		dest.writeByte((byte) (appRatingFlag ? 1 : 0));
	}

	@Override
	public int compareTo(Appointment other) {

		// Orders by dateFrom, earliest first: 09:00 compared with 10:00 gives a negative result.
		// If either start date or the other appointment is null, the result is 0, so such
		// appointments count as equal to any other.
		if (dateFrom != null && other != null && other.getDateFrom() != null) {

			return this.dateFrom.compareTo(other.getDateFrom());
		}

		return 0;
	}

}
