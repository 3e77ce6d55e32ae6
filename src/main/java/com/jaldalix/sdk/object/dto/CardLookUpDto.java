package com.jaldalix.sdk.object.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a CosmoProf card look-up: the card holder's name, card number and ZIP code. It is
 * Parcelable so the look-up screen can hand it to CosmoprofCardActivity as the
 * "cardLookUpDetails" extra.
 */
public class CardLookUpDto implements Parcelable {

    public String firstName;
    public String lastName;
    public String cardNumber;
    public String zipCode;

    public CardLookUpDto() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them.
     */
    public CardLookUpDto(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        cardNumber = in.readString();
        zipCode = in.readString();
    }

    public static final Creator<CardLookUpDto> CREATOR = new Creator<CardLookUpDto>() {
        @Override
        public CardLookUpDto createFromParcel(Parcel in) {
            return new CardLookUpDto(in);
        }

        @Override
        public CardLookUpDto[] newArray(int size) {
            return new CardLookUpDto[size];
        }
    };

    public String getCardNumber() {
        return cardNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(cardNumber);
        dest.writeString(zipCode);
    }
}
