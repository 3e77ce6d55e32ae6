/*
 * Holds a service category with an id, name, colour and sort order, filled by Gson with the JSON
 * key id mapped to serviceCategoryId. It can be parcelled for passing between components.
 * writeToParcel and the Parcel constructor both use the order id, name, colour, sortOrder, and
 * must stay matched.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceCategory
        implements Parcelable {
    public static final Parcelable.Creator<ServiceCategory> CREATOR = new Parcelable.Creator<ServiceCategory>() {
        public ServiceCategory createFromParcel(Parcel parcel) {
            return new ServiceCategory(parcel);
        }

        public ServiceCategory[] newArray(int size) {
            return new ServiceCategory[size];
        }
    };
    public String color;
    public String name;
    @SerializedName("id")
    public Integer serviceCategoryId;
    /**
     * Stored as supplied; nothing in this class sorts by it or checks its range.
     */
    public Integer sortOrder;

    public ServiceCategory() {
    }

    /**
     * Reads the two ints and two strings in the same positions writeToParcel wrote them; both ints
     * come back as non-null Integers.
     */
    public ServiceCategory(Parcel parcel) {
        this.serviceCategoryId = Integer.valueOf(parcel.readInt());
        this.name = parcel.readString();
        this.color = parcel.readString();
        this.sortOrder = Integer.valueOf(parcel.readInt());
    }

    public String getColor() {
        return this.color;
    }

    public String getName() {
        return this.name;
    }

    public Integer getServiceCategoryId() {
        return this.serviceCategoryId;
    }

    public Integer getSortOrder() {
        return this.sortOrder;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceCategoryId(Integer serviceCategoryId) {
        this.serviceCategoryId = serviceCategoryId;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeInt unboxes serviceCategoryId and sortOrder, so both must be set before parcelling. The
     * name and colour may be null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.serviceCategoryId);
        parcel.writeString(this.name);
        parcel.writeString(this.color);
        parcel.writeInt(this.sortOrder);
    }

}
