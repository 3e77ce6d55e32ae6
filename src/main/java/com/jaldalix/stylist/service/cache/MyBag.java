/*
 * Holds a product bag prepared for a client, with an id, a contact string and a message. Each
 * mutator changes a field or the list and then calls CacheService.getInstance().save(), so every
 * edit is persisted at once.
 */
package com.jaldalix.stylist.service.cache;

import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.stylist.service.CacheService;

import java.util.ArrayList;
import java.util.List;

public class MyBag {

    public Integer id;
    public Client client;
    public String phoneOrEmail;
    public String message;
    public List<Product> products = new ArrayList<>();

    public void addProduct(Product item) {
        products.add(item);
        CacheService.getInstance().save();
    }

    /**
     * Resets every field to null and empties the list, then saves once. The list object itself is
     * kept, so earlier references from getProducts see it empty.
     */
    public void clear() {
        this.id = null;
        this.client = null;
        this.message = null;
        products.clear();
        this.phoneOrEmail = null;
        CacheService.getInstance().save();
    }

    /**
     * The list is cleared before copying, so passing this bag's own list leaves it empty.
     */
    public void clearAndAddProducts(List<Product> products) {
        this.products.clear();
        this.products.addAll(products);
        CacheService.getInstance().save();
    }

    public Client getClient() {
        return client;
    }

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneOrEmail() { return phoneOrEmail; }

    /**
     * Returns the live list, so edits made through it are not saved.
     */
    public List<Product> getProducts() {
        return products;
    }

    public boolean isEmpty() {
        return products.isEmpty();
    }

    /**
     * Removes only the first product equal to the argument. An absent product leaves the list
     * unchanged, but the bag is still saved.
     */
    public void removeProduct(Product product) {
        products.remove(product);
        CacheService.getInstance().save();
    }

    public void setClient(Client client) {
        this.client = client;
        CacheService.getInstance().save();
    }

    public void setId(Integer id) {
        this.id = id;
        CacheService.getInstance().save();
    }

    public void setMessage(String message) {
        this.message = message;
        CacheService.getInstance().save();
    }

    public void setPhoneOrEmail(String phoneOrEmail) {
        this.phoneOrEmail = phoneOrEmail;
        CacheService.getInstance().save();
    }

    /**
     * Counts entries, so a product added twice counts twice.
     */
    public int size() { return products.size(); }
}
