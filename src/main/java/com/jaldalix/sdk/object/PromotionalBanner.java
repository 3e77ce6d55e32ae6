/*
 * Holds promotional banner settings that Gson fills from the JSON keys named in the SerializedName
 * annotations, and carries them between Android components as a Parcelable. Two image and redirect
 * pairs are kept: the plain fields and the fields suffixed 1, which the getters expose as the
 * second banner. writeToParcel and the private Parcel constructor must keep the same field order,
 * because a Parcel is read back by position. CREATOR is what the platform calls to rebuild
 * instances from a Parcel.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromotionalBanner
        implements Parcelable {
    /**
     * The framework calls this to rebuild banners from a Parcel; newArray only allocates the array
     * and leaves every slot null.
     */
    public static final Parcelable.Creator<PromotionalBanner> CREATOR = new Parcelable.Creator<PromotionalBanner>() {
        public PromotionalBanner createFromParcel(Parcel parcel) {
            return new PromotionalBanner(parcel);
        }

        public PromotionalBanner[] newArray(int size) {
            return new PromotionalBanner[size];
        }
    };
    /**
     * SerializedName fixes the JSON key, so renaming the Java field does not change which key Gson
     * reads.
     */
    @SerializedName("promotionalBannerImage")
    public String mPromotionalBannerImage;
    /**
     * Kept as the String received; nothing in this class parses it into a number.
     */
    @SerializedName("promoRefreshInterval")
    public String mPromoRefreshInterval;
    @SerializedName("promotionalBannerRedirectURL")
    public String mPromotionalBannerRedirectURL;
    @SerializedName("promotionalBannerImage1")
    public String mPromotionalBannerImage1;
    @SerializedName("promotionalBannerRedirectURL1")
    public String mPromotionalBannerRedirectURL1;

    // Reads the fields in the order writeToParcel writes them; the refresh interval is not parcelled.
    private PromotionalBanner(Parcel parcel) {
        this.mPromotionalBannerImage = parcel.readString();
        this.mPromotionalBannerRedirectURL = parcel.readString();
        this.mPromotionalBannerImage1 = parcel.readString();
        this.mPromotionalBannerRedirectURL1 = parcel.readString();
    }

    public String getmPromoRefreshInterval() {
        return this.mPromoRefreshInterval;
    }

    public String getmPromotionalBannerRedirectURL() {
        return this.mPromotionalBannerRedirectURL;
    }

    public String getmSecondPromotionalBannerRedirectURL() {
        return this.mPromotionalBannerRedirectURL1;
    }

    public String ismPromotionalBannerImage() {
        return this.mPromotionalBannerImage;
    }

    public String ismSecondPromotionalBannerImage() {
        return this.mPromotionalBannerImage1;
    }

    public void setmPromoRefreshInterval(String mPromoRefreshInterval) {
        this.mPromoRefreshInterval = mPromoRefreshInterval;
    }

    public void setmPromotionalBannerImage(String mPromotionalBannerImage) {
        this.mPromotionalBannerImage = mPromotionalBannerImage;
    }

    public void setmPromotionalBannerImage1(String mPromotionalBannerImage1) {
        this.mPromotionalBannerImage1 = mPromotionalBannerImage1;
    }

    public void setmPromotionalBannerRedirectURL(String mPromotionalBannerRedirectURL) {
        this.mPromotionalBannerRedirectURL = mPromotionalBannerRedirectURL;
    }

    public void setmPromotionalBannerRedirectURL1(String mPromotionalBannerRedirectURL1) {
        this.mPromotionalBannerRedirectURL1 = mPromotionalBannerRedirectURL1;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings in the same order the private constructor reads them, so a new field
     * must go at the same position in both. writeString accepts null, so unset fields parcel
     * without error.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mPromotionalBannerImage);
        parcel.writeString(this.mPromotionalBannerRedirectURL);
        parcel.writeString(this.mPromotionalBannerImage1);
        parcel.writeString(this.mPromotionalBannerRedirectURL1);
    }
}
