/*
 * Holds a record with client contact details, a message, product and service lists, timestamps and
 * a status string. Gson fills it from JSON, and it is passed between components as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together. Integer ids and dates keep their nulls across parcelling, a null
 * commissionEarned becomes 0.0, and products always comes back as a non-null list.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeautyScript implements Parcelable {

	/**
	 * These are the status values the class defines. status itself is a plain String, so a value
	 * from JSON outside these three is stored as given.
	 */
	public static final String STATUS_DRAFT = "Draft";
	public static final String STATUS_SUBMITTED = "Submitted";
	public static final String STATUS_SENT = "Sent";

	@SerializedName("beautyscriptId")
	public Integer id;
	public String title;
	public Integer clientId;
	public String clientName;
	public String clientEmail;
	public String clientPhone;
	public String clientPhoto;
	public String message;
	public Date createdAt;
	public Date updatedAt;
	public Date savedAt;
	public Date sentAt;
	public String status;
	public List<Product> products;
	public Double commissionEarned;
	public String phone;
	public String email;
	public List<Service> services;

	public String getClientEmail() {

		return clientEmail;
	}

	public Integer getClientId() {

		return clientId;
	}

	public String getClientName() {

		return clientName;
	}

	public String getClientPhone() {

		return clientPhone;
	}

	public String getClientPhoto() {

		return clientPhoto;
	}

	public Double getCommissionEarned() {

		return commissionEarned;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getEmail() {

		return email;
	}

	public Integer getId() {

		return id;
	}

	public String getMessage() {

		return message;
	}

	public String getPhone() {

		return phone;
	}

	public List<Product> getProducts() {

		return products;
	}

	public Date getSavedAt() {

		return savedAt;
	}

	public Date getSentAt() {

		return sentAt;
	}

	public List<Service> getServices() {

		return services;
	}

	public String getStatus() {

		return status;
	}

	public String getTitle() {

		return title;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setClientEmail(String clientEmail) {

		this.clientEmail = clientEmail;
	}

	public void setClientId(Integer clientId) {

		this.clientId = clientId;
	}

	public void setClientName(String clientName) {

		this.clientName = clientName;
	}

	public void setClientPhone(String clientPhone) {

		this.clientPhone = clientPhone;
	}

	public void setClientPhoto(String clientPhoto) {

		this.clientPhoto = clientPhoto;
	}

	public void setCommissionEarned(Double commissionEarned) {

		this.commissionEarned = commissionEarned;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setEmail(String email) {

		this.email = email;
	}

	public void setId(Integer id) {

		this.id = id;
	}

	public void setMessage(String message) {

		this.message = message;
	}

	public void setPhone(String phone) {

		this.phone = phone;
	}

	public void setProducts(List<Product> products) {

		this.products = products;
	}

	public void setSavedAt(Date savedAt) {

		this.savedAt = savedAt;
	}

	public void setSentAt(Date sentAt) {

		this.sentAt = sentAt;
	}

	public void setServices(List<Service> services) {

		this.services = services;
	}

	public void setStatus(String status) {

		this.status = status;
	}

	public void setTitle(String title) {

		this.title = title;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public static final Creator<BeautyScript> CREATOR = new Creator<BeautyScript>() {

		@Override
		public BeautyScript createFromParcel(Parcel source) {

			return new BeautyScript(source);
		}

		@Override
		public BeautyScript[] newArray(int size) {

			return new BeautyScript[size];
		}
	};

	public BeautyScript() {

	}

	private BeautyScript(Parcel in) {

		// readValue pairs with writeValue, which records a type tag, so a null id reads back as
		// null.
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.title = in.readString();
		this.clientId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.clientName = in.readString();
		this.clientEmail = in.readString();
		this.clientPhone = in.readString();
		this.clientPhoto = in.readString();
		this.message = in.readString();
		this.createdAt = (Date) in.readSerializable();
		this.updatedAt = (Date) in.readSerializable();
		this.savedAt = (Date) in.readSerializable();
		this.sentAt = (Date) in.readSerializable();
		this.status = in.readString();
		// readList fills an existing list, so products is created before reading.
		this.products = new ArrayList<>();
		in.readList(this.products, Product.class.getClassLoader());
		// A null commission was written as 0.0, so it reads back as 0.0, not null.
		this.commissionEarned = in.readDouble();
		this.phone = in.readString();
		this.email = in.readString();

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeValue(id);
		dest.writeString(title);
		dest.writeValue(clientId);
		dest.writeString(clientName);
		dest.writeString(clientEmail);
		dest.writeString(clientPhone);
		dest.writeString(clientPhoto);
		dest.writeString(message);
		// Null dates pass through writeSerializable and come back null.
		dest.writeSerializable(createdAt);
		dest.writeSerializable(updatedAt);
		dest.writeSerializable(savedAt);
		dest.writeSerializable(sentAt);
		dest.writeString(status);
		dest.writeList(products);
		// writeDouble takes a primitive, so null is written as 0.0.
		dest.writeDouble(commissionEarned != null ? commissionEarned : 0.0);
		dest.writeString(phone);
		dest.writeString(email);
	}

}
