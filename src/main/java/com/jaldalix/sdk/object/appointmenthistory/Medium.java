/*
 * Holds one media entry, an optional id and a URL string, read from JSON through the
 * @SerializedName keys and parceled as part of an Appointment's media list. writeToParcel and the
 * Parcel constructor share one fixed order: a marker byte for the id, the id itself when it is
 * present, then the URL.
 */
package com.jaldalix.sdk.object.appointmenthistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Medium implements Parcelable {
    @SerializedName("mediaId")
    public Long mMediaId;
    @SerializedName("mediaUrl")
    public String mMediaUrl;

    /**
     * @return The mediaId
     */
    public Long getMediaId() {
        return mMediaId;
    }

    /**
     * @param MediaId The mediaId
     */
    public void setMediaId(Long MediaId) {
        mMediaId = MediaId;
    }

    /**
     * @return The mediaUrl
     */
    public String getMediaUrl() {
        return mMediaUrl;
    }

    /**
     * @param MediaUrl The mediaUrl
     */
    public void setMediaUrl(String MediaUrl) {
        mMediaUrl = MediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.mMediaId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mMediaId);
        }
        dest.writeString(this.mMediaUrl);
    }

    public Medium(Parcel in) {
        // A 0 marker means no long follows, so the next read is the URL string.
        if (in.readByte() == 0) {
            this.mMediaId = null;
        } else {
            this.mMediaId = in.readLong();
        }
        this.mMediaUrl = in.readString();
    }

    /**
     * Used by Appointment's constructor to rebuild each element of the media list.
     */
    public static final Parcelable.Creator<Medium> CREATOR = new Parcelable.Creator<Medium>() {
        @Override
        public Medium createFromParcel(Parcel source) {
            return new Medium(source);
        }

        @Override
        public Medium[] newArray(int size) {
            return new Medium[size];
        }
    };
}
