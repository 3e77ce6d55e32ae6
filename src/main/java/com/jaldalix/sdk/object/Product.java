package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Catalog product. ProductService fills it from the server's JSON; SerializedName keeps the same
 * keys when Gson writes it, inside a BeautyScript body or the cached bag. associatedProducts are
 * the other sizes of the same product, themselves Products. Two products are equal when they
 * have the same non-null id. It is Parcelable so it can pass between Android components.
 */
public class Product implements Parcelable {

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @SerializedName("productId")
    public Integer id;
    public String name;
    public String imageUrl;
    public String thumbnail;
    public String manufacturer;
    public String manufacturerImage;
    public String sku;
    public String productSize;
    public String description;
    public Float rating;
    public Integer reviewCount;
    public Double price;
    /**
     * A nonzero special price replaces price.
     */
    public Double specialPrice;
    @SerializedName("isFavorite")
    public boolean favorite;
    public List<Product> associatedProducts;

    public Product() {
    }

    public List<Product> getAssociatedProducts() {
        return associatedProducts;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public String getProductSize() {
        return productSize;
    }

    public Float getRating() {
        return rating;
    }

    public Integer getReviewCount() {
        return reviewCount;
    }

    public Double getSpecialPrice() {
        return specialPrice;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAssociatedProducts(List<Product> associatedProducts) {
        this.associatedProducts = associatedProducts;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerImage(String manufacturerImage) {
        this.manufacturerImage = manufacturerImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setProductSize(String productSize) {
        this.productSize = productSize;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setReviewCount(Integer reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSpecialPrice(Double specialPrice) {
        this.specialPrice = specialPrice;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Equality by id lets the bag remove a product restored from the cache, and lets product
     * lists drop a product that a later page repeats. A product without an id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Product)) {
            return false;
        }
        return id != null && id.equals(((Product) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    // ----------------------------------------------------------------
    // Parcelable
    // ----------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Product(Parcel). writeValue keeps null numbers null, and
     * associatedProducts are parcelled recursively.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(thumbnail);
        dest.writeString(manufacturer);
        dest.writeString(manufacturerImage);
        dest.writeString(sku);
        dest.writeString(productSize);
        dest.writeString(description);
        dest.writeValue(rating);
        dest.writeValue(reviewCount);
        dest.writeValue(price);
        dest.writeValue(specialPrice);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeList(associatedProducts);
    }

    @SuppressWarnings("unchecked")
    private Product(Parcel in) {
        ClassLoader classLoader = Product.class.getClassLoader();
        id = (Integer) in.readValue(classLoader);
        name = in.readString();
        imageUrl = in.readString();
        thumbnail = in.readString();
        manufacturer = in.readString();
        manufacturerImage = in.readString();
        sku = in.readString();
        productSize = in.readString();
        description = in.readString();
        rating = (Float) in.readValue(classLoader);
        reviewCount = (Integer) in.readValue(classLoader);
        price = (Double) in.readValue(classLoader);
        specialPrice = (Double) in.readValue(classLoader);
        favorite = in.readByte() != 0;
        // A list written as null comes back null.
        associatedProducts = in.readArrayList(classLoader);
    }
}
