package com.jaldalix.sdk.object.registercard;

import com.google.gson.annotations.SerializedName;

/**
 * Mailing address of a card registration. Gson uses the SerializedName values as JSON keys, the
 * same keys SessionService.registerCard sends under "mailingAddress". state holds a region code
 * such as "IL".
 */
public class MailingAddress {
    @SerializedName("address1")
    public String mAddress1;
    @SerializedName("address2")
    public String mAddress2;
    @SerializedName("city")
    public String mCity;
    @SerializedName("state")
    public String mState;
    @SerializedName("zipCode")
    public String mZipCode;

    public MailingAddress() {
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getZipCode() {
        return mZipCode;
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

    public void setState(String state) {
        mState = state;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }
}
