/*
 * Holds three nullable flags from JSON (commission, independent, owner) and moves them through a
 * Parcel as one byte each. writeToParcel and the Parcel constructor must handle the three bytes in
 * the same order.
 */
package com.jaldalix.sdk.object.createaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmployeeType implements Parcelable {
    /**
     * Declared as Boolean rather than boolean, so a missing JSON key stays null instead of
     * becoming false.
     */
    @SerializedName("commission")
    public Boolean mCommission;

    @SerializedName("independent")
    public Boolean mIndependent;

    @SerializedName("owner")
    public Boolean mOwner;

    public Boolean getCommission() {
        return mCommission;
    }

    public Boolean getIndependent() {
        return mIndependent;
    }

    public Boolean getOwner() {
        return mOwner;
    }

    public void setCommission(Boolean commission) {
        mCommission = commission;
    }

    public void setIndependent(Boolean independent) {
        mIndependent = independent;
    }

    public void setOwner(Boolean owner) {
        mOwner = owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Byte codes are 0 for null, 1 for true and 2 for false. For example, commission true,
        // independent null and owner false write the bytes 1, 0, 2.
        dest.writeByte(this.mCommission == null ? (byte) 0 : (this.mCommission ? (byte) 1 : (byte) 2));
        dest.writeByte(this.mIndependent == null ? (byte) 0 : (this.mIndependent ? (byte) 1 : (byte) 2));
        dest.writeByte(this.mOwner == null ? (byte) 0 : (this.mOwner ? (byte) 1 : (byte) 2));
    }

    public EmployeeType() {
    }

    /**
     * Reverses that mapping in the same order: 0 becomes null, 1 becomes true, and any other
     * value, including 2, becomes false.
     */
    public EmployeeType(Parcel in) {
        byte tmpMCommission = in.readByte();
        this.mCommission = tmpMCommission == 0 ? null : tmpMCommission == 1;
        byte tmpMIndependent = in.readByte();
        this.mIndependent = tmpMIndependent == 0 ? null : tmpMIndependent == 1;
        byte tmpMOwner = in.readByte();
        this.mOwner = tmpMOwner == 0 ? null : tmpMOwner == 1;
    }

    public static final Creator<EmployeeType> CREATOR = new Creator<EmployeeType>() {
        @Override
        public EmployeeType createFromParcel(Parcel source) {return new EmployeeType(source);}

        @Override
        public EmployeeType[] newArray(int size) {
            return new EmployeeType[size];
        }
    };
}
