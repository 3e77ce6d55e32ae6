/*
 * Holds one shipping address as ten string fields that Gson fills from, or writes to, the JSON
 * keys named in the @SerializedName annotations, and that Android can pass between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must change
 * together. The getters and setters read and replace the public fields directly with no checks, so
 * any field may be null.
 */
package com.jaldalix.sdk.object.createaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShippingAddress implements Parcelable {

    @SerializedName("address1")
    public String mAddress1;
    @SerializedName("address2")
    public String mAddress2;
    @SerializedName("city")
    public String mCity;
    @SerializedName("comdiv")
    public String mComdiv;
    @SerializedName("country")
    public String mCountry;
    @SerializedName("dscNumber")
    public String mDscNumber;
    @SerializedName("firstName")
    public String mFirstName;
    @SerializedName("lastName")
    public String mLastName;
    @SerializedName("state")
    public String mState;
    @SerializedName("zip")
    public String mZip;

    public ShippingAddress() {
    }

    /**
     * Parcel strings carry no names, only positions, so this must read in exactly the order
     * writeToParcel writes; if mComdiv were read before mCity, the city value would land in
     * mComdiv and the reverse. A null written by writeString reads back as null.
     */
    public ShippingAddress(Parcel in) {
        mAddress1 = in.readString();
        mAddress2 = in.readString();
        mCity = in.readString();
        mComdiv = in.readString();
        mCountry = in.readString();
        mDscNumber = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mState = in.readString();
        mZip = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances;
     * createFromParcel hands the parcel to the Parcel constructor, and newArray returns an array
     * of the requested size filled with nulls.
     */
    public static final Creator<ShippingAddress> CREATOR = new Creator<ShippingAddress>() {
        @Override
        public ShippingAddress createFromParcel(Parcel in) {
            return new ShippingAddress(in);
        }

        @Override
        public ShippingAddress[] newArray(int size) {
            return new ShippingAddress[size];
        }
    };

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getCity() {
        return mCity;
    }

    public String getComdiv() {
        return mComdiv;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getDscNumber() {
        return mDscNumber;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getState() {
        return mState;
    }

    public String getZip() {
        return mZip;
    }

    public void setAddress1(String address1) {
        mAddress1 = address1;
    }

    public void setAddress2(String address2) {
        mAddress2 = address2;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setComdiv(String comdiv) {
        mComdiv = comdiv;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setDscNumber(String dscNumber) {
        mDscNumber = dscNumber;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    /**
     * Returns 0 because the object holds only strings and so carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; every field goes through writeString, which also accepts
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress1);
        dest.writeString(mAddress2);
        dest.writeString(mCity);
        dest.writeString(mComdiv);
        dest.writeString(mCountry);
        dest.writeString(mDscNumber);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mState);
        dest.writeString(mZip);
    }
}
