/*
 * Models a service with ids, category, name, price, colour, description and three duration parts,
 * filled by Gson with the keys id, category and beautyProServicesId mapped onto differently named
 * fields. getTotalDuration adds the three duration parts. writeToParcel and the Parcel constructor
 * copy all twelve fields in one fixed order. Numeric fields are boxed types that get unboxed when
 * parcelled or summed, so they need values first.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Service
        implements Parcelable {
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        public Service createFromParcel(Parcel parcel) {
            return new Service(parcel);
        }

        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
    /**
     * The JSON key is plural while the field name is singular; the key in the annotation decides
     * what Gson fills.
     */
    @SerializedName("beautyProServicesId")
    public Integer beautyProServiceId;
    /**
     * The numeric category value from JSON lands here; categoryName is read from its own key.
     */
    @SerializedName("category")
    public Integer categoryId;
    public String categoryName;
    public String color;
    public String description;
    public Integer finishingDuration;
    public Integer initialDuration;
    public String name;
    /**
     * Kept as a Double; writeDouble and readDouble carry it across a Parcel as a 64-bit
     * floating-point value.
     */
    public Double price;
    public String priceType;
    public Integer processingDuration;
    @SerializedName("id")
    public Integer serviceId;

    public Service() {
    }

    /**
     * Reads in writeToParcel's order, with the price read by readDouble between the name and the
     * description. Any mismatch in type or position corrupts every field after it.
     */
    public Service(Parcel parcel) {
        this.serviceId = Integer.valueOf(parcel.readInt());
        this.categoryId = Integer.valueOf(parcel.readInt());
        this.categoryName = parcel.readString();
        this.name = parcel.readString();
        this.price = Double.valueOf(parcel.readDouble());
        this.description = parcel.readString();
        this.color = parcel.readString();
        this.initialDuration = Integer.valueOf(parcel.readInt());
        this.processingDuration = Integer.valueOf(parcel.readInt());
        this.finishingDuration = Integer.valueOf(parcel.readInt());
        this.beautyProServiceId = Integer.valueOf(parcel.readInt());
        this.priceType = parcel.readString();
    }

    public Integer getBeautyProServiceId() {
        return this.beautyProServiceId;
    }

    public Integer getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getColor() {
        return this.color;
    }

    public String getDescription() {
        return this.description;
    }

    public Integer getFinishingDuration() {
        return this.finishingDuration;
    }

    public Integer getInitialDuration() {
        return this.initialDuration;
    }

    public String getName() {
        return this.name;
    }

    public Double getPrice() {
        return this.price;
    }

    public String getPriceType() {
        return this.priceType;
    }

    public Integer getProcessingDuration() {
        return this.processingDuration;
    }

    public Integer getServiceId() {
        return this.serviceId;
    }

    /**
     * Unboxes and adds the three parts, so initial 15, processing 30 and finishing 10 give 45. A
     * null part throws NullPointerException, and the int sum is boxed back to Integer on return.
     */
    public Integer getTotalDuration() {
        return this.initialDuration.intValue() + this.processingDuration.intValue() + this.finishingDuration.intValue();
    }

    public void setBeautyProServiceId(Integer beautyProServiceId) {
        this.beautyProServiceId = beautyProServiceId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinishingDuration(Integer finishingDuration) {
        this.finishingDuration = finishingDuration;
    }

    public void setInitialDuration(Integer initialDuration) {
        this.initialDuration = initialDuration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public void setProcessingDuration(Integer processingDuration) {
        this.processingDuration = processingDuration;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each writeInt and writeDouble unboxes its field, so all seven numeric fields must be
     * non-null or a NullPointerException is thrown. The five strings may be null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.serviceId);
        parcel.writeInt(this.categoryId);
        parcel.writeString(this.categoryName);
        parcel.writeString(this.name);
        parcel.writeDouble(this.price);
        parcel.writeString(this.description);
        parcel.writeString(this.color);
        parcel.writeInt(this.initialDuration);
        parcel.writeInt(this.processingDuration);
        parcel.writeInt(this.finishingDuration);
        parcel.writeInt(this.beautyProServiceId);
        parcel.writeString(this.priceType);
    }

}
