/*
 * Talks to the beauty-pro service endpoints. It loads a pro's services either from a flat array or
 * from per-category groups, and it adds, updates and deletes single services. Replies arrive as
 * JsonElement trees and are turned into Service objects by toObject through overloaded toList
 * helpers. The argument's static type (JsonArray, JsonObject or JsonElement) picks which parser
 * runs. The grouped load flattens all groups into one list sorted by category name, then service
 * name, and getFilteredServices searches an already loaded list on the client.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public class ServiceService {

    public static final String KEY_SERVICE_ID = "serviceId";
    public static final String KEY_ID = "id";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CATEGORY_NAME = "categoryName";
    public static final String KEY_SERVICE_NAME = "name";
    public static final String KEY_PRICE = "price";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_COLOR = "color";

    /**
     * The grouped reply nests a services array inside each element of beautyProServicesByCategory.
     * The flat reply holds beautyProServices at the top level.
     */
    public static final String KEY_SERVICES_BY_CATEGORY = "beautyProServicesByCategory";
    public static final String KEY_SERVICES = "services";
    public static final String KEY_BEAUTY_PRO_SERVICES = "beautyProServices";

    public static final String KEY_INITIAL_DURATION = "initialDuration";
    public static final String KEY_PROCESSING_DURATION = "processingDuration";
    public static final String KEY_FINISHING_DURATION = "finishingDuration";

    public static final String KEY_BEAUTY_PRO_SERVICE_ID = "beautyProServicesId";
    public static final String KEY_PRICE_TYPE = "priceType";
    public static final String KEY_MESSAGE = "message";

    public static ServiceService instance;

    /**
     * Set on construction and replaced by getInstance on every call.
     */
    public ServerApi api = init();

    /**
     * Synchronized lazy creation; the existing instance also gets a freshly built api client each
     * time.
     */
    public static synchronized ServiceService getInstance() {
        if (instance == null) {
            instance = new ServiceService();
        }
        instance.api = instance.init();
        return instance;
    }

    public ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    private JsonObject toJson(Service data) {
        return (JsonObject) new Gson().toJsonTree(data);
    }

    /**
     * Public parser for a raw array. Null or empty input returns Collections.emptyList(), which
     * cannot be added to; otherwise the result is a new ArrayList in array order. Elements that
     * are not objects become null entries, since toObject returns null for them.
     */
    public List<Service> toList(JsonArray data) {
        if ((data == null) || (data.size() == 0)) {
            return Collections.emptyList();
        }
        int length = data.size();
        List<Service> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            Service obj = toObject(data.get(i));
            list.add(obj);
        }
        return list;
    }

    /**
     * Returns null rather than "[]" for a null or empty list, so callers must handle both a JSON
     * string and null.
     */
    public String toObjectArray(List<Service> list) {
        if (list == null || list.isEmpty()) return null;
        return new Gson().toJson(list);
    }

    /**
     * Reads the id from "id", while add reads the new id from "serviceId" in the create reply.
     * Returns null for non-object input.
     */
    private Service toObject(JsonElement body) {
        if (!(body instanceof JsonObject)) {
            return null;
        }
        JsonObject json = (JsonObject) body;
        Service data = new Service();
        data.setServiceId(Helper.getInteger(json, KEY_ID));
        data.setCategoryId(Helper.getInteger(json, KEY_CATEGORY));
        data.setCategoryName(Helper.getString(json, KEY_CATEGORY_NAME));
        data.setName(Helper.getString(json, KEY_SERVICE_NAME));
        data.setPrice(Helper.getDouble(json, KEY_PRICE));
        data.setDescription(Helper.getString(json, KEY_DESCRIPTION));
        data.setColor(Helper.getString(json, KEY_COLOR));

        data.setInitialDuration(Helper.getInteger(json, KEY_INITIAL_DURATION));
        data.setProcessingDuration(Helper.getInteger(json, KEY_PROCESSING_DURATION));
        data.setFinishingDuration(Helper.getInteger(json, KEY_FINISHING_DURATION));

        data.setBeautyProServiceId(Helper.getInteger(json, KEY_BEAUTY_PRO_SERVICE_ID));
        data.setPriceType(Helper.getString(json, KEY_PRICE_TYPE));
        return data;
    }

    /**
     * Chosen for a JsonElement argument, as in getDefaultList. Returns null when the body is not
     * an object or lacks beautyProServices. If that key holds something other than an array,
     * Gson's getAsJsonArray throws IllegalStateException instead.
     */
    private List<Service> toList(JsonElement body) {
        if (!(body instanceof JsonObject)) {
            return null;
        }
        JsonObject json = (JsonObject) body;
        if (!json.has(KEY_BEAUTY_PRO_SERVICES)) {
            return null;
        }
        JsonArray data = json.get(KEY_BEAUTY_PRO_SERVICES).getAsJsonArray();
        // The static type is JsonArray here, so this calls the public array parser, not this
        // method again.
        return toList(data);
    }

    /**
     * Picked over the JsonElement overload when the argument is typed JsonObject, as in
     * toListWithCategory. A group without a services array yields an empty mutable list.
     */
    private List<Service> toList(JsonObject json) {
        if ((json.has(KEY_SERVICES)) && (json.get(KEY_SERVICES).isJsonArray())) {
            JsonArray data = json.get(KEY_SERVICES).getAsJsonArray();
            return toList(data);
        }
        return new ArrayList<>();
    }

    /**
     * Never returns null: a missing or non-array group key gives an empty list. The body and each
     * group element are cast to JsonObject without checks, so other shapes throw
     * ClassCastException.
     */
    private List<Service> toListWithCategory(JsonElement body) {
        List<Service> list = new ArrayList<>();
        JsonObject json = (JsonObject) body;
        if ((json.has(KEY_SERVICES_BY_CATEGORY)) && (json.get(KEY_SERVICES_BY_CATEGORY).isJsonArray())) {
            JsonArray data = json.getAsJsonArray(KEY_SERVICES_BY_CATEGORY);
            for (int i = 0; i < data.size(); i++) {
                // Reusing json here is harmless, because the group array was already taken from
                // the outer object.
                json = (JsonObject) data.get(i);
                List<Service> res = toList(json);
                // An empty group may be the immutable emptyList, so it is skipped instead of
                // merged.
                if (!res.isEmpty()) {
                    list.addAll(res);
                }
            }
        }
        // sort
        Collections.sort(list, new Comparator<Service>() {
            @Override
            public int compare(Service lhs, Service rhs) {
                // Orders case-insensitively by category, then by name; both must be non-null or
                // the comparison throws. Example: ("hair", "Cut") and ("Hair", "blow") tie on
                // category, then "blow" sorts before "cut".
                int diff = lhs.getCategoryName().toLowerCase().compareTo(rhs.getCategoryName().toLowerCase());
                if (diff != 0) return diff;
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        });

        return list;
    }

    /**
     * Always returns a new mutable list, and services with a null name are skipped. The text is
     * quoted, so it matches as a literal substring ignoring case. For example, "cut" matches
     * "Haircut", "a.b" does not match "axb", and an empty text matches every named service.
     */
    public List<Service> getFilteredServices(String text, List<Service> list) {
        ArrayList<Service> results = new ArrayList<>();
        if (list == null || list.isEmpty()) return results;
        for (Service data : list) { // services
            if (data.getName() == null) continue;
            // The same pattern is recompiled for each service. A null text fails here, and only
            // once a non-empty list is given.
            Pattern pattern = Pattern.compile(java.util.regex.Pattern.quote(text), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(data.getName());
            if (matcher.find()) {
                results.add(data);
            }
        }
        return results;
    }

    /**
     * A null parse result, from a non-object or keyless reply, becomes the generic error; an empty
     * array succeeds with an empty list.
     */
    public void getDefaultList(final Response<List<Service>> callback) {
        api.getServices(new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                List<Service> list = toList(body);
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
     * The grouped parse returns an empty list rather than null when the group key is missing, and
     * throws on a body that is not an object.
     */
    public void getServicesByCategory(final Response<List<Service>> callback) {
        api.getServicesByCategory(new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                List<Service> list = toListWithCategory(body);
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
     * Uses the service's own id as the path id; the reply body is ignored.
     */
    public void update(final Service obj, final SimpleResponse callback) {
        JsonObject data = toJson(obj);
        api.updateService(obj.getServiceId(), data, new Response<JsonElement>() {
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
     * On success the id from the reply's serviceId is written back into the caller's Service. A
     * reply without it fails with the generic message.
     */
    public void add(final Service obj, final SimpleResponse callback) {
        JsonObject data = toJson(obj);
        api.addService(data, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                if (!(body instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                JsonObject json = (JsonObject) body;
                if (json.has(KEY_SERVICE_ID)) {
                    int id = json.get(KEY_SERVICE_ID).getAsInt();
                    obj.setServiceId(id);
                    callback.onSuccess();
                } else {
                    callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Success carries the server's message string; a reply without message is treated as an error.
     */
    public void delete(Integer id, final Response<String> callback) {
        api.deleteService(id, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                if (!(body instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                JsonObject json = (JsonObject) body;
                if (json.has(KEY_MESSAGE)) {
                    String msg = json.get(KEY_MESSAGE).getAsString();
                    callback.onSuccess(msg);
                } else {
                    callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Async interface; every path is under /beautypros/v1, and update and delete put the service
     * id in the path.
     */
    public interface ServerApi {
        @Headers("Accept:application/json")
        @GET("/beautypros/v1/services")
        void getServices(Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @GET("/beautypros/v1/categories/services")
        void getServicesByCategory(Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @POST("/beautypros/v1/services")
        void addService(@Body JsonObject body, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @PUT("/beautypros/v1/services/{id}")
        void updateService(@Path("id") Integer id, @Body JsonObject body, Callback<retrofit.client.Response> callback);

        @Headers("Accept:application/json")
        @DELETE("/beautypros/v1/services/{id}")
        void deleteService(@Path("id") Integer id, Callback<retrofit.client.Response> callback);
    }

}
