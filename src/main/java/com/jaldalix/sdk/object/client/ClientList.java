/*
 * Holds one client's id, first and last name and photo URL, with Gson mapping the JSON keys to the
 * fields. It also builds display text from the names: getFullName and getInitials pick their
 * output by which name parts are missing, and toString reuses getFullName. compareTo sorts clients
 * by first name, then last name, then id. writeToParcel and the Parcel constructor must write and
 * read the four fields in the same order, with a marker byte ahead of the nullable id.
 */
package com.jaldalix.sdk.object.client;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.SerializedName;

public class ClientList implements Parcelable, Comparable<ClientList> {
    @SerializedName("clientId")
    public Integer mClientId;

    @SerializedName("firstName")
    public String mFirstName;

    @SerializedName("lastName")
    public String mLastName;

    @SerializedName("photoUrl")
    public String mPhotoUrl;

    public ClientList(Integer clientId, String firstName,
                      String lastName, String photoUrl) {
        mClientId = clientId;
        mFirstName = firstName;
        mLastName = lastName;
        mPhotoUrl = photoUrl;
    }

    public Integer getClientId() {
        return mClientId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Joins the names with one space only when both are non-null. If the first name is null, the
     * last name is returned as is, so two null names give null. Empty strings count as present
     * here, unlike in getInitials.
     */
    public String getFullName() {
        if (mFirstName == null)
            return mLastName;
        if (mLastName == null)
            return mFirstName;

        else
            return mFirstName + " " + mLastName;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing. Returns N/A when neither name is
     * usable, otherwise the upper-cased first letter of each usable name. For example, "ana" and
     * "diaz" give "AD", and a last name "diaz" alone gives "D".
     */
    public String getInitials() {
        if (TextUtils.isEmpty(mFirstName) && TextUtils.isEmpty(mLastName)) {
            return "N/A";
        }
        if (TextUtils.isEmpty(mFirstName) && !TextUtils.isEmpty(mLastName)) {
            return mLastName.substring(0, 1).toUpperCase();
        }
        if (TextUtils.isEmpty(mLastName) && !TextUtils.isEmpty(mFirstName)) {
            return mFirstName.substring(0, 1).toUpperCase();
        } else {
            return mFirstName.substring(0, 1).toUpperCase() + mLastName.substring(0, 1).toUpperCase();
        }
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setClientId(Integer clientId) {
        mClientId = clientId;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    @Override
    public String toString() {
        return getFullName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeInt cannot carry null, so a byte of 0 or 1 records whether an id follows.
        // The Parcel constructor reads this byte first to decide whether to read an int.
        if (mClientId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mClientId);
        }
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mPhotoUrl);
    }

    /**
     * Ties on first name fall through to last name, using the same case-insensitive, nulls-first
     * ordering, and then to the ids' natural order. For example, "ann Lee" and "Ann Lee" end up
     * ordered by their ids.
     */
    @Override
    public int compareTo(ClientList other) {
        // in case mFirstName is null, it is sorted to the beginning of the list, so the placement
        // of the client with no name is at the top of the list (rather than interspersed in
        // the middle)
        return ComparisonChain.start()
                .compare(mFirstName, other.mFirstName,
                        Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsFirst())
                .compare(mLastName, other.mLastName,
                        Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsFirst())
                .compare(mClientId, other.mClientId)
                .result();
    }

    public static final Creator<ClientList> CREATOR = new Creator<ClientList>() {
        @Override
        public ClientList createFromParcel(Parcel in) {
            return new ClientList(in);
        }

        @Override
        public ClientList[] newArray(int size) {
            return new ClientList[size];
        }
    };

    /**
     * Rebuilds an instance from the exact sequence writeToParcel produced. Changing the field
     * order in one method without the other would misread every later field.
     */
    public ClientList(Parcel in) {
        if (in.readByte() == 0) {
            mClientId = null;
        } else {
            mClientId = in.readInt();
        }
        mFirstName = in.readString();
        mLastName = in.readString();
        mPhotoUrl = in.readString();
    }


}
