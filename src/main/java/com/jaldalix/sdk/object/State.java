/*
 * Represents a region with a code and a display label taken from the JSON keys region_code and
 * region_label. It is parcelled as two strings, code first and label second, and the Parcel
 * constructor reads them back in that order.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class State
        implements Parcelable {
    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        public State createFromParcel(Parcel parcel) {
            return new State(parcel);
        }

        public State[] newArray(int size) {
            return new State[size];
        }
    };
    @SerializedName("region_code")
    public String regionCode;
    @SerializedName("region_label")
    public String regionLabel;

    public State() {
    }

    public State(Parcel parcel) {
        this.regionCode = parcel.readString();
        this.regionLabel = parcel.readString();
    }

    /**
     * Sets only the label and leaves regionCode null. Because toString returns the label, such an
     * entry displays the same as a fully loaded one.
     */
    public State(String regionLabel) {
        this.regionLabel = regionLabel;
    }

    public String getRegionCode() {
        return this.regionCode;
    }

    public String getRegionLabel() {
        return this.regionLabel;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionLabel(String regionLabel) {
        this.regionLabel = regionLabel;
    }

    /**
     * String conversion of a State yields its label, and returns null when no label has been set.
     */
    public String toString() {
        return this.regionLabel;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.regionCode);
        parcel.writeString(this.regionLabel);
    }
}
