/*
 * Carries a customer's account record mapped from JSON by Gson: contact details, account and card
 * codes, three nullable opt-in flags, and three nested objects for employee type, professional
 * type and shipping address. Every field is public and also has a getter and setter. writeToParcel
 * and the Parcel constructor serialize the fields as a fixed sequence of strings, marker bytes and
 * nested Parcelables, and the two methods must keep the same order. CREATOR passes incoming
 * parcels to the Parcel constructor.
 */
package com.jaldalix.sdk.object.createaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomerCRMData implements Parcelable {

    /**
     * Strings in this class, including the birthday, are stored as received, with no parsing or
     * format check.
     */
    @SerializedName("accountNumber")
    public String mAccountNumber;

    @SerializedName("birthday")
    public String mBirthday;

    @SerializedName("cardNumber")
    public String mCardNumber;

    @SerializedName("cellPhone")
    public String mCellPhone;

    @SerializedName("chainCode")
    public String mChainCode;

    @SerializedName("companyName")
    public String mCompanyName;

    @SerializedName("consolidationCode")
    public String mConsolidationCode;

    @SerializedName("countryCode")
    public String mCountryCode;

    @SerializedName("creditTerms")
    public String mCreditTerms;

    @SerializedName("customerType")
    public String mCustomerType;

    /**
     * Declared as Boolean rather than boolean, so an absent JSON value stays null, and the parcel
     * code keeps that null apart from false through its own byte value.
     */
    @SerializedName("directMailOptIn")
    public Boolean mDirectMailOptIn;

    @SerializedName("discountModel")
    public String mDiscountModel;

    @SerializedName("emailOptIn")
    public Boolean mEmailOptIn;

    /**
     * This nested object is written with writeParcelable, so it may be null in the parcel.
     */
    @SerializedName("employeeType")
    public EmployeeType mEmployeeType;

    @SerializedName("firstName")
    public String mFirstName;

    @SerializedName("flyerComdiv")
    public String mFlyerComdiv;

    @SerializedName("homePhone")
    public String mHomePhone;

    @SerializedName("lastName")
    public String mLastName;

    @SerializedName("mobileOptIn")
    public Boolean mMobileOptIn;

    @SerializedName("professionalType")
    public ProfessionalType mProfessionalType;

    /**
     * It is written and read with writeParcelable and readParcelable like the two type objects, so
     * ShippingAddress has to implement Parcelable.
     */
    @SerializedName("shippingAddress")
    public ShippingAddress mShippingAddress;

    @SerializedName("workPhone")
    public String mWorkPhone;

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getCellPhone() {
        return mCellPhone;
    }

    public String getChainCode() {
        return mChainCode;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getConsolidationCode() {
        return mConsolidationCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCreditTerms() {
        return mCreditTerms;
    }

    public String getCustomerType() {
        return mCustomerType;
    }

    public Boolean getDirectMailOptIn() {
        return mDirectMailOptIn;
    }

    public String getDiscountModel() {
        return mDiscountModel;
    }

    public Boolean getEmailOptIn() {
        return mEmailOptIn;
    }

    public EmployeeType getEmployeeType() {
        return mEmployeeType;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getFlyerComdiv() {
        return mFlyerComdiv;
    }

    public String getHomePhone() {
        return mHomePhone;
    }

    public String getLastName() {
        return mLastName;
    }

    public Boolean getMobileOptIn() {
        return mMobileOptIn;
    }

    public ProfessionalType getProfessionalType() {
        return mProfessionalType;
    }

    public ShippingAddress getShippingAddress() {
        return mShippingAddress;
    }

    public String getWorkPhone() {
        return mWorkPhone;
    }

    public void setAccountNumber(String accountNumber) {
        mAccountNumber = accountNumber;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    public void setCellPhone(String cellPhone) {
        mCellPhone = cellPhone;
    }

    public void setChainCode(String chainCode) {
        mChainCode = chainCode;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public void setConsolidationCode(String consolidationCode) {
        mConsolidationCode = consolidationCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setCreditTerms(String creditTerms) {
        mCreditTerms = creditTerms;
    }

    public void setCustomerType(String customerType) {
        mCustomerType = customerType;
    }

    public void setDirectMailOptIn(Boolean directMailOptIn) {
        mDirectMailOptIn = directMailOptIn;
    }

    public void setDiscountModel(String discountModel) {
        mDiscountModel = discountModel;
    }

    public void setEmailOptIn(Boolean emailOptIn) {
        mEmailOptIn = emailOptIn;
    }

    public void setEmployeeType(EmployeeType employeeType) {
        mEmployeeType = employeeType;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setFlyerComdiv(String flyerComdiv) {
        mFlyerComdiv = flyerComdiv;
    }

    public void setHomePhone(String homePhone) {
        mHomePhone = homePhone;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setMobileOptIn(Boolean mobileOptIn) {
        mMobileOptIn = mobileOptIn;
    }

    public void setProfessionalType(ProfessionalType professionalType) {
        mProfessionalType = professionalType;
    }

    public void setShippingAddress(ShippingAddress shippingAddress) {
        mShippingAddress = shippingAddress;
    }

    public void setWorkPhone(String workPhone) {
        mWorkPhone = workPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAccountNumber);
        dest.writeString(this.mBirthday);
        dest.writeString(this.mCardNumber);
        dest.writeString(this.mCellPhone);
        dest.writeString(this.mChainCode);
        dest.writeString(this.mCompanyName);
        dest.writeString(this.mConsolidationCode);
        dest.writeString(this.mCountryCode);
        dest.writeString(this.mCreditTerms);
        dest.writeString(this.mCustomerType);
        // Each nullable Boolean becomes one byte: 0 for null, 1 for true, 2 for false. For
        // example, mDirectMailOptIn set to false writes 2.
        dest.writeByte(this.mDirectMailOptIn == null ? (byte) 0 : (this.mDirectMailOptIn ? (byte) 1 : (byte) 2));
        dest.writeString(this.mDiscountModel);
        dest.writeByte(this.mEmailOptIn == null ? (byte) 0 : (this.mEmailOptIn ? (byte) 1 : (byte) 2));
        // writeParcelable records the nested object's class name ahead of its fields, or a null
        // marker, and passes the flags on to the nested object.
        dest.writeParcelable(this.mEmployeeType, flags);
        dest.writeString(this.mFirstName);
        dest.writeString(this.mFlyerComdiv);
        dest.writeString(this.mHomePhone);
        dest.writeString(this.mLastName);
        dest.writeByte(this.mMobileOptIn == null ? (byte) 0 : (this.mMobileOptIn ? (byte) 1 : (byte) 2));
        dest.writeParcelable(this.mProfessionalType, flags);
        dest.writeParcelable(this.mShippingAddress, flags);
        dest.writeString(this.mWorkPhone);
    }

    /**
     * Creates an empty instance whose fields all start as null. Gson can use this no-argument
     * constructor, and callers can fill the instance through the setters.
     */
    public CustomerCRMData() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. The class loader passed to each
     * readParcelable lets the platform load the nested class named in the parcel.
     */
    public CustomerCRMData(Parcel in) {
        this.mAccountNumber = in.readString();
        this.mBirthday = in.readString();
        this.mCardNumber = in.readString();
        this.mCellPhone = in.readString();
        this.mChainCode = in.readString();
        this.mCompanyName = in.readString();
        this.mConsolidationCode = in.readString();
        this.mCountryCode = in.readString();
        this.mCreditTerms = in.readString();
        this.mCustomerType = in.readString();
        byte tmpMDirectMailOptIn = in.readByte();
        // Byte 0 gives null and 1 gives true. Any other value, including the 2 written for false,
        // gives false.
        this.mDirectMailOptIn = tmpMDirectMailOptIn == 0 ? null : tmpMDirectMailOptIn == 1;
        this.mDiscountModel = in.readString();
        byte tmpMEmailOptIn = in.readByte();
        this.mEmailOptIn = tmpMEmailOptIn == 0 ? null : tmpMEmailOptIn == 1;
        this.mEmployeeType = in.readParcelable(EmployeeType.class.getClassLoader());
        this.mFirstName = in.readString();
        this.mFlyerComdiv = in.readString();
        this.mHomePhone = in.readString();
        this.mLastName = in.readString();
        byte tmpMMobileOptIn = in.readByte();
        this.mMobileOptIn = tmpMMobileOptIn == 0 ? null : tmpMMobileOptIn == 1;
        this.mProfessionalType = in.readParcelable(ProfessionalType.class.getClassLoader());
        this.mShippingAddress = in.readParcelable(ShippingAddress.class.getClassLoader());
        this.mWorkPhone = in.readString();
    }

/**
 * The Parcel framework calls this creator; it delegates to the Parcel constructor, and newArray
 * supplies typed arrays.
 */
public static final Creator<CustomerCRMData> CREATOR = new Creator<CustomerCRMData>() {
    @Override
    public CustomerCRMData createFromParcel(Parcel source) {return new CustomerCRMData(source);}

    @Override
    public CustomerCRMData[] newArray(int size) {
        return new CustomerCRMData[size];
    }
};
}
