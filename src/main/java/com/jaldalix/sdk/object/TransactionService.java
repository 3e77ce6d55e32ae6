/*
 * Common shape for line items, each turning itself into a JsonObject.
 */
package com.jaldalix.sdk.object;

import com.google.gson.JsonObject;

public interface TransactionService {
    JsonObject toJson();
}
