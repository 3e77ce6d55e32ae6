package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One gallery item. Gson maps the snake_case API keys onto these fields.
 */
public class StylistMedia implements Parcelable {

    @SerializedName("beauty_pro_media_id")
    public Integer id;

    @SerializedName("media_relative_url")
    public String mediaRelativeUrl;

    @SerializedName("filetype")
    public String fileType;

    //region default constructor
    public StylistMedia() {
    }
    //endregion

    //region getters
    public Integer getId() {
        return id;
    }

    public String getFileType() {
        return fileType;
    }

    public String getMediaRelativeUrl() {
        return mediaRelativeUrl;
    }
    //endregion

    //region setters
    public void setId(Integer id) {
        this.id = id;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setMediaRelativeUrl(String mediaRelativeUrl) {
        this.mediaRelativeUrl = mediaRelativeUrl;
    }
//endregion

    //region Parcelable Implementation
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //Every field is written, including a null id, so the reader always finds the same layout
        dest.writeValue(this.id);
        dest.writeString(this.mediaRelativeUrl);
        dest.writeString(this.fileType);
    }

    /**
     * Reads id, URL and file type in the same order writeToParcel writes them. The id comes back
     * null if it was written as null.
     */
    public StylistMedia(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mediaRelativeUrl = in.readString();
        this.fileType = in.readString();
    }

    /**
     * Android looks this field up by name, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<StylistMedia> CREATOR = new Parcelable.Creator<StylistMedia>() {
        @Override
        public StylistMedia createFromParcel(Parcel source) {
            return new StylistMedia(source);
        }

        @Override
        public StylistMedia[] newArray(int size) {
            return new StylistMedia[size];
        }
    };
    //endregion
}
