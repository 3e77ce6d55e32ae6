/*
 * Describes one media item attached to a client. Gson fills it from snake_case JSON keys via
 * @SerializedName, and it can be passed as a Parcel or serialized as a whole object. writeToParcel
 * and the Parcel constructor handle the six fields in the same order, so adding a field means
 * changing both together.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ClientMedia implements Parcelable, Serializable {
    /**
     * Rebuilds instances for Android from a Parcel through the public Parcel constructor.
     */
    public static final Creator<ClientMedia> CREATOR = new Creator<ClientMedia>() {
        @Override
        public ClientMedia createFromParcel(Parcel source) {
            return new ClientMedia(source);
        }

        @Override
        public ClientMedia[] newArray(int size) {
            return new ClientMedia[size];
        }
    };
    @SerializedName("client_media_id")
    public Integer id;
    @SerializedName("client_id")
    public Integer clientId;
    @SerializedName("filetype")
    public String  fileType;
    @SerializedName("media_relative_url")
    public String  mediaRelativeUrl;
    @SerializedName("created_at")
    public Date    createdAt;
    @SerializedName("updated_at")
    public Date    updatedAt;

    public Integer getClientId() {
        return clientId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getFileType() {
        return fileType;
    }

    public Integer getId() {
        return id;
    }

    public String getMediaRelativeUrl() {
        return mediaRelativeUrl;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMediaRelativeUrl(String mediaRelativeUrl) {
        this.mediaRelativeUrl = mediaRelativeUrl;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    // ----------------------------------------------------------------
    // Parcelable
    // ----------------------------------------------------------------

    public ClientMedia() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ids use writeValue, so null Integer ids survive the round trip instead of being
        // unboxed.
        dest.writeValue(id);
        dest.writeValue(clientId);
        dest.writeString(fileType);
        dest.writeString(mediaRelativeUrl);
        // The two dates go through Java serialization, and a null date reads back as null.
        dest.writeSerializable(createdAt);
        dest.writeSerializable(updatedAt);
    }

    /**
     * Reads the same six values in the same order writeToParcel wrote them; swapping any two reads
     * would put values in the wrong fields.
     */
    public ClientMedia(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        clientId = (Integer) in.readValue(Integer.class.getClassLoader());
        fileType = in.readString();
        mediaRelativeUrl = in.readString();
        createdAt = (Date) in.readSerializable();
        updatedAt = (Date) in.readSerializable();
    }
}
