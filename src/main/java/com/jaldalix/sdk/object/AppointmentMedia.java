/*
 * Holds one media item of an appointment, read from JSON and passed as a Parcelable; Appointment
 * parcels lists of these. Unlike Appointment, the Integer ids go through writeValue and readValue,
 * so a null id survives the round trip. The Parcel constructor must read fields in the order
 * writeToParcel writes them.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppointmentMedia implements Parcelable, Serializable {

	public Integer mediaId;
	public Integer appointmentId;
	public String mediaUrl;

	public Integer getAppointmentId() {

		return appointmentId;
	}

	public Integer getMediaId() {

		return mediaId;
	}

	public String getMediaUrl() {

		return mediaUrl;
	}

	public void setAppointmentId(Integer appointmentId) {

		this.appointmentId = appointmentId;
	}

	public void setMediaId(Integer mediaId) {

		this.mediaId = mediaId;
	}

	public void setMediaUrl(String mediaUrl) {

		this.mediaUrl = mediaUrl;
	}

	public static final Parcelable.Creator<AppointmentMedia> CREATOR = new Parcelable.Creator<AppointmentMedia>() {

		@Override
		public AppointmentMedia createFromParcel(Parcel source) {

			return new AppointmentMedia(source);
		}

		@Override
		public AppointmentMedia[] newArray(int size) {

			return new AppointmentMedia[size];
		}
	};

	public AppointmentMedia() {

	}

	private AppointmentMedia(Parcel in) {

		// readValue returns the boxed Integer that was written, or null if null was written.
		this.mediaId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.appointmentId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mediaUrl = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeValue(mediaId);
		dest.writeValue(appointmentId);
		dest.writeString(mediaUrl);
	}

}
