/*
 * Holds two flag-and-URL pairs that Gson fills from JSON keys for a dashboard image and a settings
 * menu, and passes them between components as a Parcel. Each flag travels as one byte. The Parcel
 * constructor reads the dashboard flag, the dashboard URL, the setting flag and the setting URL,
 * in the same order writeToParcel writes them.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Pravana implements Parcelable {

    public static final Creator<Pravana> CREATOR = new Creator<Pravana>() {
        @Override
        public Pravana createFromParcel(Parcel source) {
            return new Pravana(source);
        }

        @Override
        public Pravana[] newArray(int size) {
            return new Pravana[size];
        }
    };

    @SerializedName("pravanaDashboardImgEnable")
    public boolean mPravanaDashBoardEnabled;
    @SerializedName("pravanaDashboardRedirectUrl")
    public String  mPravanaDashboardUrl;
    @SerializedName("pravanaSettingMenuEnable")
    public boolean mPravanaSettingEnabled;
    @SerializedName("pravanaSettingRedirectUrl")
    public String  mPravanaSettingdUrl;

    /**
     * Each read must match the write at the same position; reading a string where a byte was
     * written would shift every later value.
     */
    public Pravana(Parcel in) {
        // Any non-zero byte becomes true.
        mPravanaDashBoardEnabled = in.readByte() != 0;
        mPravanaDashboardUrl = in.readString();
        mPravanaSettingEnabled = in.readByte() != 0;
        mPravanaSettingdUrl = in.readString();
    }

    public String getmPravanaDashboardUrl() {
        return mPravanaDashboardUrl;
    }

    public String getmPravanaSettingdUrl() {
        return mPravanaSettingdUrl;
    }

    public boolean ismPravanaDashBoardEnabled() {
        return mPravanaDashBoardEnabled;
    }

    public boolean ismPravanaSettingEnabled() {
        return mPravanaSettingEnabled;
    }

    // ----------------------------------------------------------------
    // Parcelable
    // ----------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // true is written as 1 and false as 0, one byte per flag.
        dest.writeByte(this.mPravanaDashBoardEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPravanaDashboardUrl);
        dest.writeByte(this.mPravanaSettingEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPravanaSettingdUrl);
    }
}
