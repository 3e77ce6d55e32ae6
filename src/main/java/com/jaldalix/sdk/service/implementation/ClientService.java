/*
 * Manages client records on a REST backend: the Retrofit interface ServerApi declares the
 * endpoints, and ClientService wraps each call, turning the Gson reply into Client, ClientMedia, a
 * count or a message before handing it to the caller's SimpleResponse or Response callback.
 * Outgoing data takes three shapes: a Gson-reflected JsonObject for plain create and update, a
 * multipart part map built from the KEY_ constants when a photo or media file is attached, and a
 * batch map holding a clients array plus numbered image parts. Every network call is asynchronous,
 * so results arrive only through the callbacks, and add and addWithPhoto write the server-assigned
 * id back into the Client they were given. getInstance shares one service whose api is rebuilt on
 * each call, and getList records the last page number in the static TOTAL_PAGES. Two local search
 * helpers filter lists that are already loaded by name, phone or email.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import android.text.TextUtils;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.module.RestAdapterModule;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.ClientMedia;
import com.jaldalix.sdk.object.client.ClientList;
import com.jaldalix.sdk.object.client.ClientListModel;
import com.jaldalix.sdk.utils.Helper;
import com.jaldalix.sdk.utils.MimeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public class ClientService
{
    /**
     * JSON keys and multipart part names shared by the parsers, the part-map builders and the
     * query parameters below; changing a value changes the wire format for every method that uses
     * it.
     */
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CLIENTS = "clients";
    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_CLIENT_MEDIA_ID = "client_media_id";
    public static final String KEY_CLIENT_UNDERSCORE_ID = "client_id";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_DRAFT_BEAUTY_SCRIPT = "products";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FILE_TYPE = "filetype";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_LAST_INVITE_DATE = "lastInviteDate";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_LAST_PAGE = "lastPage";
    public static final String KEY_MEDIA_LIST = "mediaList";
    public static final String KEY_MEDIA_RELATIVE_URL = "media_relative_url";
    public static final String KEY_NOTES = "note";
    public static final String KEY_PAST_APPTS = "previousAppointments";
    public static final String KEY_PAST_BEAUTY_SCRIPTS = "recommendations";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PHOTO_URL = "photoUrl";
    public static final String KEY_STYLIST_ID = "stylistId";
    public static final String KEY_UPDATED_AT = "updated_at";
    /**
     * Upper bound on the digits left after a phone-like search string is stripped of formatting
     * and a leading country code; a longer result makes both filter methods return an empty list.
     */
    public static final int PHONE_NUMBER_LENGTH = 10;
    /**
     * Mutable and static, so it is shared across all instances; toObjectArray overwrites it
     * whenever a list reply carries lastPage, and it keeps the old value when the reply has no
     * such key.
     */
    public static int TOTAL_PAGES = 0;
    public static final String KEY_STATUS_OK = "ok";
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    /**
     * The '#' is a placeholder that createClientsWithPhoto replaces with the photo's list index,
     * giving part names such as image0 and image2.
     */
    public static final String KEY_IMAGE = "image#";
    public static final String KEY_MEDIA = "media";
    public static final String KEY_PAGES = "page";
    public static final String KEY_PAGESIZE = "pageSize";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_SORT_ORDER = "sortOrder";
    public static final String KEY_SORT_BY = "sortBy";
    public static final String KEY_PAGINATION = "pagination";

    /**
     * Retrofit endpoint declarations; each method returns void and takes a Callback, so Retrofit
     * runs the request asynchronously and reports through that callback. Multipart variants take a
     * PartMap whose values may be plain values or TypedFile parts.
     */
    public interface ServerApi
    {
        @Headers("Accept:application/json")
        @POST("/clients/v1")
        public void create(@Body JsonObject data, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @Multipart
        @POST("/clients/v1")
        public void createWithPhoto(@PartMap Map<String, Object> data, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @Multipart
        @POST("/clients/v1/batch")
        public void createClientsWithPhoto(@PartMap Map<String, Object> data, Callback<retrofit.client.Response> callback);

        @DELETE("/clients/v1/{id}")
        @Headers("Accept:application/json")
        public void delete(@Path("id") Integer clientId,
                           Callback<retrofit.client.Response> callback);

        @GET("/clients/v1")
        @Headers("Accept:application/json")
        public void get(Callback<retrofit.client.Response> callback);

        @GET("/clients/v1/{id}")
        @Headers("Accept:application/json")
        public void get(@Path("id") Integer clientId,
                        Callback<retrofit.client.Response> callback);

        @Multipart
        @POST("/clients/v1/{id}" + "/media")
        @Headers("Accept:application/json")
        void addClientMedia(@Path("id") Integer existingClientId,
                            @PartMap Map<String, Object> data,
                            Callback<retrofit.client.Response> callback);

        @DELETE("/clients/v1/{clientId}" + "/media/{mediaId}")
        @Headers("Accept:application/json")
        void removeClientMedia(@Path("clientId") Integer clientId,
                               @Path("mediaId") Integer mediaId,
                               Callback<retrofit.client.Response> callback);


        /**
         * Paged, sortable listing on the v3 path; the service always sends pagination=true and
         * passes page as a page number, not a count of pages.
         */
        @GET("/clients/v3")
        @Headers("Accept:application/json")
        public void getPagination(@Query(KEY_PAGINATION) Boolean pagination,
                                  @Query(KEY_PAGESIZE) Integer pageSize,
                                  @Query(KEY_PAGES) Integer page,
                                  @Query(KEY_SORT_BY) String sortBy,
                                  @Query(KEY_SORT_ORDER) String sortOrder,
                                  Callback<retrofit.client.Response> callback);

        /**
         * Same v3 path as getPagination, but sends only the search query, so no paging or sort
         * parameters go with it.
         */
        @GET("/clients/v3")
        @Headers("Accept:application/json")
        public void getClientsWithSearch(@Query("search") String textSearch,
                                  Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @PUT("/clients/v1/{id}")
        public void update(@Path("id") Integer clientId,
                           @Body JsonObject data,
                           Callback<retrofit.client.Response> callback);

        @Multipart
        @PUT("/clients/v1/{id}")
        @Headers("Accept:application/json")
        public void updateWithPhoto(@Path("id") Integer clientId,
                           @PartMap Map<String, Object> data,
                           Callback<retrofit.client.Response> callback);
    }

    /**
     * Lazily created singleton, set only by getInstance; the public constructor can still make
     * separate instances with their own api.
     */
    public static ClientService instance;

    /**
     * Retrofit proxy used by every request method except createClientsWithPhoto, which builds its
     * own; getInstance replaces it on each call.
     */
    public ServerApi api;

    /**
     * Builds the Retrofit proxy immediately, so a service is usable as soon as it is constructed.
     */
    public ClientService()
    {
        api = init();
    }

    /**
     * Deletes every non-null file in the list and reports whether all of those deletions
     * succeeded. The loop goes on after a failed delete, because &= evaluates both sides. Example:
     * three files where the second cannot be deleted gives true, false, false and still tries the
     * third.
     */
    private boolean deleteFiles(List<File> files)
    {
        boolean result = true;
        for (File entry: files)
        {
            if (entry != null)
                result &= entry.delete();
        }
        return  result;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances. The api is
     * reassigned on every call, even when the instance already exists, so each caller gets a
     * freshly built proxy.
     */
    public static synchronized ClientService getInstance()
    {
        if (instance == null)
            instance = new ClientService();

        instance.api = instance.init();
        return instance;
    }

    /**
     * Serializes the whole list with Gson using the List<Client> type token, so the JSON field
     * names come from Client's fields by reflection, and stores the resulting array under the
     * clients key of the batch part map.
     */
    private Map<String, Object> toBatchMap(List<Client> list)
    {
        Gson gson = new Gson();
        JsonElement arrayElement = gson.toJsonTree(list, new TypeToken<List<Client>>() {}.getType());
        Map<String, Object> data = new HashMap<>();
        data.put(KEY_CLIENTS, arrayElement.getAsJsonArray());
        return data;
    }

    /**
     * Converts the mediaList array into ClientMedia objects and drops any entry that is not a JSON
     * object. The instanceof test is false for null, so a null argument returns null rather than
     * an empty list.
     */
    private List<ClientMedia> toClientMediaList(JsonArray clientList)
    {
        if (!(clientList instanceof JsonArray))
        {
            return null;
        }

        int length = clientList.size();
        final List<ClientMedia> result = new ArrayList<ClientMedia>(
                length);
        for (int i = 0; i < length; i++)
        {
            // Entries are read by index, and toClientMediaObject returns null for non-objects,
            // which the next check filters out; the result can therefore be shorter than the
            // array.
            final JsonElement element = clientList.get(i);
            ClientMedia item = toClientMediaObject(element);
            if (item != null)
            {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Reads the snake_case media keys (client_media_id, client_id, filetype, media_relative_url,
     * created_at, updated_at) through Helper, which does the type conversion for each field; a
     * non-object element yields null.
     */
    private ClientMedia toClientMediaObject(JsonElement element)
    {
        if (!(element instanceof JsonObject))
        {
            return null;
        }

        JsonObject jsonObject = (JsonObject) element;

        ClientMedia clientMedia = new ClientMedia();

        clientMedia.setId(Helper.getInteger(jsonObject, KEY_CLIENT_MEDIA_ID));
        clientMedia.setClientId(Helper.getInteger(jsonObject, KEY_CLIENT_UNDERSCORE_ID));
        clientMedia.setFileType(Helper.getString(jsonObject, KEY_FILE_TYPE));
        clientMedia.setMediaRelativeUrl(Helper.getString(jsonObject, KEY_MEDIA_RELATIVE_URL));
        clientMedia.setCreatedAt(Helper.getDate(jsonObject, KEY_CREATED_AT));
        clientMedia.setUpdatedAt(Helper.getDate(jsonObject, KEY_UPDATED_AT));

        return clientMedia;
    }


    /**
     * Reflection-based serialization, so the keys sent for create and update are Client's field
     * names as Gson sees them, not the KEY_ constants used by toMap. The cast assumes Client
     * serializes to an object.
     */
    private JsonObject toJson(Client client)
    {
        Gson gson = new Gson();

        JsonElement element = gson.toJsonTree(client);

        return (JsonObject) element;
    }

    /**
     * Builds the text parts for the multipart create and update calls from seven fields only;
     * photoUrl, stylistId, clientId and the nested lists are not sent on these paths.
     */
    private Map<String, Object> toMap(Client client)
    {
        Map<String, Object> data = new HashMap<>();

        data.put(KEY_FIRST_NAME, client.getFirstName());
        data.put(KEY_LAST_NAME, client.getLastName());
        data.put(KEY_EMAIL, client.getEmail());
        data.put(KEY_PHONE, client.getPhone());
        data.put(KEY_GENDER, client.getGender());
        data.put(KEY_ADDRESS, client.getAddress());
        data.put(KEY_NOTES, client.getNotes());

        return data;
    }

    /**
     * Maps one client JSON object onto a Client. Scalar fields go through Helper by KEY_ constant,
     * while nested collections are filled only when the key is present and has the expected JSON
     * type, so a missing or mistyped section leaves that property unset instead of failing. A
     * non-object element returns null.
     */
    private Client toObject(JsonElement element)
    {
        if (!(element instanceof JsonObject))
        {
            return null;
        }

        JsonObject jsonObject = (JsonObject) element;

        Client client = new Client();

        // The id is read from camelCase clientId, while media entries use snake_case client_id;
        // the two key styles are kept apart by the separate constants.
        client.setClientId(Helper.getInteger(jsonObject, KEY_CLIENT_ID));
        client.setFirstName(Helper.getString(jsonObject, KEY_FIRST_NAME));
        client.setLastName(Helper.getString(jsonObject, KEY_LAST_NAME));
        client.setEmail(Helper.getString(jsonObject, KEY_EMAIL));
        client.setPhone(Helper.getString(jsonObject, KEY_PHONE));
        client.setGender(Helper.getString(jsonObject, KEY_GENDER));
        client.setAddress(Helper.getString(jsonObject, KEY_ADDRESS));
        client.setPhotoUrl(Helper.getString(jsonObject, KEY_PHOTO_URL));
        client.setStylistId(Helper.getInteger(jsonObject, KEY_STYLIST_ID));
        client.setLastInviteDate(Helper.getDate(jsonObject, KEY_LAST_INVITE_DATE));
        client.setNotes(Helper.getString(jsonObject, KEY_NOTES));
        // Past appointments and beauty scripts are parsed by the AppointmentService and
        // BeautyScriptService singletons, so this parser depends on their JSON formats. The draft
        // script must be an object and the other two must be arrays.
        if (jsonObject.has(KEY_PAST_APPTS)
                && jsonObject.get(KEY_PAST_APPTS).isJsonArray()) {
            client.setPastAppointments(AppointmentService.getInstance().getPastAppts(jsonObject.get(KEY_PAST_APPTS).getAsJsonArray()));
        }
        if (jsonObject.has(KEY_DRAFT_BEAUTY_SCRIPT)
                && jsonObject.get(KEY_DRAFT_BEAUTY_SCRIPT).isJsonObject()) {
            client.setDraftBeautyScript(BeautyScriptService.getInstance().fromJson(jsonObject.get(KEY_DRAFT_BEAUTY_SCRIPT)));
        }
        if (jsonObject.has(KEY_PAST_BEAUTY_SCRIPTS)
                && jsonObject.get(KEY_PAST_BEAUTY_SCRIPTS).isJsonArray()) {
            client.setPastBeautyScripts(BeautyScriptService.getInstance().fromJsonArray(jsonObject.get(KEY_PAST_BEAUTY_SCRIPTS).getAsJsonArray()));
        }
        // Media goes through this class's own toClientMediaList, which skips entries that are not
        // objects.
        if (jsonObject.has(KEY_MEDIA_LIST) && jsonObject.get(KEY_MEDIA_LIST).isJsonArray())
        {
            client.setMedias(toClientMediaList(jsonObject.get(KEY_MEDIA_LIST).getAsJsonArray()));
        }

        return client;
    }

    /**
     * Parses a list reply shaped like an object with a clients array. It returns null when the
     * reply is not an object or has no clients key, and getList turns that null into an error.
     */
    private List<Client> toObjectArray(JsonElement element)
    {
        if (!(element instanceof JsonObject))
        {
            return null;
        }

        JsonObject jsonObject = (JsonObject) element;

        if (!jsonObject.has(KEY_CLIENTS))
        {
            return null;
        }

        // Side effect on the shared static: a reply with lastPage 5 sets TOTAL_PAGES to 5 for
        // every later reader.
        if (jsonObject.has(KEY_LAST_PAGE)) {
            TOTAL_PAGES = Helper.getInteger(jsonObject, KEY_LAST_PAGE);
        }

        JsonElement element1 = jsonObject.get(KEY_CLIENTS);
        JsonArray asJsonArray1 = element1.getAsJsonArray();
        int length = asJsonArray1.size();
        final List<Client> result = new ArrayList<Client>(length);
        for (int i = 0; i < length; i++)
        {
            // Unlike the media list, entries are not filtered, so a non-object entry becomes a
            // null element and the list keeps its full length.
            final JsonElement element2 = asJsonArray1.get(i);
            Client item1 = toObject(element2);
            result.add(item1);
        }

        return result;
    }

    /**
     * Creates a client from its Gson JSON form. On success the reply must be an object containing
     * clientId; that id is stored into the same Client instance before onSuccess, so the caller
     * can read client.getClientId() in its callback.
     */
    public void add(final Client client,
                    final SimpleResponse responseCallback)
    {
        JsonObject data = toJson(client);

        api.create(data, new Response<JsonElement>()
        {
            @Override
            public void onError(String message)
            {
                responseCallback.onError(message);
            }

            @Override
            public void onSuccess(JsonElement response)
            {
                if (!(response instanceof JsonObject))
                {
                    responseCallback
                            .onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jsonObject = (JsonObject) response;

                // A reply without clientId is reported as the generic connection error, even
                // though the HTTP call itself succeeded.
                if (jsonObject.has(KEY_CLIENT_ID))
                {
                    Integer clientId = jsonObject
                            .get(KEY_CLIENT_ID).getAsInt();

                    // Mutates the caller's object; an integer id of 42 in the reply becomes
                    // client.getClientId() == 42.
                    client.setClientId(clientId);

                    responseCallback.onSuccess();
                } else
                {
                    responseCallback
                            .onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }
        });
    }

    /**
     * Uploads one picture as the media part for an existing client. The checks run in a fixed
     * order: a missing or nonexistent file reports File not found, a file whose picture MIME type
     * cannot be determined reports Not valid file type, and only then is the request sent. The
     * reply body is ignored, so any successful response counts as success.
     */
    public void addClientMedia(final Integer clientId, final File media, final SimpleResponse callback)
    {
        Map<String, Object> param = new HashMap<>();
        if (media != null && media.exists())
        {
           // A null MIME type means MimeHelper did not recognize the file as a supported picture,
           // and the upload is refused before any network work.
           String mimeType = MimeHelper.getMediaPictureMimeType(media);

            if (mimeType == null)
            {
                callback.onError("Not valid file type");
                return;
            }

            param.put(KEY_MEDIA, new TypedFile(mimeType, media));

            api.addClientMedia(clientId, param, new Response<JsonElement>()
            {
                @Override
                public void onError(String errorMessage)
                {
                    callback.onError(errorMessage);
                }

                @Override
                public void onSuccess(JsonElement response)
                {
                    callback.onSuccess();
                }
            });
        }
        else
        {
            callback.onError("File not found");
        }
    }

    /**
     * Creates a client through the multipart endpoint. The photo is optional: a null photo sends
     * only the text parts from toMap, while a non-null photo must exist and have a recognized
     * picture MIME type, or the callback gets an error and no request is made. Success handling
     * matches add, including writing the returned clientId back into the client.
     */
    public void addWithPhoto(final Client client, final File photo, final SimpleResponse callback)
    {
        Map<String, Object> data = toMap(client);
        if (photo != null)
        {
            if (!photo.exists())
            {
                callback.onError("File not found");
                return;
            }

            String mimeType = MimeHelper.getMediaPictureMimeType(photo);

            if (mimeType == null)
            {
                callback.onError("Not valid file type");
                return;
            }

            data.put(KEY_PHOTO, new TypedFile(mimeType, photo));
        }

        // The same reply checks as add: the reply must be an object with clientId, or the caller
        // gets the generic connection error.
        api.createWithPhoto(data, new Response<JsonElement>()
        {
            @Override
            public void onError(String errorMessage)
            {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement response)
            {
                if (!(response instanceof JsonObject))
                {
                    callback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jsonObject = (JsonObject) response;

                if (jsonObject.has(KEY_CLIENT_ID))
                {
                    Integer clientId = jsonObject
                            .get(KEY_CLIENT_ID).getAsInt();

                    client.setClientId(clientId);

                    callback.onSuccess();
                } else
                {
                    callback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }
        });
    }

    /**
     * Creates several clients in one multipart request and reports how many the server accepted.
     * Photos are matched to clients only by list position through the image part names, and a
     * photo that is null, missing or not a recognized picture is skipped without an error. The
     * photo files are deleted once the request finishes, whether it succeeds or fails.
     */
    public void createClientsWithPhoto (final List<Client> clients, final List<File> photos, final Response<Integer> responseCallback)
    {
        Map<String, Object> data = toBatchMap(clients);

        // Iterates over photos, not clients, so the index i is what links a photo to the client at
        // the same position; skipped photos leave a gap in the numbering rather than shifting
        // later ones.
        for (int i = 0; i < photos.size(); i++)
        {
            File photo = photos.get(i);

            if (photo != null && photo.exists()) {

                String mimeType = MimeHelper.getMediaPictureMimeType(photo);

                if (mimeType != null) {
                    TypedFile filename = new TypedFile(mimeType, photo);
                    // Example: photo index 3 becomes part name image3.
                    data.put(KEY_IMAGE.replace("#", String.valueOf(i)), filename);
                }
            }
        }

        // Uses a dedicated adapter from RestAdapterModule with HTML escaping disabled instead of
        // the shared api, presumably so the Gson-serialized clients array keeps characters that
        // escaping would rewrite; this call is not affected by getInstance rebuilding api.
        ServerApi serverApi = new RestAdapterModule<ServerApi>().getBuilderWithDisabledHtmlEscaping(ServerApi.class);
        serverApi.createClientsWithPhoto(data, new Response<JsonElement>()
        {
            @Override
            public void onError(String message)
            {
                // Files are removed on both outcomes, so the caller must not rely on the photo
                // files existing after the callback.
                deleteFiles(photos);
                responseCallback.onError(message);
            }

            @Override
            public void onSuccess(JsonElement response)
            {
                // Deletion happens before the reply is examined, so the files are gone even when
                // the reply is then reported as an error.
                deleteFiles(photos);
                if (!(response instanceof JsonObject)) {
                    responseCallback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jsonObject = (JsonObject) response;

                // A reply object without a clients key is an error. A clients key that is not an
                // array, or an empty array, still succeeds with a count of 0.
                if (jsonObject.has(KEY_CLIENTS))
                {
                    int successCount = 0;
                    if (jsonObject.has(KEY_CLIENTS) && jsonObject.get(KEY_CLIENTS).isJsonArray())
                    {
                        JsonArray clientsArray = jsonObject.getAsJsonArray(KEY_CLIENTS);

                        if (clientsArray != null && clientsArray.size() > 0)
                        {
                            for (JsonElement element:clientsArray)
                            {
                                JsonObject item = (JsonObject)element;
                                // Each array entry is cast to an object and counted only when its
                                // status is the string ok. Example: entries with statuses ok,
                                // error and ok give a count of 2.
                                if (item.has(KEY_STATUS) && KEY_STATUS_OK.equals(item.get(KEY_STATUS).getAsString()))
                                {
                                    successCount++;
                                }
                            }
                        }
                    }

                    responseCallback.onSuccess(successCount);
                } else {
                    responseCallback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }
        });
    }


    /**
     * Deletes a client by id and passes the server's message string to the caller. A reply that is
     * not an object, or an object without message, is reported as the generic connection error.
     */
    public void delete(Integer id, final Response<String> responseCallback)
    {
        api.delete(id, new Response<JsonElement>()
        {
            @Override
            public void onError(String errorMessage)
            {
                responseCallback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement)
            {
                if (!(jsonElement instanceof JsonObject)) {
                    responseCallback
                            .onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jsonObject = (JsonObject) jsonElement;

                // The variable holds the message text, not an array, despite its name.
                if (jsonObject.has(KEY_MESSAGE)) {
                    String jsonArray = jsonObject
                            .get(KEY_MESSAGE).getAsString();

                    responseCallback.onSuccess(jsonArray);
                } else {
                    responseCallback
                            .onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }
        });
    }

    /**
     * Requests one page of clients from the v3 endpoint. The pages argument is sent as the page
     * query value, and pagination is always true. The reply arrives already typed as
     * ClientListModel through the Response adapter, so this method only turns a null model into
     * the generic error.
     */
    public void getClientListWithPagination(int pageSize, int pages, String sortBy, String sortOrder, final Response<ClientListModel> responseCallback)
    {
        api.getPagination(true, pageSize, pages, sortBy, sortOrder, new Response<ClientListModel>() {
            @Override
            public void onError(String message) {
                responseCallback.onError(message);
            }

            @Override
            public void onSuccess(ClientListModel result)
            {
                if (result == null) {
                    responseCallback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                else
                {
                    responseCallback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Server-side search on the same v3 endpoint as the paged listing; only a null ClientListModel
     * is treated as an error.
     */
    public void getClientListWithSearch(String textSearch, final Response<ClientListModel> responseCallback)
    {
        api.getClientsWithSearch(textSearch, new Response<ClientListModel>() {
            @Override
            public void onError(String message) {
                responseCallback.onError(message);
            }

            @Override
            public void onSuccess(ClientListModel result)
            {
                if (result == null) {
                    responseCallback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                else
                {
                    responseCallback.onSuccess(result);
                }
            }
        });
    }


    /**
     * Filters a loaded list locally and returns a new list, leaving the input unchanged.
     * Phone-like input is normalized first, then each client is kept if the filter appears, as a
     * literal substring, in its full name or email (case-insensitive) or in its phone as stored
     * (case-sensitive). Example: +1 (555) 123-4567 strips to 15551234567, drops the leading 1 to
     * give 5551234567, which is 10 digits and is searched for.
     */
    public List<Client> getFilteredClients(String filter, List<Client> list)
    {

        final List<Client> result = new ArrayList<Client>();
        filter = filter.trim();

        // The filter is trimmed before this check, so whitespace-only input counts as empty and
        // returns an empty list.
        if (TextUtils.isEmpty(filter) ||
                list == null ||
                list.isEmpty())
        {
            return result;
        }

        // Phone-like input: strip formatting and a leading country code
        if ((filter.startsWith("(") || filter.startsWith("+") || filter.substring(0, 1).matches("\\d")) && !filter.contains("@"))
        {
            // Removes the characters ( / ) - N , . * ; # + and space. If this leaves an empty
            // string, the empty pattern matches any name, so every client with a non-null name is
            // returned.
            filter = filter.replaceAll("[(/)\\-N,.*;#+ ]", "");
            // Only one country-code prefix is removed: a leading 1, or else a leading 001.
            // replaceFirst removes the first occurrence, which here is the prefix itself.
            if (filter.startsWith("1")) {
                filter = filter.replaceFirst("1", "");
            } else if (filter.startsWith("001")) {
                filter = filter.replaceFirst("001", "");
            }

            // Example: 55512345678 keeps 11 digits after stripping (no leading 1), exceeds
            // PHONE_NUMBER_LENGTH and returns no matches.
            if (filter.length() > PHONE_NUMBER_LENGTH)
            {
                return result;
            }
        }

        // The else-if chain adds each client at most once even if several fields match.
        // Pattern.quote makes regex characters in the filter match literally; the phone branch is
        // the only case-sensitive one.
        for (final Client client : list)
        {
            if (client.getFullName() != null && Pattern
                    .compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE)
                    .matcher(client.getFullName())
                    .find()) {
                result.add(client);
            } else if (client.getPhone() != null && Pattern
                    .compile(Pattern.quote(filter))
                    .matcher(client.getPhone())
                    .find()) {
                result.add(client);
            } else if (client.getEmail() != null && Pattern
                    .compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE)
                    .matcher(client.getEmail())
                    .find()) {
                result.add(client);
            }
        }

        return result;
    }

    /**
     * Same normalization and early returns as getFilteredClients, but for ClientList rows and
     * matching only the full name, case-insensitively. A phone-like filter is still stripped, so
     * it will match only names that contain those digits.
     */
    public List<ClientList> getFilteredClientsPage(String filter, List<ClientList> list)
    {

        final List<ClientList> result = new ArrayList<ClientList>();
        filter = filter.trim();

        if (TextUtils.isEmpty(filter) ||
                list == null ||
                list.isEmpty())
        {
            return result;
        }

        // Phone-like input: strip formatting and a leading country code
        if ((filter.startsWith("(") || filter.startsWith("+") || filter.substring(0, 1).matches("\\d")) && !filter.contains("@"))
        {
            filter = filter.replaceAll("[(/)\\-N,.*;#+ ]", "");
            if (filter.startsWith("1")) {
                filter = filter.replaceFirst("1", "");
            } else if (filter.startsWith("001")) {
                filter = filter.replaceFirst("001", "");
            }

            if (filter.length() > PHONE_NUMBER_LENGTH)
            {
                return result;
            }
        }

        // Rows with a null full name are never included.
        for (final ClientList client : list)
        {
            if (client.getFullName() != null && Pattern
                    .compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE)
                    .matcher(client.getFullName())
                    .find()) {
                result.add(client);
            }
        }

        return result;
    }

    /**
     * Fetches all clients from the v1 endpoint and parses them with toObjectArray, which also
     * updates TOTAL_PAGES when the reply carries lastPage. A reply that is not an object or lacks
     * the clients key becomes the generic connection error.
     */
    public void getList(final Response<List<Client>> responseCallback)
    {
        api.get(new Response<JsonElement>()
        {
            @Override
            public void onError(String errorMessage)
            {
                responseCallback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement)
            {
                List<Client> clients = toObjectArray(jsonElement);
                if (clients == null)
                {
                    responseCallback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                else
                {
                    responseCallback.onSuccess(clients);
                }
            }
        });
    }

    /**
     * Builds the Retrofit proxy through TextHelper's adapter builder; the constructor and
     * getInstance both call this, so each call yields a new proxy.
     */
    public ServerApi init()
    {
        ServerApi serverApi = (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);

        return serverApi;
    }

    /**
     * Fetches one client by id and parses it with toObject, including nested appointments, beauty
     * scripts and media; only a reply that is not a JSON object is reported as an error.
     */
    public void load(Integer clientId,
                     final Response<Client> responseCallback)
    {
        api.get(clientId, new Response<JsonElement>()
        {
            @Override
            public void onError(String errorMessage)
            {
                responseCallback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement)
            {
                Client result = toObject(jsonElement);
                if (result == null)
                {
                    responseCallback.onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                } else
                {
                    responseCallback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Deletes one media item of a client. Both ids go into the path, and like delete the caller
     * receives the reply's message string or the generic error when it is missing.
     */
    public void removeMediaClient(Integer clientId, Integer mediaId,
            final Response<String> responseCallback)
    {
        api.removeClientMedia(clientId, mediaId, new Response<JsonElement>()
        {
            @Override
            public void onError(String errorMessage)
            {
                responseCallback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement)
            {
                if (!(jsonElement instanceof JsonObject)) {
                    responseCallback
                            .onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jsonObject = (JsonObject) jsonElement;

                if (jsonObject.has(KEY_MESSAGE)) {
                    String jsonArray = jsonObject
                            .get(KEY_MESSAGE).getAsString();

                    responseCallback.onSuccess(jsonArray);
                } else {
                    responseCallback
                            .onError("We are unable to connect to the CosmoProf servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }
        });
    }

    /**
     * Sends the full Gson form of the client to the PUT endpoint, using the id already stored on
     * the client, so the client must have been created or loaded first. The reply body is ignored;
     * any successful response means success.
     */
    public void update(final Client client, final SimpleResponse responseCallback)
    {
        JsonObject data = toJson(client);
        // client.getClientId() supplies the path id; the same value is also inside the serialized
        // body if Client exposes it as a field.
        api.update(client.getClientId(), data, new Response<JsonElement>()
        {
            @Override
            public void onError(String message)
            {
                responseCallback.onError(message);
            }

            @Override
            public void onSuccess(JsonElement result)
            {
                responseCallback.onSuccess();
            }
        });
    }

    /**
     * Multipart counterpart of update: the photo is optional and is validated exactly as in
     * addWithPhoto, with File not found and Not valid file type returned before any request. Only
     * the seven toMap fields are sent as text, and the reply body is ignored.
     */
    public void updateWithPhoto(final Client client, final File photo,  final SimpleResponse callback)
    {
        Map<String, Object> data = toMap(client);
        // A null photo skips validation and sends just the text parts, so the existing photo is
        // not replaced by this call.
        if (photo != null)
        {
            if (!photo.exists())
            {
                callback.onError("File not found");
                return;
            }

            String mimeType = MimeHelper.getMediaPictureMimeType(photo);

            if (mimeType == null)
            {
                callback.onError("Not valid file type");
                return;
            }

            data.put(KEY_PHOTO, new TypedFile(mimeType, photo));
        }
        api.updateWithPhoto(client.getClientId(), data, new Response<JsonElement>()
        {
            @Override
            public void onError(String message)
            {
                callback.onError(message);
            }

            @Override
            public void onSuccess(JsonElement result)
            {
                callback.onSuccess();
            }
        });
    }

}
