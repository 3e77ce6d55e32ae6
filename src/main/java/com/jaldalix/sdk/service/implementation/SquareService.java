/*
 * Links a Square account to the server by sending an authorization code and state, checking
 * capabilities and revoking the token, and saves and updates point-of-sale transactions. Each
 * public method calls one ServerApi endpoint and passes the outcome to a SimpleResponse. Only
 * saveTransaction reads the reply body: it copies the server-assigned id into the Transaction.
 * updateTransaction puts that id in its URL path, so a transaction is saved before it is updated.
 * The single shared instance gets a rebuilt api on every getInstance call.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Transaction;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public class SquareService {
    public static final String TOKEN_NOT_FOUND_ERROR = "Square access token not found";
    /**
     * JSON field names for request and reply bodies; of these, only KEY_CODE, KEY_STATE and
     * KEY_POS_TRANSACTION_ID are read or written in this class.
     */
    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_APPOINTMENT_ID = "appointmentId";
    public static final String KEY_POS_TRANSACTION_ID = "posTransactionId";
    public static final String KEY_SQUARE_TRANSACTION_ID = "squareTransactionId";
    public static final String KEY_SQUARE_CLIENT_TRANSACTION_ID = "squareClientTransactionId";
    public static final String KEY_SQUARE_STATUS = "squareStatus";
    public static final String KEY_TYPE = "type";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_NOTE = "note";
    public static final String KEY_REGULAR_SERVICE_ID = "beautyProServicesId";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_QUICK_PAY_SERVICES = "quickPayServicesList";
    public static final String KEY_REGULAR_SERVICES = "servicesList";
    public static final String KEY_NAME = "name";
    public static final String KEY_PRICE = "price";
    public static final String KEY_CODE = "code";
    public static final String KEY_STATE = "state";
    public static final String KEY_ERROR = "error";
    public static final String KEY_ERROR_DENY = "access_denied";
    public static final String KEY_ERROR_DESCRIPTION = "error_description";
    public static final String KEY_ERROR_DESCRIPTION_DENY = "user_denied";
    public static SquareService instance;
    /**
     * Built once when the constructor runs; getInstance then replaces it on each call.
     */
    public ServerApi api = init();

    /**
     * Synchronized so that concurrent first calls cannot create two instances; the client is
     * rebuilt on every call, not only on first creation, so all holders of the shared instance use
     * the newest one.
     */
    public static synchronized SquareService getInstance() {
        if (instance == null) {
            instance = new SquareService();
        }

        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        // The builder is asked for a ServerApi implementation, and its result is cast to that
        // interface.
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Builds the body {"code": code, "state": state} for sendAuthorizationCode; Gson stores a null
     * argument as JsonNull rather than leaving the field out.
     */
    private JsonObject toJson(String code, String state) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_CODE, code);
        jsonObject.addProperty(KEY_STATE, state);
        return jsonObject;
    }

    /**
     * Success means only that the request completed; the reply body is ignored.
     */
    public void checkCapabilities(final SimpleResponse callback) {
        api.checkCapabilities(new com.jaldalix.sdk.callback.Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Calls the revoke endpoint and reports only success or failure to the caller.
     */
    public void clearToken(final SimpleResponse callback) {
        api.revokeToken(new com.jaldalix.sdk.callback.Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The reply must be a JSON object holding a non-zero posTransactionId before the caller hears
     * success.
     */
    public void saveTransaction(final Transaction transaction, final SimpleResponse callback) {
        api.saveTransaction(transaction.toJson(), new com.jaldalix.sdk.callback.Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement element) {
                // Example: {"posTransactionId": 42} stores 42 on the transaction and calls
                // onSuccess; a missing key or a non-object reply reports the fixed connection
                // message instead.
                if (element.isJsonObject()
                        && ((JsonObject) element).has(SquareService.KEY_POS_TRANSACTION_ID)) {
                    Integer transactionId = ((JsonObject) element).get(SquareService.KEY_POS_TRANSACTION_ID).getAsInt();
                    // A returned id of 0 counts as not saved, so the transaction keeps its old id
                    // and the caller gets an error.
                    if (!transactionId.equals(0)) {
                        transaction.setTransactionId(transactionId);
                        callback.onSuccess();
                    } else {
                        callback.onError("We are unable to connect to the Brightline servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    }
                } else {
                    callback.onError("We are unable to connect to the Brightline servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The reply body is ignored; the code and state are sent together in the body built by toJson.
     */
    public void sendAuthorizationCode(String code, String state, final SimpleResponse callback) {
        api.sendAuthorizationCode(toJson(code, state), new com.jaldalix.sdk.callback.Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The transaction id from a prior save becomes the {transactionId} path segment, and the
     * transaction's JSON is sent as the PUT body.
     */
    public void updateTransaction(final Transaction transaction, final SimpleResponse callback) {
        api.updateTransaction(
                transaction.getTransactionId(),
                transaction.toJson(),
                new SimpleResponse() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                });
    }

    /**
     * Retrofit interface in asynchronous style: each method returns nothing and reports through
     * its Callback, and every request asks for a JSON reply.
     */
    public interface ServerApi {
        @Headers("Accept:application/json")
        @POST("/square/token")
        void sendAuthorizationCode(@Body JsonObject data, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @GET("/square/capabilities")
        void checkCapabilities(Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @GET("/square/revoke")
        void revokeToken(Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @POST("/postransactions/v1/save")
        void saveTransaction(@Body JsonObject data, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @PUT("/postransactions/v1/{transactionId}")
        void updateTransaction(@Path("transactionId") Integer transactionId, @Body JsonObject object, Callback<retrofit.client.Response> callback);
    }
}
