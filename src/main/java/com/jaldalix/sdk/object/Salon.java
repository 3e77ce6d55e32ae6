/*
 * Describes a salon (its id, name, address, phone and a role value) as a model Gson fills by field
 * name and that can also travel in a Parcel. The JSON key salonRole lands in the stylistRole
 * field, and every other field uses its own name as the key. writeToParcel and the Parcel
 * constructor share one fixed order: id, name, address1, address2, phone, zip, state, city, role.
 * The two must change together, since reading out of step shifts every later field.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Salon
        implements Parcelable {
    public static final Parcelable.Creator<Salon> CREATOR = new Parcelable.Creator<Salon>() {
        public Salon createFromParcel(Parcel parcel) {
            return new Salon(parcel);
        }

        public Salon[] newArray(int size) {
            return new Salon[size];
        }
    };
    public String address1;
    public String address2;
    public String city;
    public String name;
    public String phone;
    public Integer salonId;
    /**
     * The JSON key and the Java name differ, and the getter and setter follow the Java name
     * stylistRole.
     */
    @SerializedName("salonRole")
    public Integer stylistRole;
    public String state;
    public String zip;

    /**
     * Leaves every field null, for Gson or for callers that fill the fields through setters.
     */
    public Salon() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The two ints are boxed back with
     * Integer.valueOf, so the result always has a non-null id and role even where the strings are
     * null.
     */
    public Salon(Parcel parcel) {
        this.salonId = Integer.valueOf(parcel.readInt());
        this.name = parcel.readString();
        this.address1 = parcel.readString();
        this.address2 = parcel.readString();
        this.phone = parcel.readString();
        this.zip = parcel.readString();
        this.state = parcel.readString();
        this.city = parcel.readString();
        this.stylistRole = Integer.valueOf(parcel.readInt());
    }

    public String getAddress1() {
        return this.address1;
    }

    public String getAddress2() {
        return this.address2;
    }

    public String getCity() {
        return this.city;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    public Integer getSalonId() {
        return this.salonId;
    }

    public String getState() {
        return this.state;
    }

    public Integer getStylistRole() {
        return this.stylistRole;
    }

    public String getZip() {
        return this.zip;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSalonId(Integer salonId) {
        this.salonId = salonId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStylistRole(Integer stylistRole) {
        this.stylistRole = stylistRole;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeInt unboxes salonId and stylistRole, so both must be non-null before parcelling or a
     * NullPointerException is thrown. The seven strings may be null because writeString accepts
     * null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.salonId);
        parcel.writeString(this.name);
        parcel.writeString(this.address1);
        parcel.writeString(this.address2);
        parcel.writeString(this.phone);
        parcel.writeString(this.zip);
        parcel.writeString(this.state);
        parcel.writeString(this.city);
        parcel.writeInt(this.stylistRole);
    }

}
