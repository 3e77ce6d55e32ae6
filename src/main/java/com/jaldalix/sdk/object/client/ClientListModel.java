/*
 * Holds one page of client results from JSON: a list of ClientList entries and a lastPage value,
 * both of which can travel through a Parcel. writeToParcel writes the list first, then a marker
 * byte and the nullable page number, and the Parcel constructor reads them back in that order.
 */
package com.jaldalix.sdk.object.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldalix.sdk.object.appointmenthistory.Appointment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClientListModel implements Parcelable, Comparable<Appointment> {
    @SerializedName("clients")
    public List<ClientList> mClients;

    @SerializedName("lastPage")
    public Integer mLastPage;
    
    public List<ClientList> getClients() {
        return mClients;
    }

    public Integer getLastPage() {
        return mLastPage;
    }

    public void setClients(List<ClientList> clients) {
        mClients = clients;
    }

    public void setLastPage(Integer lastPage) {
        mLastPage = lastPage;
    }

    @Override
    public int compareTo(Appointment o) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element through ClientList.writeToParcel, and
        // createTypedArrayList in the Parcel constructor rebuilds the elements with
        // ClientList.CREATOR. A null list is marked in the parcel and read back as null.
        dest.writeTypedList(mClients);
        // A 0 byte stands for a null lastPage; a 1 means an int follows.
        if (mLastPage == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mLastPage);
        }
    }

    public static final Creator<ClientListModel> CREATOR = new Creator<ClientListModel>() {
        @Override
        public ClientListModel createFromParcel(Parcel in) {
            return new ClientListModel(in);
        }

        @Override
        public ClientListModel[] newArray(int size) {
            return new ClientListModel[size];
        }
    };

    public ClientListModel(Parcel in) {
        mClients = in.createTypedArrayList(ClientList.CREATOR);
        if (in.readByte() == 0) {
            mLastPage = null;
        } else {
            mLastPage = in.readInt();
        }
    }
}
