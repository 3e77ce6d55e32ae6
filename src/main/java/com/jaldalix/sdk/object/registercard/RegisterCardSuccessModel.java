/*
 * Holds a registration response's account status, card number, numeric code, customer id and
 * message, with Gson mapping each field from the JSON key in its @SerializedName. It is also a
 * Parcelable: writeToParcel and the Parcel constructor handle the fields in the same order, and
 * the nullable code is carried behind a one-byte presence flag so that null survives the round
 * trip.
 */
package com.jaldalix.sdk.object.registercard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegisterCardSuccessModel implements Parcelable {
    @SerializedName("accountStatus")
    public String mAccountStatus;
    @SerializedName("cardNumber")
    public String mCardNumber;
    /**
     * A boxed Long, so a code missing from the JSON, or sent as null, stays null instead of
     * becoming 0.
     */
    @SerializedName("code")
    public Long mCode;
    /**
     * This key uses an underscore where the other keys are camelCase; changing it to match them
     * would change which JSON property fills the field.
     */
    @SerializedName("customer_id")
    public String mCustomerId;
    @SerializedName("message")
    public String mMessage;

    public RegisterCardSuccessModel() {
    }

    public RegisterCardSuccessModel(Parcel in) {
        mAccountStatus = in.readString();
        mCardNumber = in.readString();
        // The leading byte says whether a long follows: 0 means the code was null and nothing more
        // is read for it, and any other value means the next value in the parcel is the code.
        if (in.readByte() == 0) {
            mCode = null;
        } else {
            mCode = in.readLong();
        }
        mCustomerId = in.readString();
        mMessage = in.readString();
    }

    public static final Creator<RegisterCardSuccessModel> CREATOR = new Creator<RegisterCardSuccessModel>() {
        @Override
        public RegisterCardSuccessModel createFromParcel(Parcel in) {
            return new RegisterCardSuccessModel(in);
        }

        @Override
        public RegisterCardSuccessModel[] newArray(int size) {
            return new RegisterCardSuccessModel[size];
        }
    };

    public String getAccountStatus() {
        return mAccountStatus;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public Long getCode() {
        return mCode;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setAccountStatus(String accountStatus) {
        mAccountStatus = accountStatus;
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    public void setCode(Long code) {
        mCode = code;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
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
        dest.writeString(mAccountStatus);
        dest.writeString(mCardNumber);
        // writeLong cannot take null, hence the flag. Example: mCode null writes only byte 0;
        // mCode 42 writes byte 1 and then the long 42, and the constructor reads the same two
        // steps back.
        if (mCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mCode);
        }
        dest.writeString(mCustomerId);
        dest.writeString(mMessage);
    }
}
