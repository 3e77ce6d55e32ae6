/*
 * Holds one article with text fields, two dates and a set of category names, and passes it between
 * components as a Parcel. getMainCategory takes the first category in the set's iteration order
 * and falls back to "All". Parcelling flattens the categories to a String array and rebuilds them
 * into a LinkedHashSet, so the order written is the order restored. After unparcelling the set is
 * never null. The write and read sequences must stay in the same order.
 */
package com.jaldalix.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class InspirationArticle implements Parcelable {

    public static final Creator<InspirationArticle> CREATOR = new Creator<InspirationArticle>() {
        @Override
        public InspirationArticle createFromParcel(Parcel source) {
            return new InspirationArticle(source);
        }

        @Override
        public InspirationArticle[] newArray(int size) {
            return new InspirationArticle[size];
        }
    };

    /**
     * A primitive int, so an article with no id set holds 0 rather than null.
     */
    public int           id;
    public String        title;
    public String        excerpt;
    public String        link;
    public String        imageUrl;
    public String        author;
    public Date          date;
    public String        content;
    /**
     * The iteration order depends on the Set passed in; after unparcelling it is a LinkedHashSet
     * in written order.
     */
    public Set<String>   categories;
    public Date          readAt;

    public String getAuthor() {
        return author;
    }

    public Set<String> getCategories() {
        return categories;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    /**
     * @return First category, otherwise "All"
     */
    public String getMainCategory() {
        // Example: a set iterating "Color" then "Cuts" gives "Color"; a null or empty set gives
        // "All". With a set that has no fixed order, which category comes first is not
        // predictable.
        if (categories != null && !categories.isEmpty()) {
            return categories.iterator().next();
        }
        return "All";
    }

    public Date getReadAt() {
        return readAt;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // ----------------------------------------------------------------
    // Parcelable
    // ----------------------------------------------------------------

    public InspirationArticle() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must match a read in the private constructor, position for position.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(excerpt);
        dest.writeString(link);
        dest.writeString(imageUrl);
        dest.writeString(author);
        dest.writeSerializable(date);
        dest.writeString(content);
        // A null set is written as an empty array, so the reader always finds an array, and the
        // set comes back empty rather than null.
        if (categories != null) {
            String[] tempCategories = new String[categories.size()];
            // toArray fills the presized array in the set's iteration order, which fixes the order
            // in which the categories are restored.
            categories.toArray(tempCategories);
            dest.writeStringArray(tempCategories);
        } else {
            dest.writeStringArray(new String[0]);
        }
        dest.writeSerializable(readAt);
    }

    private InspirationArticle(Parcel in) {
        id = in.readInt();
        title = in.readString();
        excerpt = in.readString();
        link = in.readString();
        imageUrl = in.readString();
        author = in.readString();
        date = (Date) in.readSerializable();
        content = in.readString();
        // The null check covers a parcel whose array was written as null, so the set is still
        // built.
        String[] tempIds = in.createStringArray();
        if (tempIds == null) {
            tempIds = new String[0];
        }
        // LinkedHashSet keeps the array's order and drops any duplicate names.
        categories = new LinkedHashSet<>();
        Collections.addAll(categories, tempIds);
        // readAt is read last, matching its position in writeToParcel.
        readAt = (Date) in.readSerializable();
    }
}
