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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The stylist's inbox (MessageService): list, mark read, delete, and the read of an Airship
 * message. Every stylist starts with the messages of stubs/server/data/messages.json. Reads of
 * either kind count towards the app rating prompt: the reply's appRatingFlag is true once, at the
 * stylist's {@value #READS_BEFORE_RATING}th message read.
 */
public class MessageRoutes implements Area {

    static final int READS_BEFORE_RATING = 3;

    @Override
    public void register(StubServer server) {
        server.route("GET", "/messages/v1", this::messages);
        server.route("POST", "/messages/v1/read", ex -> {
            Inbox inbox = inbox(ex);
            JsonElement messageId = ex.bodyObject().get("messageId");
            if (messageId == null || !messageId.isJsonPrimitive() || !messageId.getAsJsonPrimitive().isNumber()) {
                throw ApiError.badRequest();
            }
            JsonObject message = inbox.find(messageId.getAsInt());
            if (message == null) {
                throw ApiError.notFound("Message not found");
            }
            boolean firstRead = message.get("readAt") == null;
            if (firstRead) {
                message.addProperty("readAt", InspirationRoutes.serverDate(new Date()));
            }
            return ratingReply(inbox, firstRead);
        });
        server.route("DELETE", "/messages/v1/{id}", ex -> {
            Inbox inbox = inbox(ex);
            int id = ex.pathParamInt("id");
            if (inbox.find(id) == null) {
                throw ApiError.notFound("Message not found");
            }
            for (Iterator<JsonObject> it = inbox.messages.iterator(); it.hasNext(); ) {
                if (it.next().get("messageId").getAsInt() == id) {
                    it.remove();
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("messageId", id);
            return reply;
        });
        // The app reads Airship messages, which this server does not know by id: each call counts
        // as one read.
        server.route("GET", "/messages/v1/urbanRead", ex -> ratingReply(inbox(ex), true));
    }

    /**
     * Query pagination (true to page), page (from 1), pageSize (default 10), sortBy (a message
     * key, default sentAt) and sortOrder (asc or desc, default desc). Answers {"messages": [...]}.
     */
    private Object messages(Exchange ex) {
        Inbox inbox = inbox(ex);
        final String sortBy = ex.query("sortBy") != null ? ex.query("sortBy") : "sentAt";
        final boolean ascending = "asc".equalsIgnoreCase(ex.query("sortOrder"));
        List<JsonObject> sorted = new ArrayList<>(inbox.messages);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = Account.string(a, sortBy);
                String y = Account.string(b, sortBy);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return ascending ? order : -order;
            }
        });
        int from = 0;
        int to = sorted.size();
        if ("true".equalsIgnoreCase(ex.query("pagination"))) {
            int page;
            int pageSize;
            try {
                page = ex.query("page") != null ? Integer.parseInt(ex.query("page")) : 1;
                pageSize = ex.query("pageSize") != null ? Integer.parseInt(ex.query("pageSize")) : 10;
            } catch (NumberFormatException e) {
                throw ApiError.badRequest();
            }
            if (page < 1 || pageSize < 1) {
                throw ApiError.badRequest();
            }
            from = (int) Math.min(sorted.size(), (long) (page - 1) * pageSize);
            to = (int) Math.min(sorted.size(), (long) from + pageSize);
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : sorted.subList(from, to)) {
            list.add(message.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", list);
        return reply;
    }

    private static JsonObject ratingReply(Inbox inbox, boolean counted) {
        if (counted) {
            inbox.reads++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("appRatingFlag", counted && inbox.reads == READS_BEFORE_RATING);
        return reply;
    }

    private static Inbox inbox(Exchange ex) {
        return inbox(ex.account(), ex.store());
    }

    /**
     * The stylist's inbox, filled from messages.json on first use.
     */
    public static Inbox inbox(final Account account, final Store store) {
        return account.data("messages", () -> {
            Inbox inbox = new Inbox();
            JsonElement data = store.resourceJson("/messages.json");
            for (JsonElement message : data.getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject copy = message.getAsJsonObject();
                Account.putString(copy, "email", account.email);
                inbox.messages.add(copy);
            }
            return inbox;
        });
    }

    /**
     * How many of the stylist's messages have no readAt.
     */
    static int unreadCount(Account account, Store store) {
        int unread = 0;
        for (JsonObject message : inbox(account, store).messages) {
            if (message.get("readAt") == null) {
                unread++;
            }
        }
        return unread;
    }

    /**
     * One stylist's messages and how many message reads they made.
     */
    public static class Inbox {
        public final List<JsonObject> messages = new ArrayList<>();
        public int reads;

        public JsonObject find(int messageId) {
            for (JsonObject message : messages) {
                if (message.get("messageId").getAsInt() == messageId) {
                    return message;
                }
            }
            return null;
        }
    }
}
