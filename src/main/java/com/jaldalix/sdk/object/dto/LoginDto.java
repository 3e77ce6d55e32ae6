/*
 * Carries a user's name, phone and email, a first-login flag, three marketing opt-in choices and
 * business name, address and phone, and lets Android pass them between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in one shared order, starting with
 * the firstLogin byte, so a change on one side must be mirrored on the other.
 */
package com.jaldalix.sdk.object.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginDto implements Parcelable {

    public String stFirstName;
    public String stLastName;
    public String stPhone;
    public String stEmail;

    public boolean firstLogin;

    public Boolean marketingEmailsOptin;
    public Boolean marketingSmsOptin;
    public Boolean marketingPushOptin;

    public String businessName;
    public String businessAddress1;

    public String businessAddress2;
    public String businessCity;
    public String businessState;
    public String businessZip;
    public String businessPhone;
    public String message;

    public LoginDto(Parcel in) {
        // Each boolean travels as a single byte, and any nonzero byte reads back as true.
        firstLogin = in.readByte() != 0;
        stFirstName = in.readString();
        stLastName = in.readString();
        stPhone = in.readString();
        stEmail = in.readString();
        // The byte form has no room for null: writeToParcel writes 0 for both null and false, so a
        // null opt-in comes back from a round trip as false, never as null.
        marketingEmailsOptin = in.readByte() != 0;
        marketingSmsOptin = in.readByte() != 0;
        marketingPushOptin = in.readByte() != 0;
        businessName = in.readString();
        businessAddress1 = in.readString();
        businessAddress2 = in.readString();
        businessCity = in.readString();
        businessState = in.readString();
        businessZip = in.readString();
        businessPhone = in.readString();
    }

    /**
     * Leaves every object field null and firstLogin false, for callers that fill the public fields
     * themselves.
     */
    public LoginDto() {

    }

    public static final Parcelable.Creator<LoginDto> CREATOR = new Parcelable.Creator<LoginDto>() {
        public LoginDto createFromParcel(Parcel in) {
            return new LoginDto(in);
        }

        public LoginDto[] newArray(int size) {
            return new LoginDto[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (firstLogin ? 1 : 0));
        dest.writeString(stFirstName);
        dest.writeString(stLastName);
        dest.writeString(stPhone);
        dest.writeString(stEmail);
        // Boolean.TRUE.equals avoids unboxing, which would throw NullPointerException on a null
        // opt-in; only TRUE writes 1, so null and false both write 0.
        dest.writeByte((byte) (Boolean.TRUE.equals(marketingEmailsOptin) ? 1 : 0));
        dest.writeByte((byte) (Boolean.TRUE.equals(marketingSmsOptin) ? 1 : 0));
        dest.writeByte((byte) (Boolean.TRUE.equals(marketingPushOptin) ? 1 : 0));
        dest.writeString(businessName);
        dest.writeString(businessAddress1);
        dest.writeString(businessAddress2);
        dest.writeString(businessCity);
        dest.writeString(businessState);
        dest.writeString(businessZip);
        dest.writeString(businessPhone);
    }
}
