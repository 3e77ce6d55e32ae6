/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A stylist's account: sign-in credentials, card data, and the profile in the JSON form that
 * GET /beautypros/v1 answers (StylistService.toObject keys: firstName, job, salonList, gallery,
 * businessHours, isSubscribed, ...). Read from the "accounts" array of seed.json by Gson.
 */
public class Account {

    public int id;
    public String email;
    public String password;
    /**
     * The 12-character CosmoProf card number and the customer account number; lookups accept
     * either.
     */
    public String cardNumber;
    public String accountNumber;
    public String billingZip;
    public String countryCode;
    public String cpGuid;
    /**
     * Sent by the next sign-in, which then clears it.
     */
    public boolean firstLogin;
    /**
     * Business address from the card registration (name, address1, address2, city, state, zip,
     * salonPhone). When absent, sign-in reports the first salon of the profile.
     */
    public JsonObject businessAddress;
    public JsonObject profile = new JsonObject();

    private transient Map<String, Object> data;

    /**
     * Per-stylist data of one area, created by init on first use. Areas keep e.g. their clients or
     * appointments here under their own name.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T data(String area, Supplier<T> init) {
        if (data == null) {
            data = new HashMap<>();
        }
        Object value = data.get(area);
        if (value == null) {
            value = init.get();
            data.put(area, value);
        }
        return (T) value;
    }

    public String firstName() {
        return string(profile, "firstName");
    }

    public String lastName() {
        return string(profile, "lastName");
    }

    public String phoneNumber() {
        return string(profile, "phoneNumber");
    }

    /**
     * The first entry of the profile's salonList, or null.
     */
    public JsonObject salon() {
        JsonElement list = profile.get("salonList");
        if (list instanceof JsonArray && ((JsonArray) list).size() > 0 && ((JsonArray) list).get(0).isJsonObject()) {
            return ((JsonArray) list).get(0).getAsJsonObject();
        }
        return null;
    }

    /**
     * The stylist as GET /beautypros/v1 answers it: a copy of the profile with the account's id,
     * e-mail and card fields ("cpguid" in lower case, as StylistService reads it) and the count of
     * unread messages in its inbox (MessageRoutes).
     */
    public JsonObject toStylistJson(Store store) {
        JsonObject json = profile.deepCopy();
        json.addProperty("id", id);
        putString(json, "email", email);
        putString(json, "cpCardNumber", cardNumber);
        putString(json, "cpAccountNumber", accountNumber);
        putString(json, "cpguid", cpGuid);
        json.addProperty("unreadMessagesCount", MessageRoutes.unreadCount(this, store));
        return json;
    }

    /**
     * Adds a string field, leaving it out when value is null: the SDK calls getAsString on fields
     * that are present, which fails on JSON null.
     */
    public static void putString(JsonObject obj, String key, String value) {
        if (value != null) {
            obj.addProperty(key, value);
        }
    }

    /**
     * The string value of key, or null when it is absent, null or not a primitive.
     */
    public static String string(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JsonElement element = obj.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
