/*
 * Holds one service attached to an appointment: several optional numeric values (ids, category,
 * durations and price) plus colour, description and name strings, mapped from JSON by the
 * @SerializedName keys. It is Parcelable so it can travel inside an Appointment's services list,
 * which Appointment rebuilds through this class's CREATOR. Every boxed Long follows the same
 * pattern, a marker byte followed by the long only when the value is non-null. The write side and
 * the read side must walk the fields in the same order.
 */
package com.jaldalix.sdk.object.appointmenthistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Service implements Parcelable {
    @SerializedName("beautyProServicesId")
    public Long mBeautyProServicesId;
    @SerializedName("category")
    public Long mCategory;
    @SerializedName("color")
    public String mColor;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("finishingDuration")
    public Long mFinishingDuration;
    @SerializedName("id")
    public Long mId;
    @SerializedName("initialDuration")
    public Long mInitialDuration;
    @SerializedName("name")
    public String mName;
    @SerializedName("price")
    public Long mPrice;
    @SerializedName("processingDuration")
    public Long mProcessingDuration;

    /**
     * @return The beautyProServicesId
     */
    public Long getBeautyProServicesId() {
        return mBeautyProServicesId;
    }

    /**
     * @param BeautyProServicesId The beautyProServicesId
     */
    public void setBeautyProServicesId(Long BeautyProServicesId) {
        mBeautyProServicesId = BeautyProServicesId;
    }

    /**
     * @return The category
     */
    public Long getCategory() {
        return mCategory;
    }

    /**
     * @param Category The category
     */
    public void setCategory(Long Category) {
        mCategory = Category;
    }

    /**
     * @return The color
     */
    public String getColor() {
        return mColor;
    }

    /**
     * @param Color The color
     */
    public void setColor(String Color) {
        mColor = Color;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param Description The description
     */
    public void setDescription(String Description) {
        mDescription = Description;
    }

    /**
     * @return The finishingDuration
     */
    public Long getFinishingDuration() {
        return mFinishingDuration;
    }

    /**
     * @param FinishingDuration The finishingDuration
     */
    public void setFinishingDuration(Long FinishingDuration) {
        mFinishingDuration = FinishingDuration;
    }

    /**
     * @return The id
     */
    public Long getId() {
        return mId;
    }

    /**
     * @param Id The id
     */
    public void setId(Long Id) {
        mId = Id;
    }

    /**
     * @return The initialDuration
     */
    public Long getInitialDuration() {
        return mInitialDuration;
    }

    /**
     * @param InitialDuration The initialDuration
     */
    public void setInitialDuration(Long InitialDuration) {
        mInitialDuration = InitialDuration;
    }

    /**
     * @return The name
     */
    public String getName() {
        return mName;
    }

    /**
     * @param Name The name
     */
    public void setName(String Name) {
        mName = Name;
    }

    /**
     * @return The price
     */
    public Long getPrice() {
        return mPrice;
    }

    /**
     * @param Price The price
     */
    public void setPrice(Long Price) {
        mPrice = Price;
    }

    /**
     * @return The processingDuration
     */
    public Long getProcessingDuration() {
        return mProcessingDuration;
    }

    /**
     * @param ProcessingDuration The processingDuration
     */
    public void setProcessingDuration(Long ProcessingDuration) {
        mProcessingDuration = ProcessingDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A marker of 0 on its own stands for null, and a marker of 1 announces the long that
        // follows.
        if (this.mBeautyProServicesId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mBeautyProServicesId);
        }
        if (this.mCategory == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mCategory);
        }
        // Strings need no marker byte because a Parcel string can record null by itself.
        dest.writeString(this.mColor);
        dest.writeString(this.mDescription);
        if (this.mFinishingDuration == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mFinishingDuration);
        }
        if (this.mId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mId);
        }
        if (this.mInitialDuration == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mInitialDuration);
        }
        dest.writeString(this.mName);
        if (this.mPrice == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mPrice);
        }
        if (this.mProcessingDuration == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.mProcessingDuration);
        }
    }

    /**
     * Reads the values back in the write order, and each marker byte decides whether a long is
     * consumed. A marker read out of step would take part of a long as the next marker and shift
     * every later field onto the wrong bytes.
     */
    public Service(Parcel in) {
        if (in.readByte() == 0) {
            this.mBeautyProServicesId = null;
        } else {
            this.mBeautyProServicesId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.mCategory = null;
        } else {
            this.mCategory = in.readLong();
        }
        this.mColor = in.readString();
        this.mDescription = in.readString();
        if (in.readByte() == 0) {
            this.mFinishingDuration = null;
        } else {
            this.mFinishingDuration = in.readLong();
        }
        if (in.readByte() == 0) {
            this.mId = null;
        } else {
            this.mId = in.readLong();
        }
        if (in.readByte() == 0) {
            this.mInitialDuration = null;
        } else {
            this.mInitialDuration = in.readLong();
        }
        this.mName = in.readString();
        // Price marker: 0 leaves mPrice null without reading further, and any other value reads
        // the long.
        if (in.readByte() == 0) {
            this.mPrice = null;
        } else {
            this.mPrice = in.readLong();
        }
        if (in.readByte() == 0) {
            this.mProcessingDuration = null;
        } else {
            this.mProcessingDuration = in.readLong();
        }
    }

    /**
     * Framework hook used by Appointment's constructor to rebuild each element of the services
     * list.
     */
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel source) {
            return new Service(source);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
