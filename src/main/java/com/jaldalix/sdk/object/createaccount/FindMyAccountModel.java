/*
 * Wraps an account lookup response from JSON: a status string, a message string and the nested
 * CustomerCRMData. writeToParcel and the Parcel constructor move these three fields through a
 * Parcel in one fixed order, with the customer data in the middle.
 */
package com.jaldalix.sdk.object.createaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindMyAccountModel implements Parcelable {

    @SerializedName("accountStatus")
    public String mAccountStatus;

    @SerializedName("customerCRMData")
    public CustomerCRMData mCustomerCRMData;

    @SerializedName("message")
    public String mMessage;

    public String getAccountStatus() {
        return mAccountStatus;
    }

    public CustomerCRMData getCustomerCRMData() {
        return mCustomerCRMData;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setAccountStatus(String accountStatus) {
        mAccountStatus = accountStatus;
    }

    public void setCustomerCRMData(CustomerCRMData customerCRMData) {
        mCustomerCRMData = customerCRMData;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAccountStatus);
        // writeParcelable stores the class name ahead of the data, so a null mCustomerCRMData is
        // allowed. readParcelable, given CustomerCRMData's class loader, reads it back as null.
        dest.writeParcelable(this.mCustomerCRMData, flags);
        dest.writeString(this.mMessage);
    }

    /**
     * No-argument constructor that builds an empty instance, which callers can then fill through
     * the setters.
     */
    public FindMyAccountModel() {
    }

    public FindMyAccountModel(Parcel in) {
        this.mAccountStatus = in.readString();
        this.mCustomerCRMData = in.readParcelable(CustomerCRMData.class.getClassLoader());
        this.mMessage = in.readString();
    }

    public static final Creator<FindMyAccountModel> CREATOR = new Creator<FindMyAccountModel>() {
        @Override
        public FindMyAccountModel createFromParcel(Parcel source) {return new FindMyAccountModel(source);}

        @Override
        public FindMyAccountModel[] newArray(int size) {
            return new FindMyAccountModel[size];
        }
    };
}
