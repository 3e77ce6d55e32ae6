/*
 * Turns a Service into a quick-pay line item, keeping its name as the note and its price as the
 * amount for toJson.
 */
package com.jaldalix.sdk.object;

import com.google.gson.JsonObject;

public class TransactionQuickPayService implements TransactionService {
    public String note;
    public Double amount;

    public TransactionQuickPayService(Service service) {
        this.note = service.getName();
        this.amount = service.getPrice();
    }

    @Override
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("note", this.note);
        obj.addProperty("amount", this.amount);
        return obj;
    }
}
