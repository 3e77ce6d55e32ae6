/*
 * Holds five profession flags, passes them as a Parcel with one byte per flag in a fixed order,
 * and turns them into a comma-separated label in getProfessions. The text for each flag comes from
 * the matching get...String method, so changing a label there also changes what getProfessions
 * returns.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Professions implements Parcelable {
    public static final Creator<Professions> CREATOR = new Creator<Professions>() {
        @Override
        public Professions createFromParcel(Parcel source) {
            return new Professions(source);
        }

        @Override
        public Professions[] newArray(int size) {
            return new Professions[size];
        }
    };

    public boolean barber;
    public boolean nailTech;
    public boolean esthetician;
    public boolean cosmetologist;
    public boolean massageTherapist;

    public boolean getBarber() {
        return barber;
    }

    public boolean getCosmetologist() {
        return cosmetologist;
    }

    public boolean getEsthetician() {
        return esthetician;
    }

    public boolean getMassageTherapist() {
        return massageTherapist;
    }

    public boolean getNailTech() {
        return nailTech;
    }

    /**
     * Appends each set flag's label followed by ", " in the fixed order barber, nail tech,
     * esthetician, cosmetologist, massage therapist, and then cuts off the last separator.
     * Example: barber and cosmetologist set gives "Barber, Cosmetologist".
     */
    public String getProfessions() {
        StringBuilder builder = new StringBuilder();
        if (barber) {
            builder.append(getBarberString());
            builder.append(", ");
        }

        if (nailTech) {
            builder.append(getNailTechString());
            builder.append(", ");
        }

        if (esthetician) {
            builder.append(getEstheticianString());
            builder.append(", ");
        }

        if (cosmetologist) {
            builder.append(getCosmetologistString());
            builder.append(", ");
        }

        if (massageTherapist) {
            builder.append(getMassageTherapistString());
            builder.append(", ");
        }

        String string = builder.toString();
        // lastIndexOf finds the trailing ", " added last, because no label contains ", ", so only
        // that separator is dropped. When no flag is set the builder stays empty and the result is
        // null, not "".
        return  (!string.isEmpty()) ? string.substring(0, string.lastIndexOf(", ")) : null;
    }

    public void setBarber(boolean barber) {
        this.barber = barber;
    }

    public void setCosmetologist(boolean cosmetologist) {
        this.cosmetologist = cosmetologist;
    }

    public void setEsthetician(boolean esthetician) {
        this.esthetician = esthetician;
    }

    public void setMassageTherapist(boolean massageTherapist) {
        this.massageTherapist = massageTherapist;
    }

    public void setNailTech(boolean nailTech) {
        this.nailTech = nailTech;
    }

    public Professions() {
        super();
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
        // The byte order here must match the reads in the Parcel constructor: barber, nail tech,
        // esthetician, cosmetologist, then massage therapist.
        dest.writeByte(this.barber ? (byte) 1 : (byte) 0);
        dest.writeByte(this.nailTech ? (byte) 1 : (byte) 0);
        dest.writeByte(this.esthetician ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cosmetologist ? (byte) 1 : (byte) 0);
        dest.writeByte(this.massageTherapist ? (byte) 1 : (byte) 0);
    }

    /**
     * These labels feed getProfessions; each returns the same fixed text whatever the flags hold.
     */
    public String getBarberString() {
        return "Barber";
    }

    public String getNailTechString() {
        return "Nail Tech";
    }

    public String getEstheticianString() {
        return "Esthetician";
    }

    public String getCosmetologistString() {
        return "Cosmetologist";
    }

    public String getMassageTherapistString() {
        return "Massage Therapist";
    }

    /**
     * Reads the five bytes in write order; any non-zero byte becomes true.
     */
    public Professions(Parcel in) {
        this.barber = in.readByte() != 0;
        this.nailTech = in.readByte() != 0;
        this.esthetician = in.readByte() != 0;
        this.cosmetologist = in.readByte() != 0;
        this.massageTherapist = in.readByte() != 0;
    }
}
