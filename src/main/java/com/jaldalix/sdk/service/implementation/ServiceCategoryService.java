/*
 * Fetches the list of service categories and turns each JSON entry into a ServiceCategory. The
 * list is returned either as-is or with a "Select Service Category" placeholder at position 0 for
 * pickers. getPosition maps a category id to its index in such a list and falls back to 0, which
 * in the labelled list is the placeholder. It keeps a lazily created singleton whose api client is
 * rebuilt on every getInstance call.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.ServiceCategory;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public class ServiceCategoryService {

    /**
     * Top-level reply key holding the category array; the other keys are read from each element.
     */
    public static final String KEY_SERVICE_CATEGORIES = "serviceCategories";

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_COLOR = "color";
    public static final String KEY_SORT_ORDER = "sortOrder";

    public static ServiceCategoryService instance;

    public ServerApi api = init();

    /**
     * Synchronized lazy creation; api is reassigned on each call, including for the existing
     * instance.
     */
    public static synchronized ServiceCategoryService getInstance() {
        if (instance == null) {
            instance = new ServiceCategoryService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Returns null for any element that is not a JSON object. sortOrder is copied, but no sorting
     * is done here.
     */
    private ServiceCategory toObject(JsonElement body) {
        if (!(body instanceof JsonObject)) {
            return null;
        }
        JsonObject json = (JsonObject) body;
        ServiceCategory data = new ServiceCategory();
        data.setServiceCategoryId(Helper.getInteger(json, KEY_ID));
        data.setName(Helper.getString(json, KEY_NAME));
        data.setColor(Helper.getString(json, KEY_COLOR));
        data.setSortOrder(Helper.getInteger(json, KEY_SORT_ORDER));
        return data;
    }

    /**
     * Null means the reply is unusable, and both list callers report the generic error for it.
     * Non-object elements are dropped, so the list can be shorter than the array.
     */
    private List<ServiceCategory> toList(JsonElement body) {
        if (!(body instanceof JsonObject)) {
            return null;
        }
        JsonObject json = (JsonObject) body;
        if ((!json.has(KEY_SERVICE_CATEGORIES)) || (!json.get(KEY_SERVICE_CATEGORIES).isJsonArray())) {
            return null;
        }
        JsonArray data = json.get(KEY_SERVICE_CATEGORIES).getAsJsonArray();
        int length = data.size();
        List<ServiceCategory> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            ServiceCategory obj = toObject(data.get(i));
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }

	/*
     ** public APIs
	 */

    public void getList(final Response<List<ServiceCategory>> callback) {
        api.getAll(new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                List<ServiceCategory> list = toList(body);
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
     * Same fetch and parse as getList, then the placeholder is inserted in front, so real
     * categories start at index 1.
     */
    public void getListWithLabel(final Response<List<ServiceCategory>> callback) {
        api.getAll(new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                List<ServiceCategory> list = toList(body);
                if (list == null) {
                    callback.onError("We are unable to connect to the ExampleCorp servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                // The placeholder's id of -1 marks it as not a real category; no sort order is set
                // on it.
                ServiceCategory top = new ServiceCategory();
                top.setServiceCategoryId(-1);
                top.setColor("white");
                top.setName("Select Service Category");
                list.add(0, top);
                callback.onSuccess(list);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Returns 0 for a null id, a null or empty list, or an id that is not present, so a miss
     * cannot be told apart from a match at index 0. Example: with [placeholder(-1), A(3), B(7)],
     * id 7 gives 2 and id 9 gives 0.
     */
    public int getPosition(Integer id, List<ServiceCategory> list) {
        int pos = 0;
        if ((id == null) || (list == null) || (list.isEmpty())) {
            return pos;
        }
        for (ServiceCategory data : list) {
            // Compared with equals on the boxed id, so an element whose id is null never matches.
            if (id.equals(data.getServiceCategoryId())) {
                // indexOf searches the list again and returns the first element equal to the
                // match, which depends on ServiceCategory's equals.
                pos = list.indexOf(data);
                break;
            }
        }
        return pos;
    }

    public interface ServerApi {
        @Headers("Accept:application/json")
        @GET("/servicecategories/v1")
        void getAll(Callback<retrofit.client.Response> callback);
    }

}
