/*
 * Reads and updates product data over the /products/v1 endpoints and maps JSON responses into
 * Product objects. Each public method wraps the caller's callback in a Response<JsonElement> and
 * passes request errors on unchanged. On success it maps a single product with toObject, runs the
 * shared list path in getProductsList, or, for favorite changes, ignores the body and reports
 * plain success. getProductsList expects an object with a "products" array, and toList and
 * toObject recurse through "associatedProducts". The paged methods reject a page or pageSize below
 * 1 before any request is sent.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class ProductService {

    /**
     * JSON keys of a product object. The id is read from "productId", while the endpoints take the
     * same value as the {id} path segment.
     */
    public static final String KEY_PRODUCTS = "products";
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_NAME = "name";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_MANUFACTURER_IMAGE = "manufacturerImage";
    public static final String KEY_SKU = "sku";
    public static final String KEY_PRODUCT_SIZE = "productSize";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_RATING = "rating";
    public static final String KEY_REVIEW_COUNT = "reviewCount";
    public static final String KEY_PRICE = "price";
    public static final String KEY_IS_FAVORITE = "isFavorite";
    public static final String KEY_ASSOCIATED_PRODUCTS = "associatedProducts";
    public static final String KEY_SPECIAL_PRICE = "specialPrice";

    public static ProductService instance;
    public ServerApi api = init();

    /**
     * Endpoints under /products/v1, all asynchronous: results arrive only through the last
     * callback argument.
     */
    public interface ServerApi {

        @GET("/products/v1/details/{id}")
        @Headers({"Accept:application/json"})
        void details(
                @Path("id") Integer productId,
                Callback<retrofit.client.Response> callback
        );

        @POST("/products/v1/favorites/{id}")
        @Headers({"Accept:application/json"})
        void addFavourite(
                @Path("id") Integer productId,
                @Body String string,
                Callback<retrofit.client.Response> callback
        );

        @DELETE("/products/v1/favorites/{id}")
        @Headers({"Accept:application/json"})
        void removeFavourite(
                @Path("id") Integer productId,
                Callback<retrofit.client.Response> callback
        );

        @GET("/products/v1/search")
        @Headers({"Accept:application/json"})
        void search(
                @Query("category") Integer  categoryId,
                @Query("page") Integer  page,
                @Query("pageSize") Integer  pageSize,
                @Query("search") String search,
                Callback<retrofit.client.Response> callback
        );

        @GET("/products/v1/featured")
        @Headers({"Accept:application/json"})
        void getFeaturedList(
                @Query("page") Integer page,
                @Query("pageSize") Integer pageSize,
                Callback<retrofit.client.Response> callback
        );

        @GET("/products/v1/recent")
        @Headers({"Accept:application/json"})
        void getRecentlyUsedList(
                Callback<retrofit.client.Response> callback
        );

        @GET("/products/v1/frequent")
        @Headers({"Accept:application/json"})
        void getFrequentlyUsedList(
                Callback<retrofit.client.Response> callback
        );

        @GET("/products/v1/favorites")
        @Headers({"Accept:application/json"})
        void getFavorites(
                @Query("page") Integer page,
                @Query("pageSize") Integer pageSize,
                Callback<retrofit.client.Response> callback
        );

    }

    /**
     * Get instance (Singleton).
     */
    public static synchronized ProductService getInstance() {
        // Same lazy singleton as the other services: the instance is created once under the class
        // lock, but api is rebuilt on every call.
        if (instance == null) {
            instance = new ProductService();
        }
        instance.api = instance.init();
        return instance;
    }

    public ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Turns a JSON array into products. Anything that is not an array, including a missing key or
     * a JSON null value, yields an empty list, so callers never get null.
     */
    public List<Product> toList(JsonElement element) {
        if (!(element instanceof JsonArray)) {
            return Collections.emptyList();
        }

        JsonArray jArray = (JsonArray) element;
        int size = jArray.size();
        List<Product> list;

        // Empty arrays also return the shared immutable Collections.emptyList(), so adding to that
        // result throws UnsupportedOperationException. Non-empty results are mutable ArrayLists.
        if (size == 0) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Non-object entries become null at the same position: [{"productId":7}, "x"]
                // gives a product with id 7 and then null.
                list.add(toObject(jArray.get(i)));
            }
        }

        return list;
    }

    //=============================================================================================
    // Private Methods
    //=============================================================================================

    private void getProductsList(JsonElement element, Response<List<Product>> callback) {

        // Shared success path of the list endpoints. The body must be an object whose "products"
        // value is an array, otherwise the caller gets the generic server error. For example,
        // {"products":[]} yields an empty list, while {"items":[]} yields the error.
        if (!(element instanceof JsonObject)) {
            callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
            return;
        }

        JsonObject jObject = (JsonObject) element;
        JsonElement jArray = jObject.get(KEY_PRODUCTS);

        if (!(jArray instanceof JsonArray)) {
            callback.onError("We are unable to connect to the ExampleShop servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
            return;
        }

        List<Product> list = toList(jArray);
        callback.onSuccess(list);

    }

    private Product toObject(JsonElement element) {

        // Returns null for non-object input, and load passes that null on to onSuccess.
        if (!(element instanceof JsonObject)) {
            return null;
        }

        JsonObject jObject = (JsonObject) element;
        Product product = new Product();

        // Each field is read through a Helper getter keyed by the constants above, so how a
        // missing or mistyped value is treated depends on those getters.
        product.setId(Helper.getInteger(jObject, KEY_PRODUCT_ID));
        product.setName(Helper.getString(jObject, KEY_NAME));
        product.setImageUrl(Helper.getString(jObject, KEY_IMAGE_URL));
        product.setThumbnail(Helper.getString(jObject, KEY_THUMBNAIL));
        product.setManufacturer(Helper.getString(jObject, KEY_MANUFACTURER));
        product.setManufacturerImage(Helper.getString(jObject, KEY_MANUFACTURER_IMAGE));
        product.setSku(Helper.getString(jObject, KEY_SKU));
        product.setProductSize(Helper.getString(jObject, KEY_PRODUCT_SIZE));
        product.setDescription(Helper.getString(jObject, KEY_DESCRIPTION));
        product.setRating(Helper.getFloat(jObject, KEY_RATING));
        product.setReviewCount(Helper.getInteger(jObject, KEY_REVIEW_COUNT));
        product.setPrice(Helper.getDouble(jObject, KEY_PRICE));
        product.setFavorite(Helper.getBooleanFromInteger(jObject, KEY_IS_FAVORITE));
        // Associated products go through toList and back into toObject, so they are parsed with
        // every field, including their own associated products. A missing key gives an empty list
        // rather than null.
        product.setAssociatedProducts(toList(jObject.get(KEY_ASSOCIATED_PRODUCTS)));
        product.setSpecialPrice(Helper.getDouble(jObject, KEY_SPECIAL_PRICE));
        return product;
    }

    //=============================================================================================
    // Public Methods
    //=============================================================================================

    /**
     * Load.
     */
    public void load(Integer productId, final Response<Product> callback) {
        // Unlike the list endpoints, there is no shape check here: a non-object body reaches the
        // caller as onSuccess(null).
        api.details(productId, new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                Product product = toObject(element);
                callback.onSuccess(product);
            }
        });
    }

    /**
     * Add to favorites.
     */
    public void addFavorite(Integer productId, final SimpleResponse callback) {
        // The favorite is added with an empty string as the request body. Any response body is
        // ignored and success carries no data.
        api.addFavourite(productId, "", new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Remove from favorites.
     */
    public void removeFavorite(Integer productId, final SimpleResponse callback) {
        // The response body is ignored; only success or error is reported.
        api.removeFavourite(productId, new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Search.
     */
    public void getList(Integer categoryId, Integer page, Integer pageSize, String search, final Response<List<Product>> callback) {

        // page and pageSize must both be at least 1. For example, page 0 fails at once with
        // "Invalid params" and no request is made. categoryId and search are passed through
        // unchecked.
        if (page < 1 || pageSize < 1) {
            callback.onError("Invalid params");
            return;
        }

        api.search(categoryId, page, pageSize, search, new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                getProductsList(element, callback);
            }
        });
    }

    /**
     * Get Featured List.
     */
    public void getFeaturedList(Integer page, Integer pageSize, final Response<List<Product>> callback) {

        // Same page and pageSize check as search, and the featured list is parsed through
        // getProductsList.
        if (page < 1 || pageSize < 1) {
            callback.onError("Invalid params");
            return;
        }

        api.getFeaturedList(page, pageSize, new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                getProductsList(element, callback);
            }
        });
    }

    /**
     * Get Recently Used List.
     */
    public void getRecentlyUsedList(final Response<List<Product>> callback) {
        // The recent and frequent lists take no paging parameters and share the same product-list
        // parsing.
        api.getRecentlyUsedList(new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                getProductsList(element, callback);
            }
        });
    }

    /**
     * Get Frequently Used List.
     */
    public void getFrequentlyUsedList(final Response<List<Product>> callback) {
        api.getFrequentlyUsedList(new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                getProductsList(element, callback);
            }
        });
    }

    /**
     * Favorites are paged like the search and featured lists, with the same check and parsing.
     */
    public void getFavoriteList(Integer page, Integer pageSize, final Response<List<Product>> callback) {

        if (page < 1 || pageSize < 1) {
            callback.onError("Invalid params");
            return;
        }

        api.getFavorites(page, pageSize, new Response<JsonElement>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement element) {
                getProductsList(element, callback);
            }
        });
    }

}
