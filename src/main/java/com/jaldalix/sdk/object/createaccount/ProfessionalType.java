/*
 * Holds five nullable flags from JSON, one for each of barber, cosmetologist, esthetician, massage
 * therapist and nail tech, and moves them through a Parcel as five bytes. The flags are
 * independent, so any number of them can be true at once, and nothing here requires exactly one.
 * writeToParcel and the Parcel constructor must handle the five bytes in the same order.
 */
package com.jaldalix.sdk.object.createaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfessionalType  implements Parcelable {
    /**
     * Declared as Boolean, so a field missing from the JSON stays null, and the parcel code keeps
     * that null apart from false.
     */
    @SerializedName("barber")
    public Boolean mBarber;

    @SerializedName("cosmetologist")
    public Boolean mCosmetologist;

    @SerializedName("esthetician")
    public Boolean mEsthetician;

    @SerializedName("massageTherapist")
    public Boolean mMassageTherapist;

    @SerializedName("nailTech")
    public Boolean mNailTech;

    public Boolean getBarber() {
        return mBarber;
    }

    public Boolean getCosmetologist() {
        return mCosmetologist;
    }

    public Boolean getEsthetician() {
        return mEsthetician;
    }

    public Boolean getMassageTherapist() {
        return mMassageTherapist;
    }

    public Boolean getNailTech() {
        return mNailTech;
    }

    public void setBarber(Boolean barber) {
        mBarber = barber;
    }

    public void setCosmetologist(Boolean cosmetologist) {
        mCosmetologist = cosmetologist;
    }

    public void setEsthetician(Boolean esthetician) {
        mEsthetician = esthetician;
    }

    public void setMassageTherapist(Boolean massageTherapist) {
        mMassageTherapist = massageTherapist;
    }

    public void setNailTech(Boolean nailTech) {
        mNailTech = nailTech;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.mBarber == null ? (byte) 0 : (this.mBarber ? (byte) 1 : (byte) 2));
        dest.writeByte(this.mCosmetologist == null ? (byte) 0 : (this.mCosmetologist ? (byte) 1 : (byte) 2));
        dest.writeByte(this.mEsthetician == null ? (byte) 0 : (this.mEsthetician ? (byte) 1 : (byte) 2));
        dest.writeByte(this.mMassageTherapist == null ? (byte) 0 : (this.mMassageTherapist ? (byte) 1 : (byte) 2));
        dest.writeByte(this.mNailTech == null ? (byte) 0 : (this.mNailTech ? (byte) 1 : (byte) 2));
    }

    public ProfessionalType() {
    }

    /**
     * Reads the five bytes back in the same order. A 0 restores null, a 1 restores true, and any
     * other value gives false, so the 2 written for false comes back as false.
     */
    public ProfessionalType(Parcel in) {
        byte tmpMBarber = in.readByte();
        this.mBarber = tmpMBarber == 0 ? null : tmpMBarber == 1;
        byte tmpMCosmetologist = in.readByte();
        this.mCosmetologist = tmpMCosmetologist == 0 ? null : tmpMCosmetologist == 1;
        byte tmpMEsthetician = in.readByte();
        this.mEsthetician = tmpMEsthetician == 0 ? null : tmpMEsthetician == 1;
        byte tmpMMassageTherapist = in.readByte();
        this.mMassageTherapist = tmpMMassageTherapist == 0 ? null : tmpMMassageTherapist == 1;
        byte tmpMNailTech = in.readByte();
        this.mNailTech = tmpMNailTech == 0 ? null : tmpMNailTech == 1;
    }

    /**
     * The Parcel framework calls this creator, for example through readParcelable in
     * CustomerCRMData, to rebuild instances and to allocate arrays.
     */
    public static final Creator<ProfessionalType> CREATOR = new Creator<ProfessionalType>() {
        @Override
        public ProfessionalType createFromParcel(Parcel source) {return new ProfessionalType(source);}

        @Override
        public ProfessionalType[] newArray(int size) {
            return new ProfessionalType[size];
        }
    };
}
