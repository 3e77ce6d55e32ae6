/*
 * Keeps the checkout in progress, a client and a list of services, and turns it into a
 * Transaction. Each mutator calls CacheService.getInstance().save() after changing state. The
 * transient transaction field stays out of serialized forms that honour the modifier and is
 * rebuilt by an initTransaction overload.
 */
package com.jaldalix.stylist.service.cache;

import app.util.TextHelper;

import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.Transaction;
import com.jaldalix.sdk.object.TransactionTypeEnum;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.service.CacheService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Cart {

    public Client client;
    /**
     * Insertion order is kept and duplicates are allowed, so a service added twice is counted
     * twice in getTotal.
     */
    public List<Service> items = new ArrayList<>();
    public transient Transaction transaction;

    public void addItem(Service item) {
        items.add(item);
        CacheService.getInstance().save();
    }

    public void clear() {
        this.client = null;
        items.clear();
        CacheService.getInstance().save();
    }

    /**
     * Replaces the contents in place, so references taken from getItems see the change. Passing
     * this cart's own list leaves it empty, because the list is cleared before the copy.
     */
    public void clearAndAddItems(List<Service> items) {
        this.items.clear();
        this.items.addAll(items);
        CacheService.getInstance().save();
    }

    public Client getClient() {
        return client;
    }

    /**
     * Returns the live list, so edits made through it are not saved.
     */
    public List<Service> getItems() {
        return items;
    }

    public String getStringifiedTotal() {
        return TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(getTotal())).toString();
    }

    public BigDecimal getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (Service item : items) {
            // Each price goes through its double value. With prices 20 and 15.5 the total is 35.5,
            // and an empty cart gives zero.
            total = total.add(new BigDecimal(item.getPrice().doubleValue()));
        }
        return total;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * Replaces any earlier transaction. The total is read once here, so later cart edits do not
     * change it. Services are split by id sign: an id of -3 goes to quick pay, and 0 or 7 goes to
     * regular.
     */
    public Transaction initTransaction(TransactionTypeEnum type) {
        transaction = new Transaction();
        transaction.setTotal(getTotal().doubleValue());
        transaction.setType(type);

        if (client != null) {
            transaction.setClientId(client.getClientId());
        }
        if (items != null && !items.isEmpty()) {
            // Negative service ids mark quick-pay services
            for (Service service : items) {
                if (service.getServiceId() < 0) {
                    transaction.addToQuickPayService(service);
                } else {
                    transaction.addToRegularService(service);
                }
            }
        }
        return transaction;
    }

    /**
     * Builds from the caller's values instead of the cart, so the cart's client, items and total
     * are not read. Null or empty lists are skipped.
     */
    public Transaction initTransaction(TransactionTypeEnum type, Double oldTotal, List<Service> qpItems, List<Service> items, Integer clientId, Integer apptId) {
        transaction = new Transaction(type, oldTotal, clientId, apptId);
        if (qpItems != null && !qpItems.isEmpty()) {
            for (Service qpItem : qpItems) {
                transaction.addToQuickPayService(qpItem);
            }
        }
        if (items != null && !items.isEmpty()) {
            for (Service item : items) {
                transaction.addToRegularService(item);
            }
        }
        return transaction;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setClient(Client client) {
        this.client = client;
        CacheService.getInstance().save();
    }
}
