/*
 * Holds one client record that Gson builds from JSON, with the keys given in the @SerializedName
 * annotations, and that is passed between Android components as a Parcel. getFullName and
 * getInitials derive display text from the first and last names, and toString returns the full
 * name. writeToParcel and the private Parcel constructor must handle the fields in exactly the
 * same order, so a field added to one needs the same change in the other. compareTo gives a stable
 * sort by name, then email, phone and id.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Client implements Parcelable, Comparable<Client> {

    /**
     * Android finds this static field to rebuild Client objects from a Parcel; both methods
     * delegate to the private Parcel constructor or plain array creation.
     */
    public static final Creator<Client> CREATOR = new Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    public Integer                    clientId;
    public String                     firstName;
    public String                     lastName;
    public String                     email;
    public String                     phone;
    public String                     photoUrl;
    /**
     * Nullable Integer; it is parcelled with writeValue, which keeps a null as null.
     */
    public Integer                    stylistId;
    public Date                       lastInviteDate;
    public String                     gender;
    public String                     address;
    @SerializedName("note")
    public String                     notes;
    /**
     * The JSON key "products" fills the single draft script, while "recommendations" fills the
     * list of past scripts.
     */
    @SerializedName("previousAppointments")
    public List<Appointment>          pastAppointments;
    @SerializedName("products")
    public BeautyScript               draftBeautyScript;
    @SerializedName("recommendations")
    public List<BeautyScript>         pastBeautyScripts;
    @SerializedName("mediaList")
    public List<ClientMedia>          medias;

    public Client() {
        super();
    }

    public String getAddress() {
        return address;
    }

    public Integer getClientId() {
        return clientId;
    }

    public BeautyScript getDraftBeautyScript() {
        return draftBeautyScript;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Only a null name counts as missing here, unlike getInitials. Both null gives null, and an
     * empty first name gives a leading space: "" and "Lee" gives " Lee".
     */
    public String getFullName() {
        if (firstName == null) {
            return lastName;
        } else if (lastName == null) {
            return firstName;
        } else {
            return firstName + " " + lastName;
        }
    }

    public String getGender() {
        return gender;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing. Example: "ana" and "lee" give "AL",
     * only "lee" gives "L", and neither gives "N/A".
     */
    public String getInitials() {
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return "N/A";
        } else if (TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            return lastName.substring(0, 1).toUpperCase();
        } else if (TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName)) {
            return firstName.substring(0, 1).toUpperCase();
        }
        // Reached only when both names are non-empty, so each substring(0, 1) stays in range.
        return firstName.substring(0, 1).toUpperCase() + lastName.substring(0, 1).toUpperCase();
    }

    public Date getLastInviteDate() {
        return lastInviteDate;
    }

    public String getLastName() {
        return lastName;
    }

    public List<ClientMedia> getMedias() {
        return medias;
    }

    public String getNotes() {
        return notes;
    }

    public List<Appointment> getPastAppointments() {
        return pastAppointments;
    }

    public List<BeautyScript> getPastBeautyScripts() {
        return pastBeautyScripts;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Integer getStylistId() {
        return stylistId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setDraftBeautyScript(BeautyScript draftBeautyScript) {
        this.draftBeautyScript = draftBeautyScript;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastInviteDate(Date lastInviteDate) {
        this.lastInviteDate = lastInviteDate;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMedias(List<ClientMedia> medias) {
        this.medias = medias;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPastAppointments(List<Appointment> pastAppointments) {
        this.pastAppointments = pastAppointments;
    }

    public void setPastBeautyScripts(List<BeautyScript> pastBeautyScripts) {
        this.pastBeautyScripts = pastBeautyScripts;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setStylistId(Integer stylistId) {
        this.stylistId = stylistId;
    }

    @Override
    public String toString() {
        // This can return null when both names are null, because it passes getFullName straight
        // through.
        return getFullName();
    }

    // ----------------------------------------------------------------
    // Parcelable
    // ----------------------------------------------------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must line up with a read in the private constructor below, because a
        // Parcel has no field names, only positions.
        dest.writeInt(clientId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(photoUrl);
        // writeValue stores a type tag before the value, so a null stylistId reads back as null.
        dest.writeValue(stylistId);
        // The Date travels through Java serialization rather than as a long timestamp.
        dest.writeSerializable(lastInviteDate);
        dest.writeString(gender);
        dest.writeString(address);
        dest.writeString(notes);
        // writeList records each element's type, so the constructor can rebuild the elements with
        // the element class's loader.
        dest.writeList(pastAppointments);
        // The draft script is written as a nested Parcelable with the same flags passed on.
        dest.writeParcelable(draftBeautyScript, flags);
        dest.writeList(pastBeautyScripts);
        dest.writeList(medias);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Each list is created here before
     * readList fills it, so after unparcelling the three lists are never null, even when they were
     * null before writing.
     */
    private Client(Parcel in) {
        clientId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        photoUrl = in.readString();
        // The cast is needed because readValue returns Object; the Integer loader is enough for a
        // boxed value.
        stylistId = (Integer) in.readValue(Integer.class.getClassLoader());
        lastInviteDate = (Date) in.readSerializable();
        gender = in.readString();
        address = in.readString();
        notes = in.readString();
        pastAppointments = new ArrayList<Appointment>();
        in.readList(pastAppointments, Appointment.class.getClassLoader());
        draftBeautyScript = in.readParcelable(BeautyScript.class.getClassLoader());
        pastBeautyScripts = new ArrayList<BeautyScript>();
        in.readList(pastBeautyScripts, BeautyScript.class.getClassLoader());
        medias = new ArrayList<ClientMedia>();
        in.readList(medias, ClientMedia.class.getClassLoader());
    }

    @Override
    public int compareTo(Client o) {
        // ComparisonChain stops at the first non-zero comparison. First and last names compare
        // case-insensitively with nulls first, email case-insensitively with nulls last, and phone
        // case-sensitively with nulls last. clientId decides only when all of these tie. Example:
        // "anna" sorts before "Bob" because case is ignored.
        return ComparisonChain.start().compare(firstName, o.firstName, Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsFirst())
                .compare(lastName, o.lastName, Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsFirst())
                .compare(email, o.email, Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsLast())
                .compare(phone, o.phone, Ordering.natural().nullsLast()).compare(clientId, o.clientId)
                .result();
    }
}
