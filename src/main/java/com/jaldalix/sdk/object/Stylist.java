/*
 * Holds one stylist's profile as filled from JSON through Gson, and lets Android pass it between
 * components as a Parcelable. Fields whose @SerializedName differs take their value from that JSON
 * key instead of the field name. writeToParcel and the Parcel constructor must list the fields in
 * exactly the same order and with matching read and write calls, because a Parcel carries no field
 * names. An unset id writes only a marker byte, so the receiver gets an empty Stylist.
 * getSpeciality turns the comma-separated specialities text into an array for display.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every field is public and nullable, so callers may read or set fields directly or through the
 * accessors; no setter validates its input.
 */
public class Stylist implements Parcelable {

    /**
     * Filled from the JSON key "job", while the getter and setter keep the name profession.
     */
    @SerializedName("job")
    public String profession;

    /**
     * Boxed Boolean, so a missing "isSubscribed" key leaves null rather than false, and the parcel
     * keeps that null.
     */
    @SerializedName("isSubscribed")
    public Boolean subscribed;

    /**
     * Parcelled last of all, as a nullable Double through writeValue and readValue.
     */
    public Double availableCommission;

    /**
     * Read from the JSON key "isSms"; null when the key is absent.
     */
    @SerializedName("isSms")
    public Boolean sms;

    public String beautyscriptTemplate;

    /**
     * Read from the JSON key "isPushMessages".
     */
    @SerializedName("isPushMessages")
    public Boolean pushMessages;

    /**
     * Read from the JSON key "isPushAppts".
     */
    @SerializedName("isPushAppts")
    public Boolean pushAppts;

    /**
     * Parcelled with writeList and read back with readArrayList, so a received Stylist always
     * holds an ArrayList here, or null.
     */
    public List<BusinessHour> businessHours;

    public String timeZone;

    /**
     * Read from the JSON key "appointmentReminder" into the shorter field name.
     */
    @SerializedName("appointmentReminder")
    public Boolean apptReminder;

    /**
     * A single Professions object, parcelled with writeParcelable and rebuilt through Professions'
     * own class loader.
     */
    public Professions professionList;

    public String about;
    public String shopWithUrl;
    public String salonName;
    public Boolean profileIsVisible;
    public String businessWebsite;
    public String priceRange;
    public String coverPictureUrl;
    public String facebook;
    public String pinterest;
    public String googlePlus;
    public String dob;
    public String instagram;
    /**
     * Integer, not Boolean, so it is parcelled as a nullable Integer.
     */
    public Integer isShared;
    public String twitter;
    public String coverPicture;
    public String age;
    public String lastName;
    public String youTube;
    public String specialities;
    public String payPalEmail;
    public String profilePictureUrl;
    public Integer reviewRange;
    public String phoneNumber;
    public Integer profileCompletion;
    public String firstName;
    public String email;
    public String license;
    public Integer groupId;
    public String qrCodeImageUrl;
    public String profileUrl;
    public String appUse;
    public String profilePicture;
    /**
     * Decides what is parcelled: when null, writeToParcel sends only the marker byte and none of
     * the other fields.
     */
    public Integer id;
    public String gender;
    public String hairscriptionTemplate;
    public String message;
    public String actionLabel;
    public String action;
    public Integer unreadMessagesCount;
    public Integer unreadNotificationsCount;

    /**
     * Nested Parcelable; a null salon is written as null and read back as null.
     */
    public Salon salon;
    public String cpCardNumber;
    public String billingZip;
    /**
     * Single StylistMedia item, parcelled through StylistMedia's own writeToParcel and CREATOR.
     */
    public StylistMedia gallery;
    public String cpAccountNumber;
    public String cpGuid;

    /**
     * Parcelled right after reviewRange, near the start of the parcel layout.
     */
    public Integer ratingCount;

    //region default constructor
    public Stylist() {
    }
    //endregion

    //region getters
    public String getAbout() {
        return about;
    }

    public String getAction() {
        return action;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getAge() {
        return age;
    }

    public String getAppUse() {
        return appUse;
    }

    public Boolean getApptReminder() {
        return apptReminder;
    }

    public Double getAvailableCommission() {
        return availableCommission;
    }

    public String getBeautyscriptTemplate() {
        return beautyscriptTemplate;
    }

    public List<BusinessHour> getBusinessHours() {
        return businessHours;
    }

    public String getBusinessWebsite() {
        return businessWebsite;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public String getCoverPictureUrl() {
        return coverPictureUrl;
    }

    public String getCpAccountNumber() {
        return cpAccountNumber;
    }

    public String getCpCardNumber() {
        return cpCardNumber;
    }

    public String getCpGuid() {
        return cpGuid;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        // Joins the names with one space; a null part comes out as the text "null", so a Stylist
        // with only firstName "Ana" gives "Ana null".
        return this.firstName + " " + this.lastName;
    }

    public StylistMedia getGallery() {
        return gallery;
    }

    public String getGender() {
        return gender;
    }

    public String getGooglePlus() {
        return googlePlus;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public String getHairscriptionTemplate() {
        return hairscriptionTemplate;
    }

    public Integer getId() {
        return id;
    }

    public String getInstagram() {
        return instagram;
    }

    public Integer getIsShared() {
        return isShared;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLicense() {
        return license;
    }

    public String getMessage() {
        return message;
    }

    public String getPayPalEmail() {
        return payPalEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPinterest() {
        return pinterest;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getProfession() {
        return profession;
    }

    public Professions getProfessionList() {
        return professionList;
    }

    public Integer getProfileCompletion() {
        return profileCompletion;
    }

    public Boolean getProfileIsVisible() {
        return profileIsVisible;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public Boolean getPushAppts() {
        return pushAppts;
    }

    public Boolean getPushMessages() {
        return pushMessages;
    }

    public String getQrCodeImageUrl() {
        return qrCodeImageUrl;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public Integer getReviewRange() {
        return reviewRange;
    }

    public Salon getSalon() {
        return salon;
    }

    public String getSalonName() {
        return salonName;
    }

    public String getShopWithUrl() {
        return shopWithUrl;
    }

    public Boolean getSms() {
        return sms;
    }

    public String getSpecialities() {
        return specialities;
    }

    public String[] getSpeciality() {
        // Replaces every '+' with a space, then splits on commas, so "Hair+Color,Nails" gives
        // {"Hair Color", "Nails"}. Spaces after commas are kept, trailing empty pieces are dropped
        // by split, and a null specialities throws NullPointerException.
        String[] arr = this.getSpecialities().replaceAll("\\+", " ").split(",");
        return arr;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTwitter() {
        return twitter;
    }

    public Integer getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public Integer getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    public String getYouTube() {
        return youTube;
    }
    //endregion

    //region setters
    public void setAbout(String about) {
        this.about = about;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAppUse(String appUse) {
        this.appUse = appUse;
    }

    public void setApptReminder(Boolean apptReminder) {
        this.apptReminder = apptReminder;
    }

    public void setAvailableCommission(Double availableCommission) {
        this.availableCommission = availableCommission;
    }

    public void setBeautyscriptTemplate(String beautyscriptTemplate) {
        this.beautyscriptTemplate = beautyscriptTemplate;
    }

    public void setBusinessHours(List<BusinessHour> businessHours) {
        this.businessHours = businessHours;
    }

    public void setBusinessWebsite(String businessWebsite) {
        this.businessWebsite = businessWebsite;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public void setCoverPictureUrl(String coverPictureUrl) {
        this.coverPictureUrl = coverPictureUrl;
    }

    public void setCpAccountNumber(String cpAccountNumber) {
        this.cpAccountNumber = cpAccountNumber;
    }

    public void setCpCardNumber(String cpCardNumber) {
        this.cpCardNumber = cpCardNumber;
    }

    /**
     * billingZip has no getter; it is read through the public field and is still parcelled after
     * cpCardNumber.
     */
    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public void setCpGuid(String cpGuid) {
        this.cpGuid = cpGuid;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGallery(StylistMedia gallery) {
        this.gallery = gallery;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGooglePlus(String googlePlus) {
        this.googlePlus = googlePlus;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setHairscriptionTemplate(String hairscriptionTemplate) {
        this.hairscriptionTemplate = hairscriptionTemplate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setIsShared(Integer isShared) {
        this.isShared = isShared;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPayPalEmail(String payPalEmail) {
        this.payPalEmail = payPalEmail;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPinterest(String pinterest) {
        this.pinterest = pinterest;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setProfessionList(Professions professionList) {
        this.professionList = professionList;
    }

    public void setProfileCompletion(Integer profileCompletion) {
        this.profileCompletion = profileCompletion;
    }

    public void setProfileIsVisible(Boolean profileIsVisible) {
        this.profileIsVisible = profileIsVisible;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setPushAppts(Boolean pushAppts) {
        this.pushAppts = pushAppts;
    }

    public void setPushMessages(Boolean pushMessages) {
        this.pushMessages = pushMessages;
    }

    public void setQrCodeImageUrl(String qrCodeImageUrl) {
        this.qrCodeImageUrl = qrCodeImageUrl;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setReviewRange(Integer reviewRange) {
        this.reviewRange = reviewRange;
    }

    public void setSalon(Salon salon) {
        this.salon = salon;
    }

    public void setSalonName(String salonName) {
        this.salonName = salonName;
    }

    public void setShopWithUrl(String shopWithUrl) {
        this.shopWithUrl = shopWithUrl;
    }

    public void setSms(Boolean sms) {
        this.sms = sms;
    }

    public void setSpecialities(String specialities) {
        this.specialities = specialities;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setUnreadMessagesCount(Integer unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public void setUnreadNotificationsCount(Integer unreadNotificationsCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
    }

    public void setYouTube(String youTube) {
        this.youTube = youTube;
    }
//endregion

    //region Parcelable Implementation

    @Override
    public int describeContents() {
        // 0 means the flattened Stylist holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker byte tells the Parcel constructor whether any field data follows: 1 means
        // everything below was written, 0 means nothing was.
        dest.writeByte(this.id != null ? (byte) 1 : (byte) 0);
        if (this.id != null) {
            //You will only write data to the parcel here if the id is set (meaning you will not write the default object to the parcel!)
            dest.writeInt(this.id);
            // From here on each write must match the read at the same position in Stylist(Parcel);
            // swapping or dropping one shifts every later field.
            dest.writeString(this.firstName);
            dest.writeString(this.lastName);
            dest.writeString(this.gender);
            dest.writeString(this.profession);
            dest.writeString(this.salonName);
            // reviewRange, ratingCount, isShared, profileCompletion and both unread counts are
            // written with writeValue, so they may be null here.
            dest.writeValue(this.reviewRange);
            dest.writeValue(this.ratingCount);
            dest.writeString(this.email);
            dest.writeString(this.dob);
            dest.writeString(this.payPalEmail);
            dest.writeString(this.priceRange);
            dest.writeString(this.license);
            dest.writeString(this.hairscriptionTemplate);
            dest.writeString(this.about);
            dest.writeString(this.facebook);
            dest.writeString(this.twitter);
            dest.writeString(this.pinterest);
            dest.writeString(this.googlePlus);
            dest.writeString(this.youTube);
            dest.writeString(this.instagram);
            dest.writeString(this.businessWebsite);
            dest.writeString(this.phoneNumber);
            dest.writeString(this.age);
            // Written raw, before any '+' or comma handling; getSpeciality works on the received
            // text the same way.
            dest.writeString(this.specialities);
            // Boolean flags are written with writeValue, so they may be null here.
            dest.writeValue(this.profileIsVisible);
            dest.writeString(this.coverPictureUrl);
            dest.writeString(this.profilePictureUrl);
            dest.writeString(this.profileUrl);
            dest.writeString(this.shopWithUrl);
            dest.writeString(this.qrCodeImageUrl);
            dest.writeValue(this.isShared);
            dest.writeString(this.appUse);
            dest.writeValue(this.profileCompletion);
            dest.writeString(this.message);
            dest.writeString(this.actionLabel);
            dest.writeString(this.action);
            dest.writeValue(this.unreadMessagesCount);
            dest.writeValue(this.unreadNotificationsCount);
            dest.writeString(this.cpCardNumber);
            dest.writeString(this.billingZip);
            // Nested objects write their class name and then their own fields; null is written as
            // a null entry and read back as null.
            dest.writeParcelable(this.gallery, flags);
            dest.writeParcelable(this.salon, flags);
            dest.writeValue(this.subscribed);
            dest.writeValue(this.sms);
            dest.writeString(this.beautyscriptTemplate);
            dest.writeValue(this.pushMessages);
            dest.writeValue(this.pushAppts);
            // writeList writes each element with writeValue, so every BusinessHour must be a type
            // writeValue accepts.
            dest.writeList(this.businessHours);
            dest.writeString(this.timeZone);
            dest.writeValue(this.apptReminder);
            dest.writeParcelable(this.professionList, flags);
            dest.writeString(this.cpAccountNumber);
            dest.writeString(this.cpGuid);
            dest.writeValue(this.groupId);
            dest.writeString(this.coverPicture);
            dest.writeString(this.profilePicture);
            // The last value in the layout; a new field is appended here and read at the matching
            // end of Stylist(Parcel).
            dest.writeValue(this.availableCommission);
        }
    }

    /**
     * Rebuilds a Stylist by reading the fields in the order writeToParcel wrote them; CREATOR
     * calls it when Android unparcels.
     */
    public Stylist(Parcel in) {

        // Marker 0 means the sender had no id and wrote nothing else, so every field stays null,
        // like a Stylist built with the default constructor.
        if (in.readByte() == 0) {
            return;
        }
        // readInt always yields a number, so id is never null after unparceling. The other Integer
        // fields are read with readValue and keep null.
        this.id = in.readInt();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.gender = in.readString();
        this.profession = in.readString();
        this.salonName = in.readString();
        this.reviewRange = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ratingCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.email = in.readString();
        this.dob = in.readString();
        this.payPalEmail = in.readString();
        this.priceRange = in.readString();
        this.license = in.readString();
        this.hairscriptionTemplate = in.readString();
        this.about = in.readString();
        this.facebook = in.readString();
        this.twitter = in.readString();
        this.pinterest = in.readString();
        this.googlePlus = in.readString();
        this.youTube = in.readString();
        this.instagram = in.readString();
        this.businessWebsite = in.readString();
        this.phoneNumber = in.readString();
        this.age = in.readString();
        this.specialities = in.readString();
        // Boolean fields are read with readValue, so null is kept.
        this.profileIsVisible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.coverPictureUrl = in.readString();
        this.profilePictureUrl = in.readString();
        this.profileUrl = in.readString();
        this.shopWithUrl = in.readString();
        this.qrCodeImageUrl = in.readString();
        this.isShared = (Integer) in.readValue(Integer.class.getClassLoader());
        this.appUse = in.readString();
        this.profileCompletion = (Integer) in.readValue(Integer.class.getClassLoader());
        this.message = in.readString();
        this.actionLabel = in.readString();
        this.action = in.readString();
        this.unreadMessagesCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.unreadNotificationsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cpCardNumber = in.readString();
        this.billingZip = in.readString();
        // Each nested Parcelable is read with its own class's loader, so Android can find that
        // class's CREATOR.
        this.gallery = in.readParcelable(StylistMedia.class.getClassLoader());
        this.salon = in.readParcelable(Salon.class.getClassLoader());
        this.subscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.sms = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.beautyscriptTemplate = in.readString();
        this.pushMessages = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.pushAppts = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Items come back through BusinessHour's class loader; the unchecked list keeps whatever
        // types were written.
        this.businessHours = in.readArrayList(BusinessHour.class.getClassLoader());
        this.timeZone = in.readString();
        this.apptReminder = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.professionList = in.readParcelable(Professions.class.getClassLoader());
        this.cpAccountNumber = in.readString();
        this.cpGuid = in.readString();
        this.groupId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.coverPicture = in.readString();
        this.profilePicture = in.readString();
        // Read last, matching the final writeValue in writeToParcel; anything left in the parcel
        // after this is not read.
        this.availableCommission = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Android finds this field by the name CREATOR to rebuild Stylist objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Stylist> CREATOR = new Parcelable.Creator<Stylist>() {
        @Override
        public Stylist createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which handles the marker byte and field order.
            return new Stylist(source);
        }

        @Override
        public Stylist[] newArray(int size) {
            // Returns an array whose slots are all null; Android fills them as it reads.
            return new Stylist[size];
        }
    };
    //endregion

}
