/*
 * Holds five strings, comdiv, country code, dsc, state and zip code, which Gson maps to the JSON
 * keys in their @SerializedName annotations, and lets Android pass them between components as a
 * Parcelable. writeToParcel writes the five fields in a fixed order and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.jaldalix.sdk.object.registercard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegisterDataServiceModel implements Parcelable {
    @SerializedName("comdiv")
    public String mComdiv;
    @SerializedName("countryCode")
    public String mCountryCode;
    @SerializedName("dsc")
    public String mDsc;
    @SerializedName("state")
    public String mState;
    @SerializedName("zipCode")
    public String mZipCode;

    public RegisterDataServiceModel() {
    }

    /**
     * Reads are positional and must follow writeToParcel exactly; if mState were read before mDsc,
     * the dsc value would end up in mState and the state value in mDsc.
     */
    public RegisterDataServiceModel(Parcel in) {
        mComdiv = in.readString();
        mCountryCode = in.readString();
        mDsc = in.readString();
        mState = in.readString();
        mZipCode = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR; createFromParcel calls the
     * Parcel constructor and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<RegisterDataServiceModel> CREATOR = new Creator<RegisterDataServiceModel>() {
        @Override
        public RegisterDataServiceModel createFromParcel(Parcel in) {
            return new RegisterDataServiceModel(in);
        }

        @Override
        public RegisterDataServiceModel[] newArray(int size) {
            return new RegisterDataServiceModel[size];
        }
    };

    public String getComdiv() {
        return mComdiv;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getDsc() {
        return mDsc;
    }

    public String getState() {
        return mState;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setComdiv(String comdiv) {
        mComdiv = comdiv;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setDsc(String dsc) {
        mDsc = dsc;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    /**
     * Returns 0 because the object contains only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mComdiv);
        dest.writeString(mCountryCode);
        dest.writeString(mDsc);
        dest.writeString(mState);
        dest.writeString(mZipCode);
    }
}
