/*
 * Reads, deletes and marks as read the user's messages through one Retrofit proxy. getMessages
 * parses the "messages" array into Message objects with toList and toObject. markAsRead and
 * markUrbanMessageAsRead both answer with the server's appRatingFlag, and deleteMessage only
 * reports success or failure. Transport errors pass through unchanged, and a list reply that
 * toList cannot read becomes a fixed error text.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Message;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class MessageService {

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGES = "messages";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_SENT_AT = "sentAt";
    public static final String KEY_READ_AT = "readAt";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_IS_EXCLUSIVE = "isExclusive";
    public static final String KEY_IS_FEATURE = "isFeature";
    public static final String KEY_IMAGE_URL = "imageURL";
    public static final String KEY_NAME = "name";
    public static final String KEY_APP_RATING_FLAG = "appRatingFlag";
    /**
     * Shared instance; getInstance replaces its api proxy on every call.
     */
    public static MessageService instance;
    public ServerApi api = init();

    public static synchronized MessageService getInstance() {
        if (instance == null) {
            instance = new MessageService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Serializes every field of the Message with a default Gson, using the Java field names as
     * keys. The cast relies on a non-null Message, which Gson turns into a JSON object.
     */
    private JsonObject toJson(Message message) {
        Gson gson = new Gson();
        return (JsonObject) gson.toJsonTree(message);
    }

    /**
     * Returns null for a non-object reply or one without a "messages" array. Entries that are not
     * objects are skipped, so the list may be shorter than the array, or empty.
     */
    private List<Message> toList(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) jsonElement;
        if (!jsonObject.has(KEY_MESSAGES) ||
                !jsonObject.get(KEY_MESSAGES).isJsonArray()) {
            return null;
        }

        JsonArray jsonArray = jsonObject.get(KEY_MESSAGES).getAsJsonArray();
        List<Message> messages = new ArrayList<>();

        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            Message message = toObject(jsonArray.get(i));
            if (message != null) {
                messages.add(message);
            }
        }

        return messages;
    }

    /**
     * Maps reply keys to fields: messageId to id, message to content, imageURL to imageUrl, and
     * isFeature and isExclusive to the two flags. Each read goes through Helper, so defaults for
     * absent keys are Helper's.
     */
    private Message toObject(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) jsonElement;
        Message message = new Message();

        message.setId(Helper.getInteger(jsonObject, KEY_MESSAGE_ID));
        message.setEmail(Helper.getString(jsonObject, KEY_EMAIL));
        message.setSubject(Helper.getString(jsonObject, KEY_SUBJECT));
        message.setContent(Helper.getString(jsonObject, KEY_MESSAGE));
        message.setFeature(Helper.getBoolean(jsonObject, KEY_IS_FEATURE));
        message.setSentAt(Helper.getDate(jsonObject, KEY_SENT_AT));
        message.setReadAt(Helper.getDate(jsonObject, KEY_READ_AT));
        message.setExlusive(Helper.getBoolean(jsonObject, KEY_IS_EXCLUSIVE));
        message.setImageUrl(Helper.getString(jsonObject, KEY_IMAGE_URL));
        message.setName(Helper.getString(jsonObject, KEY_NAME));

        return message;
    }

    public void deleteMessage(Integer messageId, final SimpleResponse callback) {
        // The Integer id is unboxed into the path segment of DELETE /messages/v1/{id}, and the
        // reply body is ignored.
        api.deleteMessage(messageId, new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                callback.onSuccess();
            }
        });
    }

    public void getMessages(final Response<List<Message>> callback) {
        // All five paging and sorting arguments are null, which Retrofit leaves out, so the
        // request carries no query string.
        api.getMessages(null, null, null, null, null, new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                List<Message> messages = toList(jsonElement);

                if (messages != null) {
                    callback.onSuccess(messages);
                } else {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }
        });
    }

    public void markAsRead(Integer messageId, final SimpleResponse callback) {
        JsonObject json = new JsonObject();
        // The body is {"messageId": id}. Unlike the inspiration markAsRead, this reply is read for
        // the rating flag.
        json.addProperty(KEY_MESSAGE_ID, messageId);

        api.markAsRead(json, new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                // A reply without the flag reads as false; one not shaped as an object throws
                // here, inside the callback.
                boolean appRatingFlag = Helper.getBoolean((JsonObject) jsonElement, KEY_APP_RATING_FLAG);
                callback.onSuccess(appRatingFlag);
            }
        });
    }

    public void markUrbanMessageAsRead(String message, final SimpleResponse callback) {
        // This request carries no body or query. Its reply is read for appRatingFlag exactly as in
        // markAsRead.
        api.markUrbanMessageAsRead(new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                boolean appRatingFlag = Helper.getBoolean((JsonObject) jsonElement, KEY_APP_RATING_FLAG);
                callback.onSuccess(appRatingFlag);
            }
        });
    }

    /**
     * Only getMessages takes query parameters. markAsRead posts a body, and deleteMessage puts the
     * id in the path.
     */
    public interface ServerApi {

        @GET("/messages/v1")
        @Headers("Accept:application/json")
        void getMessages(@Query("pagination") Boolean pagination, @Query("page") Integer page, @Query("pageSize") Integer pageSize,
                         @Query("sortBy") String sortBy, @Query("sortOrder") String sortOrder, Callback<retrofit.client.Response> response);

        @POST("/messages/v1/read")
        @Headers("Accept:application/json")
        void markAsRead(@Body JsonObject body, Callback<retrofit.client.Response> response);

        @DELETE("/messages/v1/{id}")
        @Headers("Accept:application/json")
        void deleteMessage(@Path("id") int messageId, Callback<retrofit.client.Response> response);

        @GET("/messages/v1/urbanRead")
        @Headers("Accept:application/json")
        void markUrbanMessageAsRead(Callback<retrofit.client.Response> response);

    }

}
