/*
 * Wraps a Retrofit REST API for beauty scripts, converting between BeautyScript objects and Gson
 * JSON trees and reporting every result through asynchronous Response callbacks. Each public call
 * forwards its arguments or a serialized script to ServerApi and then checks the shape of the JSON
 * reply. List calls expect a beautyScripts array, single loads go through fromJson, and create,
 * update and send expect a message string. A reply of the wrong shape becomes one fixed error
 * text, while transport errors pass their own message through unchanged. Submitting chains an
 * update before a send, so the script needs the server id that create stores on it.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public class BeautyScriptService {

        /**
         * Values sent as the type query parameter of the send endpoint: the email variants pass 1
         * and the SMS variants pass 2.
         */
        public static final Integer TYPE_EMAIL = 1;
        public static final Integer TYPE_SMS = 2;

        /**
         * JSON keys read by fromJson and the reply handlers; fromJson accepts the id under either
         * spelling, but create reads only the camel-case one.
         */
        public static final String KEY_BEAUTYSCRIPT_ID = "beautyscriptId";
        public static final String KEY_BEAUTYSCRIPT_UNDERSCORE_ID = "beautyscript_id";
        public static final String KEY_BEAUTY_SCRIPTS = "beautyScripts";
        public static final String KEY_TITLE = "title";
        public static final String KEY_COMMISSION_EARNED = "commissionEarned";
        public static final String KEY_CLIENT_ID = "clientId";
        public static final String KEY_CLIENT_NAME = "clientName";
        public static final String KEY_CLIENT_EMAIL = "clientEmail";
        public static final String KEY_CLIENT_PHONE = "clientPhone";
        public static final String KEY_CLIENT_PHOTO = "clientPhotoUrl";
        public static final String KEY_MESSAGE = "message";
        public static final String KEY_PRODUCTS = "products";
        public static final String KEY_SERVICES = "services";
        public static final String KEY_CREATED_AT = "createdAt";
        public static final String KEY_UPDATED_AT = "updatedAt";
        public static final String KEY_SAVED_AT = "saved_at";
        public static final String KEY_SENT_AT = "sent_at";
        public static final String KEY_STATUS = "status";
        public static final String KEY_PHONE = "phone";
        public static final String KEY_EMAIL = "email";

        public static final String KEY_STYLIST_ID = "stylistId";
        public static final String KEY_SEARCH = "search";
        public static final String KEY_SORT_BY = "sortby";

        /**
         * Created lazily by getInstance; being public, it can also be read directly by other code.
         */
        public static BeautyScriptService instance;

        /**
         * Each construction builds a ServerApi proxy at once through init, so a service created
         * with new can make calls without going through getInstance.
         */
        public ServerApi api = init();

        /**
         * Every method is asynchronous and returns void; the service passes a
         * Response<JsonElement> as the callback, whose onSuccess receives the parsed JSON and
         * whose onError receives a message string.
         */
        public interface ServerApi {
                @Headers("Accept:application/json")
                @POST("/beautyscripts/v1/save")
                void create(@Body JsonObject script, Callback<retrofit.client.Response> callback);

                @GET("/beautyscripts/v1/{id}")
                @Headers("Accept:application/json")
                void get(@Path("id") Integer id, Callback<retrofit.client.Response> callback);

                /**
                 * Retrofit leaves null query parameters out of the URL, so getList, which passes
                 * four nulls, requests the list with no filters.
                 */
                @GET("/beautyscripts/v1")
                @Headers("Accept:application/json")
                void search(
                        @Query("search") String search,
                        @Query("clientId") Integer clientId,
                        @Query("status") String status,
                        @Query("sortby") String sortby,
                        Callback<retrofit.client.Response> callback
                );

                @Headers("Accept:application/json")
                @POST("/beautyscripts/v1/send/{id}")
                void send(@Path("id") Integer id, @Query("type") Integer type, @Body String emptyString, Callback<retrofit.client.Response> callback);

                /**
                 * The whole serialized script is sent as the body to the path of its id.
                 */
                @Headers("Accept:application/json")
                @PUT("/beautyscripts/v1/{id}")
                void update(@Path("id") Integer id, @Body JsonObject script, Callback<retrofit.client.Response> callback);
        }

        /**
         * Synchronized so that two threads cannot both find instance null and each build a
         * separate service.
         */
        public static synchronized BeautyScriptService getInstance() {
                if (instance == null) {
                        instance = new BeautyScriptService();
                }

                // Runs on every call, not only on first creation, so each caller replaces api with
                // a newly built proxy.
                instance.api = instance.init();

                return instance;
        }

        /**
         * Shared by sendByEmail, sendBySms and submit; the caller gets the server's message string
         * on success, or the fixed error text when the reply is not a JSON object or has no
         * message key.
         */
        private void send(final Integer id, final Integer type, final Response<String> callback) {
                // The empty string satisfies the body parameter that the send endpoint declares.
                api.send(id, type, "", new Response<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement data) {
                                // instanceof is also false for null, so an empty reply takes this
                                // branch as well.
                                if (!(data instanceof JsonObject)) {
                                        callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");

                                        return;
                                }

                                final JsonObject root = (JsonObject)data;

                                if (!root.has(KEY_MESSAGE)) {
                                        callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");

                                        return;
                                }

                                // Send the result message down
                                final String message = root.get(KEY_MESSAGE).getAsString();

                                callback.onSuccess(message);
                        }

                        @Override
                        public void onError(String message) {
                                callback.onError(message);
                        }
                });
        }



        /**
         * With isDraft true the stored script is sent by id as is; with false the local changes
         * are PUT first, and the send happens only after the update succeeds, so a failed update
         * never leads to a send. isDraft must not be null because it is unboxed here, and
         * script.getId() must hold a server id in both branches.
         */
        private void submit(final Boolean isDraft, final BeautyScript script, final Integer type, final Response<String> callback) {
                if (isDraft) {
                        send(script.getId(), type, callback);
                } else {
                        update(script, new Response<String>() {
                                @Override
                                public void onSuccess(String data) {
                                        // The outer this reaches the service's send from inside
                                        // the anonymous callback; the update's own message is
                                        // dropped, so the caller only sees the result of the send.
                                        BeautyScriptService.this.send(script.getId(), type, callback);
                                }

                                @Override
                                public void onError(String message) {
                                        callback.onError(message);
                                }
                        });
                }
        }

        /**
         * Gson serializes by reflection, so the request's field names come from BeautyScript's own
         * fields rather than from the KEY_ constants used for reading replies.
         */
        private JsonObject toJson(final BeautyScript script) {
                final JsonObject json = (JsonObject) new Gson().toJsonTree(script);
                return json;
        }

        /**
         * Returns null rather than an empty list when the reply is not an object or has no
         * beautyScripts array; search treats null as failure, while an empty array gives an empty
         * list and a success.
         */
        private List<BeautyScript> toObjectArray(JsonElement json) {
                if (!(json instanceof JsonObject)) {
                        return null;
                }

            final JsonObject root = (JsonObject) json;
            if (root.has(KEY_BEAUTY_SCRIPTS) && root.get(KEY_BEAUTY_SCRIPTS).isJsonArray()) {
                final JsonArray array = root.get(KEY_BEAUTY_SCRIPTS).getAsJsonArray();
                return fromJsonArray(array);
            }

            return null;
        }

        /**
         * Create a beauty script
         *
         * @param script script to be created
         * @param callback sends the response
         */

         public void create(final BeautyScript script, final Response<String> callback) {
            // The script is serialized before the id exists, so any id already set on it is sent
            // as well.
            JsonObject json = toJson(script);

            api.create(json, new Response<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        if (data instanceof JsonObject) {
                            JsonObject root = (JsonObject) data;

                            // The presence of the new id is the success test; on success the id is
                            // written into the caller's script, which later update and send calls
                            // depend on.
                            if (root.has(KEY_BEAUTYSCRIPT_ID)) {
                                int beautyscriptId = root.get(KEY_BEAUTYSCRIPT_ID).getAsInt();
                                String message = root.get(KEY_MESSAGE).getAsString();

                                // Set the beauty script id
                                script.setId(beautyscriptId);

                                // Send the result down
                                callback.onSuccess(message);
                            } else {
                                callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                            }
                        } else {
                                callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                        }
                }

                // Transport and HTTP errors pass their message straight through to the caller.
                @Override
                public void onError(String message) {
                        callback.onError(message);
                }
            });
         }

        /**
         * Returns null for a non-object, including null, and for an empty object {}, so load can
         * tell an empty reply from a real script; every other field is read through Helper.
         */
        public BeautyScript fromJson(final JsonElement json) {
                if (!(json instanceof JsonObject)) {
                        return null;
                }

                if (json.getAsJsonObject().entrySet().isEmpty()) {
                        return null;
                }

                JsonObject root = (JsonObject)json;
                final BeautyScript beautyScript = new BeautyScript();
                Integer id = Helper.getInteger(root, KEY_BEAUTYSCRIPT_ID);
                // If the camel-case lookup yields 0, the id comes from beautyscript_id instead;
                // for example, beautyscriptId 0 with beautyscript_id 7 gives id 7.
                beautyScript.setId(id == 0 ? Helper.getInteger(root, KEY_BEAUTYSCRIPT_UNDERSCORE_ID) : id);
                beautyScript.setTitle(Helper.getString(root, KEY_TITLE));
                beautyScript.setClientId(Helper.getInteger(root, KEY_CLIENT_ID));
                beautyScript.setClientName(Helper.getString(root, KEY_CLIENT_NAME));
                beautyScript.setClientEmail(Helper.getString(root, KEY_CLIENT_EMAIL));
                beautyScript.setClientPhone(Helper.getString(root, KEY_CLIENT_PHONE));
                beautyScript.setClientPhoto(Helper.getString(root, KEY_CLIENT_PHOTO));
                beautyScript.setMessage(Helper.getString(root, KEY_MESSAGE));
                beautyScript.setCreatedAt(Helper.getDate(root, KEY_CREATED_AT));
                beautyScript.setUpdatedAt(Helper.getDate(root, KEY_UPDATED_AT));
                beautyScript.setSavedAt(Helper.getDate(root, KEY_SAVED_AT));
                beautyScript.setSentAt(Helper.getDate(root, KEY_SENT_AT));
                beautyScript.setStatus(Helper.getString(root, KEY_STATUS));

                // Nested arrays are converted by the ProductService and ServiceService singletons;
                // when a key is missing or is not an array, the setter is skipped and the field
                // keeps whatever BeautyScript sets by default.
                if (root.has(KEY_PRODUCTS) && root.get(KEY_PRODUCTS).isJsonArray()) {
                        final JsonArray array = root.get(KEY_PRODUCTS).getAsJsonArray();
                        beautyScript.setProducts(ProductService.getInstance().toList(array));
                }

                if (root.has(KEY_SERVICES) && root.get(KEY_SERVICES).isJsonArray()) {
                        final JsonArray array = root.get(KEY_SERVICES).getAsJsonArray();
                        beautyScript.setServices(ServiceService.getInstance().toList(array));
                }

                beautyScript.setCommissionEarned(Helper.getDouble(root, KEY_COMMISSION_EARNED));
                beautyScript.setPhone(Helper.getString(root, KEY_PHONE));
                beautyScript.setEmail(Helper.getString(root, KEY_EMAIL));

                return beautyScript;
        }

        /**
         * Keeps one entry per element in array order, including null wherever fromJson rejects an
         * element, so the list size always equals the array size; for example, [{"title":"a"}, {}]
         * gives two entries, the second null.
         */
        public List<BeautyScript> fromJsonArray(JsonArray array) {
                int size = array.size();
                List<BeautyScript> list = new ArrayList<BeautyScript>(size);
                for (int i = 0; i < size; i++) {
                        BeautyScript beautyScript = fromJson(array.get(i));
                        list.add(beautyScript);
                }

                return list;
        }

        /**
         * Unfiltered and unsorted search; results and errors reach the callback exactly as they do
         * in search.
         */
        public void getList(final Response<List<BeautyScript>> callback) {
                search(null, null, null, null, callback);
        }

        /**
         * Called both when the api field is initialized and on every getInstance call; the
         * helper's result is cast to ServerApi.
         */
        public ServerApi init() {
                return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
        }

        /**
         * Find the beauty script with the given ID
         *
         */

        public void load(final Integer id, final Response<BeautyScript> callback) {
                // The reply is parsed with fromJson, and a null result, from an empty object or a
                // non-object, is reported as the fixed error text instead of being delivered as
                // null.
                api.get(id, new Response<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement data) {
                                final BeautyScript list = BeautyScriptService.this.fromJson(data);
                                if (list == null) {
                                        callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                                } else {
                                        callback.onSuccess(list);
                                }
                        }

                        @Override
                        public void onError(String message) {
                                callback.onError(message);
                        }
                });
        }

        public void search(
                String search,
                Integer clientId,
                String status,
                String sortBy,
                Response<List<BeautyScript>> callback
        ) {
                // Arguments go to the query unchanged, and any of them may be null to leave that
                // filter out of the URL.
                this.api.search(search, clientId, status, sortBy, new Response<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement data) {
                                // Only a reply that is an object with a beautyScripts array counts
                                // as success.
                                final List<BeautyScript> list = BeautyScriptService.this.toObjectArray(data);
                                if (list == null) {
                                        callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                                } else {
                                        callback.onSuccess(list);
                                }
                        }

                        @Override
                        public void onError(String message) {
                                callback.onError(message);
                        }
                });
        }

        /**
         * Fixes status to "Sent" and sort order to createdAt, so only the keyword and client id
         * vary between calls.
         */
        public void searchPastScriptsByKeywordAndClientId(
            String query,
            Integer clientId,
            Response<List<BeautyScript>> callback
        ) {
            this.search(query, clientId, "Sent", "createdAt", callback);
        }

        /**
         * Send a beauty script with email
         *
         * @param id        beauty script id to be used
         * @param callback  sends the response
         */

         public void sendByEmail(final Integer id, final Response<String> callback) {
            // The id must belong to a script already stored on the server, such as one that create
            // has filled in.
            send(id, BeautyScriptService.TYPE_EMAIL, callback);
         }

        /**
         * Send a beauty script with SMS
         *
         * @param id        beauty script id to be used
         * @param callback  sends the response
         */

         public void sendBySms(final Integer id, final Response<String> callback) {
            // Same flow as sendByEmail with type 2 in the query.
            send(id, BeautyScriptService.TYPE_SMS, callback);
         }

        /**
         * Submit your beauty script, updating it first unless told otherwise
         *
         * @param isDraft if true the script is sent as is, otherwise it is updated before sending
         * @param beautyScript script object to be saved or sent
         * @param callback sends the response
         */

        public void submitByEmail(
                final Boolean isDraft,
                final BeautyScript beautyScript,
                final Response<String> callback
        ) {
                // Delegates to submit with type 1, so the update-then-send order described there
                // applies.
                submit(isDraft, beautyScript, BeautyScriptService.TYPE_EMAIL, callback);
        }

        /**
         * SMS counterpart of submitByEmail; submit receives type 2.
         */
        public void submitBySms(
                final Boolean isDraft,
                final BeautyScript beautyScript,
                final Response<String> callback
        ) {
                submit(isDraft, beautyScript, BeautyScriptService.TYPE_SMS, callback);
        }

        /**
         * The script needs a server id, which is used in the path, and the whole serialized script
         * is sent, not only the changed fields.
         */
        public void update(final BeautyScript script, final Response<String> callback) {
                final JsonObject json = toJson(script);

                this.api.update(script.getId(), json, new Response<JsonElement>() {
                        @Override
                        public void onError(String message) {
                                callback.onError(message);
                        }

                        @Override
                        public void onSuccess(JsonElement data) {
                                // A null or non-object reply counts as failure even when the HTTP
                                // call itself succeeded.
                                if (!(data instanceof JsonObject)) {
                                        callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                                        return;
                                }

                                final JsonObject root = (JsonObject)data;

                                // Success requires a message key; the caller receives that string,
                                // and submit's chained send starts only after this point.
                                if (root.has(KEY_MESSAGE)) {
                                        final String message = root.get(KEY_MESSAGE).getAsString();
                                        callback.onSuccess(message);
                                } else {
                                        callback.onError("We are unable to connect to the Example servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                                }
                        }
                });
        }
}
