/*
 * Collects a payment and turns it into a JSON request body. A transaction holds a type, a total,
 * optional client and appointment ids, and two lists of line items. The add methods wrap each
 * Service in a quick-pay or regular line item, and toJson assembles the object, leaving out null
 * ids, empty lists and unset Square fields. type must be set before toJson runs.
 */
package com.jaldalix.sdk.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    public List<TransactionService> quickPayServices;
    public Integer clientId;
    public Integer appointmentId;
    public List<TransactionService> regularServices;
    public Integer transactionId;
    public String squareClientTransactionId;
    public String squareStatus;
    public String squareTransactionId;
    public Double total;
    public TransactionTypeEnum type;

    /**
     * Both lists start empty so the add methods can append at once; type, total and the ids stay
     * null until set.
     */
    public Transaction() {
        this.quickPayServices = new ArrayList<>();
        this.regularServices = new ArrayList<>();
    }

    /**
     * Builds a transaction ready for toJson as soon as type is not null; clientId and
     * appointmentId may be null and are then left out of the JSON.
     */
    public Transaction(TransactionTypeEnum type,
                       Double total,
                       Integer clientId,
                       Integer appointmentId) {
        this.type = type;
        this.total = total;
        this.quickPayServices = new ArrayList<>();
        this.regularServices = new ArrayList<>();
        this.clientId = clientId;
        this.appointmentId = appointmentId;
    }

    private JsonArray toJsonArray(List<TransactionService> services) {
        // Returns null, not an empty array, for a null or empty list; the caller then skips the
        // key entirely.
        JsonArray array = null;
        if (services != null && !services.isEmpty()) {
            array = new JsonArray();
            for (TransactionService item : services) {
                // Each line item produces its own JsonObject, so the two kinds of service give
                // different keys within the array.
                array.add(item.toJson());
            }
        }
        return array;
    }

    public void addToQuickPayService(Service service) {
        // Copies the service's name and price at this moment; changing the Service later does not
        // change the line item.
        this.quickPayServices.add(new TransactionQuickPayService(service));
    }

    public void addToRegularService(Service service) {
        // The line item picks its id from the Service when it is created.
        this.regularServices.add(new TransactionRegularService(service));
    }

    public Integer getTransactionId() {
        return transactionId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setSquareClientTransactionId(String squareClientTransactionId) {
        this.squareClientTransactionId = squareClientTransactionId;
    }

    public void setSquareStatus(String squareStatus) {
        this.squareStatus = squareStatus;
    }

    public void setSquareTransactionId(String squareTransactionId) {
        this.squareTransactionId = squareTransactionId;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(TransactionTypeEnum type) {
        this.type = type;
    }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("total", this.total);
        // Calls getName on type, so a null type throws NullPointerException; the JSON carries
        // "quickpay" or "regular", not the enum constant name.
        obj.addProperty("type", this.type.getName());
        if (this.clientId != null) {
            obj.addProperty("clientId", this.clientId);
        }
        if (this.appointmentId != null) {
            obj.addProperty("appointmentId", this.appointmentId);
        }
        // Quick-pay items go under "quickPayServicesList" and regular items under "servicesList";
        // with neither added, both keys are absent.
        if (this.quickPayServices != null && !this.quickPayServices.isEmpty()) {
            JsonArray array = toJsonArray(this.quickPayServices);
            if (array != null) {
                obj.add("quickPayServicesList", array);
            }
        }
        if (this.regularServices != null && !this.regularServices.isEmpty()) {
            JsonArray array = toJsonArray(this.regularServices);
            if (array != null) {
                obj.add("servicesList", array);
            }
        }
        // The three Square values are sent only when set, so a transaction built by either
        // constructor carries none of them.
        if (this.squareClientTransactionId != null) {
            obj.addProperty("squareClientTransactionId", this.squareClientTransactionId);
        }
        if (this.squareTransactionId != null) {
            obj.addProperty("squareTransactionId", this.squareTransactionId);
        }
        if (this.squareStatus != null) {
            obj.addProperty("squareStatus", this.squareStatus);
        }
        return obj;
    }

}
