/*
 * Describes a named category with an id and a list of subcategories of the same type, so a whole
 * category tree is parcelled recursively. writeList writes each child, which then writes its own
 * children. writeToParcel and the Parcel constructor use the same order: subcategories, id, then
 * name.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProductCategory implements Parcelable {

	public static final Creator<ProductCategory> CREATOR = new Creator<ProductCategory>() {

		@Override
		public ProductCategory createFromParcel(Parcel source) {
			return new ProductCategory(source);
		}

		@Override
		public ProductCategory[] newArray(int size) {
			return new ProductCategory[size];
		}
	};

	public List<ProductCategory>	subcategories;
	public Integer					id;
	public String					name;

	public ProductCategory() {
		super();
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ProductCategory> getSubCategories() {
		return subcategories;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubcategories(List<ProductCategory> subcategories) {
		this.subcategories = subcategories;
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
		// A null list is written as an empty list, so after unparcelling subcategories is empty
		// rather than null.
		if (subcategories != null) {
			dest.writeList(subcategories);
		} else {
			dest.writeList(new ArrayList<ProductCategory>());
		}
		// writeValue keeps a type tag, so a null id reads back as null.
		dest.writeValue(id);
		dest.writeString(name);
	}

	public ProductCategory(Parcel in) {
		// Each child is rebuilt through the CREATOR, using this class's loader, before the
		// parent's own id and name are read.
		subcategories = in.readArrayList(ProductCategory.class.getClassLoader());
		id = (Integer) in.readValue(Integer.class.getClassLoader());
		name = in.readString();
	}
}
