/*
 * Carries a wallet pass URL and a flag saying whether the pass is installed, filled by Gson from
 * the keys walletPassUrl and isPassInstalled and passed between components as a Parcel. The URL is
 * written first and the flag second, and the private Parcel constructor reads them back in that
 * order.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreateWalletPass implements Parcelable {

    public static final Creator<CreateWalletPass> CREATOR = new Creator<CreateWalletPass>() {
        @Override
        public CreateWalletPass createFromParcel(Parcel source) {
            return new CreateWalletPass(source);
        }

        @Override
        public CreateWalletPass[] newArray(int size) {
            return new CreateWalletPass[size];
        }
    };

    @SerializedName("walletPassUrl")
    public String  mWalletPassUrl;
    @SerializedName("isPassInstalled")
    public boolean isPassInstalled;

    public String getmWalletPassUrl() {
        return mWalletPassUrl;
    }

    public boolean isPassInstalled() {
        return isPassInstalled;
    }

    public void setPassInstalled(boolean passInstalled) {
        isPassInstalled = passInstalled;
    }

    public void setmWalletPassUrl(String mWalletPassUrl) {
        this.mWalletPassUrl = mWalletPassUrl;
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
        dest.writeString(mWalletPassUrl);
        // The boolean is stored as one byte: true becomes 1 and false becomes 0.
        dest.writeByte(this.isPassInstalled ? (byte) 1 : (byte) 0);
    }

    private CreateWalletPass(Parcel in) {
        mWalletPassUrl = in.readString();
        // Any non-zero byte reads as true, so the value written above always round-trips.
        isPassInstalled = in.readByte() != 0;
    }


}
