/*
 * Wraps the salon REST endpoints. Each public call turns a Salon into a Gson tree and sends it
 * through the Retrofit ServerApi. The JsonElement reply is mapped back into Salon objects, or into
 * a plain success or error on the caller's callback. Replies that do not have the expected JSON
 * shape are reported through onError with one fixed message, not thrown. The shared singleton's
 * api client is rebuilt on every getInstance call, so anyone holding the instance sees the newly
 * built client.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Salon;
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
import retrofit.http.PUT;
import retrofit.http.Path;

@SuppressWarnings("WeakerAccess")
public class SalonService {

    /**
     * JSON keys shared by request parsing and by the id read back after create; salonRole is
     * mapped onto the Salon's stylist role field.
     */
    public static final String KEY_ROLE = "salonRole";
    public static final String KEY_SALONS = "salons";
    public static final String KEY_ID = "salonId";
    public static final String KEY_NAME = "name";
    public static final String KEY_ADDRESS1 = "address1";
    public static final String KEY_ADDRESS2 = "address2";
    public static final String KEY_CITY = "city";
    public static final String KEY_STATE = "state";
    public static final String KEY_ZIPCODE = "zip";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_COUNTRY_CODE = "countryCode";

    /**
     * Lazily created by getInstance; public and reassignable from outside.
     */
    public static SalonService instance;

    /**
     * Built once when the object is constructed, then replaced by getInstance on every call.
     */
    public ServerApi api = init();

    /**
     * Synchronized so two threads cannot both see null and create two instances. The api field is
     * reassigned even when the instance already exists.
     */
    public static synchronized SalonService getInstance() {
        if (instance == null) {
            instance = new SalonService();
        }
        instance.api = instance.init();
        return instance;
    }

    /**
     * Mutates and returns the same object. Only the Canada flavor sends "CA"; otherwise Gson's
     * addProperty stores a JSON null under countryCode.
     */
    private JsonObject addCountryCode(JsonObject data) {
        data.addProperty(KEY_COUNTRY_CODE, LoxaBeautySdk.isCanadaFlavor() ? "CA" : null);
        return data;
    }

    /**
     * The object returned by TextHelper's builder is cast to ServerApi.
     */
    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Serializes with Gson's field names, not the KEY_ constants used when parsing. The cast needs
     * a non-null Salon, since Gson turns null into JsonNull.
     */
    private JsonObject toJson(Salon data) {
        return (JsonObject) new Gson().toJsonTree(data);
    }

    /**
     * Returns null when the reply is not an object, or when its salons entry is missing or not an
     * array; getList reports that null as an error. An empty array gives an empty list. Elements
     * that are not objects become null entries, because fromJson returns null for them and nothing
     * filters them out.
     */
    private List<Salon> toList(JsonElement body) {
        if (!(body instanceof JsonObject)) {
            return null;
        }
        JsonObject json = (JsonObject) body;
        if ((!json.has(KEY_SALONS)) || (!json.get(KEY_SALONS).isJsonArray())) {
            return null;
        }
        JsonArray data = json.get(KEY_SALONS).getAsJsonArray();
        int length = data.size();
        List<Salon> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            Salon obj = fromJson(data.get(i));
            list.add(obj);
        }
        return list;
    }

    /**
     * Returns null only when body is not a JSON object; missing keys are left to Helper's getters.
     */
    public Salon fromJson(JsonElement body) {
        if (!(body instanceof JsonObject)) {
            return null;
        }
        JsonObject json = (JsonObject) body;
        Salon data = new Salon();
        data.setSalonId(Helper.getInteger(json, KEY_ID));
        data.setName(Helper.getString(json, KEY_NAME));
        data.setAddress1(Helper.getString(json, KEY_ADDRESS1));
        data.setAddress2(Helper.getString(json, KEY_ADDRESS2));
        data.setPhone(Helper.getString(json, KEY_PHONE));
        data.setZip(Helper.getString(json, KEY_ZIPCODE));
        data.setState(Helper.getString(json, KEY_STATE));
        data.setCity(Helper.getString(json, KEY_CITY));
        data.setStylistRole(Helper.getInteger(json, KEY_ROLE));
        return data;
    }

    /**
     * Index 0 is a heading label, not a real role. A fresh array is built on each call, so callers
     * may modify it.
     */
    public String[] getRoles() {
        String[] array = {"Business Role", "Independent", "Owner", "Employee", "N/A"};
        return array;
    }

    /**
     * Null maps to 0, the heading label, and indexes outside 0 to 4 throw
     * ArrayIndexOutOfBoundsException. For example, roleAt(2) returns "Owner".
     */
    public String roleAt(Integer index) {
        if (index == null) {
            index = 0;
        }
        return getRoles()[index];
    }

    /**
     * Sends the country code along with the salon. On success it writes the new id back into the
     * caller's Salon before signaling success.
     */
    public void add(final Salon obj, final SimpleResponse callback) {
        JsonObject data = toJson(obj);
        data = addCountryCode(data);
        api.create(data, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                if (body instanceof JsonObject) {
                    JsonObject res = (JsonObject) body;
                    // A reply without salonId, or one that is not an object, falls through to the
                    // generic error even though the HTTP call succeeded.
                    if (res.has(KEY_ID)) {
                        int id = res.get(KEY_ID).getAsInt();
                        obj.setSalonId(id);
                        callback.onSuccess();
                        return;
                    }
                }
                callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The path id comes from the argument, not from obj, and the reply body is ignored.
     */
    public void update(Integer id, Salon obj, final SimpleResponse callback) {
        JsonObject data = toJson(obj);
        data = addCountryCode(data);
        api.update(id, data, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Any successful reply counts as deleted; its body is not read.
     */
    public void delete(Integer id, final SimpleResponse callback) {
        api.delete(id, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Fails with the generic message when the reply is not a JSON object.
     */
    public void load(Integer id, final Response<Salon> callback) {
        api.get(id, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                Salon obj = fromJson(body);
                if (obj == null) {
                    callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(obj);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * An empty salons array succeeds with an empty list; only a missing or non-array entry fails.
     */
    public void getList(final Response<List<Salon>> callback) {
        api.getAll(new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                List<Salon> list = toList(body);
                if (list == null) {
                    callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Async interface: each method returns void and hands the result to the callback. The Response
     * objects passed in above receive the body as a JsonElement.
     */
    public interface ServerApi {
        @Headers("Accept:application/json")
        @GET("/salons/v1")
        void getAll(Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @POST("/salons/v1")
        void create(@Body JsonObject body, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @GET("/salons/v1/{id}")
        void get(@Path("id") Integer id, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @PUT("/salons/v1/{id}")
        void update(@Path("id") Integer id, @Body JsonObject body, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @DELETE("/salons/v1/{id}")
        void delete(@Path("id") Integer id, Callback<retrofit.client.Response> callback);
    }
}
