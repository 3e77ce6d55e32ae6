/*
 * Loads the product category tree from GET /products/v1/categories and turns the raw JSON into
 * ProductCategory objects. getList checks that the body is an object holding a "categories" array.
 * toObjectList and toObject then call each other to map every entry and, recursively, its
 * "subcategories" array. Request failures and malformed bodies both reach the caller's onError,
 * while a parsed list, which may contain null entries, goes to onSuccess.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.ProductCategory;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public class ProductCategoryService {

    /**
     * JSON keys read from each category object and from the top-level response body.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_SUBCATEGORIES = "subcategories";
    public static final String KEY_CATEGORIES = "categories";

    public static ProductCategoryService instance;
    public ServerApi api = init();

    public interface ServerApi {
        @GET("/products/v1/categories")
        @Headers({"Accept:application/json"})
        void getCategories(
                Callback<retrofit.client.Response> callback
        );
    }

    /**
     * Get instance (Singleton).
     */
    public static synchronized ProductCategoryService getInstance() {
        // Same lazy singleton as the other services: the instance is created once under the class
        // lock, but api is rebuilt on every call.
        if (instance == null) {
            instance = new ProductCategoryService();
        }
        instance.api = instance.init();
        return instance;
    }

    public ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    //=============================================================================================
    // Private Methods
    //=============================================================================================

    private ProductCategory toObject(JsonElement element) {

        // Non-object entries, such as a number or JSON null inside the array, become null instead
        // of failing the whole list.
        if (!(element instanceof JsonObject)) {
            return null;
        }

        JsonObject jObject = (JsonObject) element;
        ProductCategory category = new ProductCategory();

        category.setId(Helper.getInteger(jObject, KEY_ID));
        category.setName(Helper.getString(jObject, KEY_NAME));

        // Subcategories are parsed with the same mapping to any depth, and when the key is absent
        // the field is left unset. getAsJsonArray throws IllegalStateException if the value is
        // present but not an array.
        if (jObject.has(KEY_SUBCATEGORIES)) {
            category.setSubcategories(toObjectList(jObject.get(KEY_SUBCATEGORIES).getAsJsonArray()));
        }

        return category;
    }

    private List<ProductCategory> toObjectList(JsonArray jArray) {
        int size = jArray.size();
        List<ProductCategory> list = new ArrayList<>(size);
        // List positions stay aligned with the JSON: for [{"id":1,"name":"Hair"}, 5] the result is
        // a category with id 1 followed by null.
        for (int i = 0; i < size; i++) {
            JsonElement element = jArray.get(i);
            ProductCategory item = toObject(element);
            list.add(item);
        }
        return list;
    }

    //=============================================================================================
    // Public Methods
    //=============================================================================================

    /**
     * Get List.
     */
    public void getList(final Response<List<ProductCategory>> callback) {
        api.getCategories(new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {

                // The body must be an object and its "categories" value an array. Otherwise the
                // caller gets the generic server error instead of an empty list.
                if (!(element instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject jObject = (JsonObject) element;
                JsonElement jArray = jObject.get(KEY_CATEGORIES);

                if (!(jArray instanceof JsonArray)) {
                    callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                List<ProductCategory> list = toObjectList((JsonArray) jArray);
                callback.onSuccess(list);
            }
        });
    }

}
