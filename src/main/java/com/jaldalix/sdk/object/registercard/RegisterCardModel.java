/*
 * Holds registration details as public fields: business and professional licence data, comdiv and
 * dsc, email, name, mobile phone, password and a nested MailingAddress, each mapped by Gson to the
 * JSON key in its @SerializedName. The object can also be passed between Android components as a
 * Parcelable: writeToParcel writes the string fields in a fixed order and the Parcel constructor,
 * used by CREATOR, reads them back in that same order. The getters and setters read and assign the
 * fields directly without validation, so any of them may be null.
 */
package com.jaldalix.sdk.object.registercard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegisterCardModel implements Parcelable {
    @SerializedName("businessLicenseNum")
    public String mBusinessLicenseNum;
    @SerializedName("comdiv")
    public String mComdiv;
    @SerializedName("dsc")
    public String mDsc;
    @SerializedName("email")
    public String mEmail;
    @SerializedName("firstName")
    public String mFirstName;
    @SerializedName("lastName")
    public String mLastName;
    @SerializedName("mobilePhone")
    public String mMobilePhone;
    @SerializedName("password")
    public String mPassword;
    /**
     * Kept as a plain string; no date format is parsed or checked in this class.
     */
    @SerializedName("professionalLicenseExpiration")
    public String mProfessionalLicenseExpiration;
    @SerializedName("professionalLicenseNum")
    public String mProfessionalLicenseNum;
    @SerializedName("professionalLicenseState")
    public String mProfessionalLicenseState;
    /**
     * A nested object rather than a string, so Gson writes it as a JSON object under the
     * mailingAddress key.
     */
    @SerializedName("mailingAddress")
    public MailingAddress mMailingAddress;

    public RegisterCardModel() {
    }

    /**
     * Values in a Parcel are positional, so a mismatch with writeToParcel fills the wrong fields
     * without any error: if the read of mDsc were removed, the value written for mDsc would land
     * in mEmail and every later field would shift by one.
     */
    public RegisterCardModel(Parcel in) {
        mBusinessLicenseNum = in.readString();
        mComdiv = in.readString();
        mDsc = in.readString();
        mEmail = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mMobilePhone = in.readString();
        mPassword = in.readString();
        mProfessionalLicenseExpiration = in.readString();
        mProfessionalLicenseNum = in.readString();
        mProfessionalLicenseState = in.readString();
    }

    /**
     * Android locates this public static field by the name CREATOR; createFromParcel delegates to
     * the Parcel constructor and newArray allocates an array of the given size holding nulls.
     */
    public static final Creator<RegisterCardModel> CREATOR = new Creator<RegisterCardModel>() {
        @Override
        public RegisterCardModel createFromParcel(Parcel in) {
            return new RegisterCardModel(in);
        }

        @Override
        public RegisterCardModel[] newArray(int size) {
            return new RegisterCardModel[size];
        }
    };

    public String getBusinessLicenseNum() {
        return mBusinessLicenseNum;
    }

    public String getComdiv() {
        return mComdiv;
    }

    public String getDsc() {
        return mDsc;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public MailingAddress getMailingAddress() {
        return mMailingAddress;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getProfessionalLicenseExpiration() {
        return mProfessionalLicenseExpiration;
    }

    public String getProfessionalLicenseNum() {
        return mProfessionalLicenseNum;
    }

    public String getProfessionalLicenseState() {
        return mProfessionalLicenseState;
    }

    public void setBusinessLicenseNum(String businessLicenseNum) {
        mBusinessLicenseNum = businessLicenseNum;
    }

    public void setComdiv(String comdiv) {
        mComdiv = comdiv;
    }

    public void setDsc(String dsc) {
        mDsc = dsc;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setMailingAddress(MailingAddress mailingAddress) {
        mMailingAddress = mailingAddress;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setProfessionalLicenseExpiration(String professionalLicenseExpiration) {
        mProfessionalLicenseExpiration = professionalLicenseExpiration;
    }

    public void setProfessionalLicenseNum(String professionalLicenseNum) {
        mProfessionalLicenseNum = professionalLicenseNum;
    }

    public void setProfessionalLicenseState(String professionalLicenseState) {
        mProfessionalLicenseState = professionalLicenseState;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; writeString accepts null, so unset fields are written as
     * null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBusinessLicenseNum);
        dest.writeString(mComdiv);
        dest.writeString(mDsc);
        dest.writeString(mEmail);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mMobilePhone);
        dest.writeString(mPassword);
        dest.writeString(mProfessionalLicenseExpiration);
        dest.writeString(mProfessionalLicenseNum);
        dest.writeString(mProfessionalLicenseState);
    }
}
