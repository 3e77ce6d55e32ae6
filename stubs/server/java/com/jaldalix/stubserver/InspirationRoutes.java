/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Inspiration articles (InspirationArticleService): the posts of a category a page at a time, one
 * post, marking a post read and the count of unread posts. The posts come from
 * stubs/server/data/inspiration.json, newest first; read marks are kept per stylist.
 */
public class InspirationRoutes implements Area {

    /**
     * The category the app asks for when it wants every post ("More" strip of the article screen).
     */
    static final String ALL = "All";

    @Override
    public void register(StubServer server) {
        server.route("GET", "/inspiration/v1/posts", this::posts);
        server.route("GET", "/inspiration/v1/posts/{id}", ex -> {
            Map<Integer, String> readMarks = readMarks(ex.account());
            JsonObject post = post(ex.store(), ex.pathParamInt("id"));
            if (post == null) {
                throw ApiError.notFound("Post not found");
            }
            JsonObject reply = new JsonObject();
            reply.add("post", withReadAt(post, readMarks));
            return reply;
        });
        server.route("POST", "/inspiration/v1/read", this::markAsRead);
        server.route("GET", "/inspiration/v1/unreadCount", ex -> {
            Map<Integer, String> readMarks = readMarks(ex.account());
            int unread = 0;
            for (JsonObject post : posts(ex.store())) {
                if (!readMarks.containsKey(post.get("id").getAsInt())) {
                    unread++;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("unreadPostCount", unread);
            return reply;
        });
    }

    /**
     * Query category (a name from the post's categories, or "All"/absent for every post), page
     * (from 1, default 1) and pageSize (default 10). Answers {"posts": [...]} with their content,
     * which the article screen shows; readAt is set on posts this stylist has read.
     */
    private Object posts(Exchange ex) {
        Map<Integer, String> readMarks = readMarks(ex.account());
        String category = ex.query("category");
        int page = intQuery(ex, "page", 1);
        int pageSize = intQuery(ex, "pageSize", 10);
        if (page < 1 || pageSize < 1) {
            throw ApiError.badRequest();
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject post : posts(ex.store())) {
            if (category == null || category.isEmpty() || ALL.equalsIgnoreCase(category)
                    || hasCategory(post, category)) {
                matching.add(post);
            }
        }
        JsonArray list = new JsonArray();
        long from = (long) (page - 1) * pageSize;
        for (long i = from; i < matching.size() && i < from + pageSize; i++) {
            list.add(withReadAt(matching.get((int) i), readMarks));
        }
        JsonObject reply = new JsonObject();
        reply.add("posts", list);
        return reply;
    }

    /**
     * Body {"postId": id}. Keeps the first read time; answers {"postId", "readAt"}.
     */
    private Object markAsRead(Exchange ex) {
        Map<Integer, String> readMarks = readMarks(ex.account());
        JsonElement postId = ex.bodyObject().get("postId");
        if (postId == null || !postId.isJsonPrimitive() || !postId.getAsJsonPrimitive().isNumber()) {
            throw ApiError.badRequest();
        }
        int id = postId.getAsInt();
        if (post(ex.store(), id) == null) {
            throw ApiError.notFound("Post not found");
        }
        if (!readMarks.containsKey(id)) {
            readMarks.put(id, serverDate(new Date()));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("postId", id);
        reply.addProperty("readAt", readMarks.get(id));
        return reply;
    }

    /**
     * The stylist's read marks: post id -> readAt.
     */
    public static Map<Integer, String> readMarks(Account account) {
        return account.data("inspirationRead", HashMap::new);
    }

    /**
     * The posts of inspiration.json, as loaded once per server.
     */
    static List<JsonObject> posts(Store store) {
        return store.area("inspiration", () -> {
            List<JsonObject> posts = new ArrayList<>();
            JsonElement data = store.resourceJson("/inspiration.json");
            for (JsonElement post : data.getAsJsonObject().getAsJsonArray("posts")) {
                posts.add(post.getAsJsonObject());
            }
            return posts;
        });
    }

    private static JsonObject post(Store store, int id) {
        for (JsonObject post : posts(store)) {
            if (post.get("id").getAsInt() == id) {
                return post;
            }
        }
        return null;
    }

    private static boolean hasCategory(JsonObject post, String category) {
        JsonElement categories = post.get("categories");
        if (categories instanceof JsonArray) {
            for (JsonElement name : (JsonArray) categories) {
                if (name.isJsonPrimitive() && category.equalsIgnoreCase(name.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject withReadAt(JsonObject post, Map<Integer, String> readMarks) {
        JsonObject copy = post.deepCopy();
        Account.putString(copy, "readAt", readMarks.get(post.get("id").getAsInt()));
        return copy;
    }

    private static int intQuery(Exchange ex, String name, int fallback) {
        String value = ex.query(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest();
        }
    }

    /**
     * A date as the SDK's Helper writes and reads it: ISO 8601 in UTC with milliseconds.
     */
    static String serverDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
