/*
 * Sends a rating and feedback entry to POST /feedback/v1 and returns the server's message text.
 * Gson turns the RatingAndFeedback object into a JSON tree by reflection, and that tree is posted.
 * The reply is accepted only when it is an object with a "message" field, and every other reply
 * becomes an error. Unlike the other services here, ServerApi takes a Response<JsonElement>
 * directly.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.RatingAndFeedback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public class RatingAndFeedbackService {

    public static final String KEY_MESSAGE = "message";

    public static RatingAndFeedbackService instance;
    public ServerApi api = init();

    public interface ServerApi {

        @POST("/feedback/v1")
        @Headers({"Accept:application/json"})
        void sendFeedback(
                @Body JsonObject params,
                Response<JsonElement> callback
        );

    }

    /**
     * Get instance (Singleton).
     */
    public static synchronized RatingAndFeedbackService getInstance() {
        // Same lazy singleton as the other services: the instance is created once under the class
        // lock, but api is rebuilt on every call.
        if (instance == null) {
            instance = new RatingAndFeedbackService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    //=============================================================================================
    // Private Methods
    //=============================================================================================

    private JsonObject toJson(RatingAndFeedback object) {
        // A default Gson serializes the object's fields into a tree. The cast assumes that the
        // result is a JSON object.
        Gson gson = new Gson();
        JsonElement json = gson.toJsonTree(object);
        return (JsonObject) json;
    }

    //=============================================================================================
    // Public Methods
    //=============================================================================================

    /**
     * Send Rating And Feedback.
     */
    public void sendRatingAndFeedback(RatingAndFeedback feedback, final Response<String> callback) {
        JsonObject json = toJson(feedback);
        api.sendFeedback(json, new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {

                // Non-object bodies and bodies without "message" both yield the generic server
                // error, so onSuccess only ever receives a non-null message.
                if (!(element instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jObject = (JsonObject) element;
                String message = null;

                // A present "message" value is read with getAsString. A JSON null or object value
                // makes Gson throw instead of returning.
                if (jObject.has(KEY_MESSAGE)) {
                    message = jObject.get(KEY_MESSAGE).getAsString();
                }

                if (message == null) {
                    callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                } else {
                    callback.onSuccess(message);
                }
            }
        });
    }

}
