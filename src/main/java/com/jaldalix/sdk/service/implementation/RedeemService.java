/*
 * Redeems an offer code with POST /beautypros/v1/redeem and returns the server's message. redeem
 * wraps the code in a one-field JSON body. Its callback accepts only an object reply carrying a
 * "message" string and sends every other outcome to onError.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public class RedeemService {

    public static RedeemService instance;

    public ServerApi api = init();

    public interface ServerApi {

        @POST("/beautypros/v1/redeem")
        @Headers({"Accept:application/json"})
        void redeem(
                @Body JsonObject params,
                Callback<retrofit.client.Response> callback
        );

    }

    /**
     * Get instance (Singleton).
     */
    public static synchronized RedeemService getInstance() {
        // Same lazy singleton as the other services: the instance is created once under the class
        // lock, but api is rebuilt on every call.
        if (instance == null) {
            instance = new RedeemService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    //=============================================================================================
    // Public Methods
    //=============================================================================================

    /**
     * Redeem offer code
     *
     * @param offerCode: Offer code
     */
    public void redeem(String offerCode, final Response<String> callback) {
        // The body is {"offerCode": offerCode}, so "SPRING10" is sent as {"offerCode":"SPRING10"}.
        // A null code becomes a JSON null value.
        JsonObject params = new JsonObject();
        params.addProperty("offerCode", offerCode);
        api.redeem(params, new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement response) {

                // A reply that is not a JSON object gets the generic server error without any
                // parsing.
                if (!(response instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jObject = (JsonObject) response;

                String message = null;
                // The message key is read literally. A present but JSON null value makes
                // getAsString throw, so message stays null only when the key is missing, and that
                // case is reported as an error.
                if (jObject.has("message")) {
                    message = jObject.get("message").getAsString();
                }

                if (message == null) {
                    callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                // Reached only with a non-null message.
                callback.onSuccess(message);

            }

        });
    }

}
