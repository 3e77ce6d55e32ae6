/*
 * Loads inspiration articles, singly or by page, reports the unread article count and marks an
 * article as read, all through one Retrofit proxy. getPost unwraps the "post" object, getPosts
 * reads the "posts" array through toList, and both build each article with fromJson. fromJson can
 * drop one article by id and moves a preferred category to the front. Malformed replies are
 * reported with status 406 and a fixed message, while transport errors are forwarded as received.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import android.util.Log;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.InspirationArticle;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class InspirationArticleService {

    /**
     * Used as the log tag when the unread count cannot be read.
     */
    public static final String TAG = InspirationArticleService.class.getName();

    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_EXCERPT = "excerpt";
    public static final String KEY_LINK = "link";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_DATE = "date";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_POSTS = "posts";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_POST_ID = "postId";
    public static final String KEY_POST = "post";
    public static final String KEY_READ_AT = "readAt";
    public static final String KEY_UNREAD_INSPIRATION_POST_COUNT = "unreadPostCount";

    public static InspirationArticleService instance;
    public ServerApi api = init();

    public static synchronized InspirationArticleService getInstance() {
        if (instance == null) {
            instance = new InspirationArticleService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Returns null for a non-object element or for the article whose id equals skipThisId, and
     * toList drops those nulls. Passing null for skipThisId keeps every article.
     */
    private InspirationArticle fromJson(JsonElement jsonElement, String preferredCategory, Integer skipThisId) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) jsonElement;
        InspirationArticle article = new InspirationArticle();

        Integer id = Helper.getInteger(jsonObject, KEY_ID);

        if (skipThisId != null && id.equals(skipThisId)) {
            return null;
        }

        article.setId(id);

        article.setTitle(Helper.getString(jsonObject, KEY_TITLE));

        article.setExcerpt(Helper.getString(jsonObject, KEY_EXCERPT));

        article.setLink(Helper.getString(jsonObject, KEY_LINK));

        article.setImageUrl(Helper.getString(jsonObject, KEY_IMAGE));

        article.setDate(Helper.getDate(jsonObject, KEY_DATE));

        article.setAuthor(Helper.getString(jsonObject, KEY_AUTHOR));

        article.setContent(Helper.getString(jsonObject, KEY_CONTENT));

        // Categories are kept only when given as an array, and only primitive entries are taken.
        // Without an array, the article's categories are not set at all.
        JsonElement categoriesElement = jsonObject.get(KEY_CATEGORIES);
        if (categoriesElement != null && categoriesElement.isJsonArray()) {
            JsonArray jsonCategories = categoriesElement.getAsJsonArray();
            int size = jsonCategories.size();
            ArrayList<String> objectCategories = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JsonElement jsonCategory = jsonCategories.get(i);
                if (jsonCategory != null && jsonCategory.isJsonPrimitive()) {
                    String objectCategory = jsonCategory.getAsString();
                    // Duplicates are dropped on first sight. For ["a","b","a","c"] with preferred
                    // "c", the list grows to a, then a,b, skips the second a, then puts c at index
                    // 0, giving [c, a, b]. The LinkedHashSet below keeps that order.
                    if (!objectCategories.contains(objectCategory)) {
                        // the preferred category is moved to the front
                        if (preferredCategory != null && preferredCategory.equals(objectCategory)) {
                            objectCategories.add(0, objectCategory);
                        } else {
                            objectCategories.add(objectCategory);
                        }
                    }
                }
            }
            article.setCategories(new LinkedHashSet<>(objectCategories));
        }


        article.setReadAt(Helper.getDate(jsonObject, KEY_READ_AT));

        return article;
    }

    private List<InspirationArticle> toList(JsonElement jsonElement, String category, Integer skipThisId) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) jsonElement;
        // A missing or non-array "posts" yields null, which getPosts reports as an error. An empty
        // array yields an empty list and a success.
        if (!jsonObject.has(KEY_POSTS) ||
                !jsonObject.get(KEY_POSTS).isJsonArray()) {
            return null;
        }

        JsonArray jsonArray = jsonObject.get(KEY_POSTS).getAsJsonArray();
        int size = jsonArray.size();
        ArrayList<InspirationArticle> result = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            InspirationArticle inspirationArticle = fromJson(jsonArray.get(i), category, skipThisId);
            if (inspirationArticle != null) {
                result.add(inspirationArticle);
            }
        }

        return result;
    }

    public void getPost(Integer postId, final String category, final Response<InspirationArticle> callback) {
        api.getPost(postId, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                // The article sits under a "post" key. A null, non-object or keyless reply fails
                // with 406 before fromJson is tried.
                if (jsonElement != null && jsonElement.isJsonObject() &&
                        jsonElement.getAsJsonObject().has(KEY_POST)) {
                    jsonElement = jsonElement.getAsJsonObject().get(KEY_POST);
                } else {
                    callback.onError(406,
                            "We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                // No id is skipped here, so fromJson returns null only when the "post" value is
                // not an object.
                InspirationArticle inspirationArticle = fromJson(jsonElement, category, null);

                if (inspirationArticle == null) {
                    callback.onError(406,
                            "We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                } else {
                    callback.onSuccess(inspirationArticle);
                }
            }

            @Override
            public void onError(int status, String errorMessage) {
                callback.onError(status, errorMessage);
            }
        });
    }

    public void getPosts(final Integer skipThisId, final String category, final Integer page, final Integer pageSize,
                         final Response<List<InspirationArticle>> callback) {
        // category, page and pageSize go into the query string. The same category is also the
        // preferred category when parsing each article.
        api.posts(category, page, pageSize, new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                List<InspirationArticle> articles = toList(jsonElement, category, skipThisId);

                if (articles == null) {
                    callback.onError(406,
                            "We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                // When skipping is requested and the page came back full, the last article is
                // dropped. With pageSize 10, ten articles with none matching become nine; if the
                // skipped id was among them, nine remain and nothing is cut. pageSize - 1 is an
                // int, so remove works by index.
                if (skipThisId != null && articles.size() == pageSize) {
                    articles.remove(pageSize - 1);
                }

                callback.onSuccess(articles);
            }
        });
    }

    public void getUnreadInspirationCount(final SimpleResponse callback) {
        api.getUnreadInspirationCount(new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                // Any failure to read the count, such as a null or non-object reply or a missing
                // key, is logged and reported as 0 rather than as an error.
                int count = 0;
                try {
                    JsonObject jsonObject = (JsonObject) jsonElement;
                    count = jsonObject.get(KEY_UNREAD_INSPIRATION_POST_COUNT).getAsInt();
                } catch (Exception e) {
                    Log.e(TAG, TextHelper.newBuilderWith("exception").append(e.getMessage()).toString());
                }
                callback.onSuccess(count);
            }
        });
    }

    public void markAsRead(Integer postId, final SimpleResponse callback) {
        // The body is {"postId": id}. The reply is not inspected, so any successful response
        // counts as marked.
        JsonObject json = new JsonObject();
        json.addProperty(KEY_POST_ID, postId);

        api.markAsRead(json, new Response<JsonElement>() {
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

    public interface ServerApi {

        @GET("/inspiration/v1/posts")
        @Headers("Accept:application/json")
        void posts(@Query("category") String category, @Query("page") Integer page, @Query("pageSize") Integer pageSize,
                   Callback<retrofit.client.Response> response);

        /**
         * The path id is an int, so getPost's Integer postId is unboxed when the call is made.
         */
        @GET("/inspiration/v1/posts/{id}")
        @Headers("Accept:application/json")
        void getPost(@Path("id") int id, Callback<retrofit.client.Response> response);

        @GET("/inspiration/v1/unreadCount")
        @Headers("Accept:application/json")
        void getUnreadInspirationCount(Callback<retrofit.client.Response> response);

        @POST("/inspiration/v1/read")
        @Headers("Accept:application/json")
        void markAsRead(@Body JsonObject body, Callback<retrofit.client.Response> response);

    }

}
