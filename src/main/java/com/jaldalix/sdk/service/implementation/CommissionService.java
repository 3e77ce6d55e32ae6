/*
 * Sends a commission withdrawal request to /commissions/v2/withdraw and turns the server's JSON
 * reply into a single message string for the caller. getInstance keeps one shared service and
 * rebuilds its Retrofit proxy on each call. withdrawToPaypal builds the request body with toJson,
 * posts it through ServerApi, and adapts the JSON reply for a Response<String> callback. Transport
 * errors pass through unchanged, while a reply that is not an object carrying "message" becomes a
 * fixed error text.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.callback.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public class CommissionService {

    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static CommissionService instance;
    public ServerApi api = init();

    /**
     * Every call, not only the first, replaces api with a newly built proxy. The field initializer
     * also builds one, so the very first call builds two.
     */
    public static synchronized CommissionService getInstance() {
        if (instance == null) {
            instance = new CommissionService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * A null amount, username or password is still written, as a JSON null, because Gson's
     * addProperty stores a null value as JsonNull.
     */
    private JsonObject toJson(Double amount, String username, String password) {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_AMOUNT, amount);
        json.addProperty(KEY_USERNAME, username);
        json.addProperty(KEY_PASSWORD, password);
        json.addProperty(KEY_SOURCE, "app");
        // Outside the Canada flavor the countryCode key is still present, with a JSON null value,
        // rather than being left out.
        json.addProperty(KEY_COUNTRY_CODE, LoxaBeautySdk.isCanadaFlavor() ? "CA" : null);
        return json;
    }

    public void withdrawToPaypal(Double amount, String username, String password, final Response<String> callback) {
        api.withdrawToPaypal(toJson(amount, username, password), new Response<JsonElement>() {
            @Override
            public void onError(int status, String message, String subMessage, String error) {
                callback.onError(status, message, subMessage, error);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                // Only an object reply can carry the message, so an array, primitive or null reply
                // is reported as an error rather than a success.
                if (!(jsonElement instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jsonObject = (JsonObject) jsonElement;
                // The server's "message" text is what the caller receives on success. A
                // well-formed object without that key counts as a failure.
                if (jsonObject.has(KEY_MESSAGE)) {
                    String messageText = jsonObject.get(KEY_MESSAGE).getAsString();
                    callback.onSuccess(messageText);
                } else {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }

            }
        });
    }

    public interface ServerApi {

        @Headers("Accept:application/json")
        @POST("/commissions/v2/withdraw")
        void withdrawToPaypal(@Body JsonObject json, Callback<retrofit.client.Response> response);

    }

}
