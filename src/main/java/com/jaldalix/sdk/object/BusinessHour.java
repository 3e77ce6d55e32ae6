/*
 * Holds one day's opening period as three strings taken from the JSON keys day, start_time and
 * end_time; the times are kept as given, without parsing. writeToParcel writes the three strings
 * in a fixed order, and the public Parcel constructor reads them back in that same order.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BusinessHour implements Parcelable {

	@SerializedName("day")
	public String dayOfTheWeek;
	@SerializedName("start_time")
	public String startTime;
	@SerializedName("end_time")
	public String endTime;

	public String getDayOfTheWeek() {

		return dayOfTheWeek;
	}

	public String getEndTime() {

		return endTime;
	}

	public String getStartTime() {

		return startTime;
	}

	public void setDayOfTheWeek(String dayOfTheWeek) {

		this.dayOfTheWeek = dayOfTheWeek;
	}

	public void setEndTime(String endTime) {

		this.endTime = endTime;
	}

	public void setStartTime(String startTime) {

		this.startTime = startTime;
	}

	public static final Creator<BusinessHour> CREATOR = new Creator<BusinessHour>() {

		@Override
		public BusinessHour createFromParcel(Parcel source) {

			return new BusinessHour(source);
		}

		@Override
		public BusinessHour[] newArray(int size) {

			return new BusinessHour[size];
		}
	};

	/**
	 * Stores the three strings as given, with no parsing, null check or range check.
	 */
	public BusinessHour(String dayOfTheWeek, String startTime, String endTime) {

		this.dayOfTheWeek = dayOfTheWeek;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public BusinessHour(Parcel in) {

		this.dayOfTheWeek = in.readString();
		this.startTime = in.readString();
		this.endTime = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(dayOfTheWeek);
		dest.writeString(startTime);
		dest.writeString(endTime);
	}

}
