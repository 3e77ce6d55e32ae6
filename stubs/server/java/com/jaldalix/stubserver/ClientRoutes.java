/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import static com.jaldalix.stubserver.AccountRoutes.isBlank;
import static com.jaldalix.stubserver.AccountRoutes.message;
import static com.jaldalix.stubserver.AccountRoutes.orEmpty;
import static com.jaldalix.stubserver.InspirationRoutes.serverDate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A stylist's clients and their photos (ClientService): the paged and searched list (v3), the full
 * list (v1), one client with its media, past appointments and Beauty Scripts, create (JSON or
 * multipart with a photo), batch import from contacts, update, delete, and adding or removing a
 * client photo. Each stylist's clients are kept per account, seeded from clients.json by stylistId.
 * A client is kept as the JSON object GET /clients/v1/{id} answers (ClientService.toObject keys),
 * but for its Loxa Scripts, which that answer takes from BeautyScriptRoutes.
 */
public class ClientRoutes implements Area {

    /** The seven fields ClientService.toMap sends in multipart create and update requests. */
    private static final String[] FIELDS = {"firstName", "lastName", "email", "phone", "gender", "address", "note"};

    @Override
    public void register(StubServer server) {
        server.route("GET", "/clients/v3", this::page);
        server.route("GET", "/clients/v1", ex -> {
            JsonArray list = new JsonArray();
            for (JsonObject client : sorted(clients(ex), "asc")) {
                list.add(client.deepCopy());
            }
            JsonObject reply = new JsonObject();
            reply.add("clients", list);
            return reply;
        });
        server.route("GET", "/clients/v1/{id}", ex -> BeautyScriptRoutes.withScripts(ex.store(), ex.account(),
                client(ex, ex.pathParamInt("id")).deepCopy()));
        server.route("POST", "/clients/v1", this::create);
        server.route("POST", "/clients/v1/batch", this::createBatch);
        server.route("PUT", "/clients/v1/{id}", this::update);
        server.route("DELETE", "/clients/v1/{id}", ex -> {
            Map<Integer, JsonObject> clients = clients(ex);
            JsonObject client = client(ex, ex.pathParamInt("id"));
            clients.remove(client.get("clientId").getAsInt());
            JsonArray media = client.getAsJsonArray("mediaList");
            for (JsonElement item : media) {
                ex.store().removeMedia(item.getAsJsonObject().get("client_media_id").getAsInt());
            }
            return message("Client deleted successfully.");
        });
        server.route("POST", "/clients/v1/{id}/media", this::addMedia);
        server.route("DELETE", "/clients/v1/{clientId}/media/{mediaId}", ex -> {
            JsonObject client = client(ex, ex.pathParamInt("clientId"));
            int mediaId = ex.pathParamInt("mediaId");
            JsonArray media = client.getAsJsonArray("mediaList");
            for (int i = 0; i < media.size(); i++) {
                if (media.get(i).getAsJsonObject().get("client_media_id").getAsInt() == mediaId) {
                    media.remove(i);
                    ex.store().removeMedia(mediaId);
                    return message("Photo deleted successfully.");
                }
            }
            throw ApiError.notFound("Photo not found");
        });
    }

    //region data

    /**
     * The signed-in stylist's clients by id.
     */
    Map<Integer, JsonObject> clients(Exchange ex) {
        return clients(ex.store(), ex.account());
    }

    /**
     * A stylist's clients by id, in the order they were added; the first use copies the entries
     * of clients.json whose stylistId is the account's id, storing their seeded "photo" and
     * "media" resources as uploaded files. Tests read the server's state here.
     */
    public static Map<Integer, JsonObject> clients(final Store store, final Account account) {
        return account.data("clients", () -> {
            Map<Integer, JsonObject> clients = new LinkedHashMap<>();
            JsonElement seed = store.resourceJson("/clients.json");
            JsonElement seeded = seed instanceof JsonObject ? ((JsonObject) seed).get("clients") : null;
            if (seeded instanceof JsonArray) {
                for (JsonElement element : (JsonArray) seeded) {
                    JsonObject client = element.getAsJsonObject();
                    if (client.get("stylistId").getAsInt() != account.id) {
                        continue;
                    }
                    String photo = Account.string(client, "photo");
                    client.remove("photo");
                    if (photo != null) {
                        client.addProperty("photoUrl", store.mediaUrl(seedMedia(store, photo).id));
                    }
                    JsonElement seededMedia = client.remove("media");
                    JsonArray mediaList = new JsonArray();
                    client.add("mediaList", mediaList);
                    if (seededMedia instanceof JsonArray) {
                        for (JsonElement resource : (JsonArray) seededMedia) {
                            Media media = seedMedia(store, resource.getAsString());
                            mediaList.add(mediaJson(store, client.get("clientId").getAsInt(), media));
                        }
                    }
                    clients.put(client.get("clientId").getAsInt(), client);
                }
            }
            return clients;
        });
    }

    private static Media seedMedia(Store store, String resource) {
        return store.putMedia("image/png", resource.substring(resource.lastIndexOf('/') + 1), store.resourceBytes(resource));
    }

    /**
     * The client of the signed-in stylist with this id; another stylist's or an unknown id is 404.
     */
    private JsonObject client(Exchange ex, int id) {
        JsonObject client = clients(ex).get(id);
        if (client == null) {
            throw ApiError.notFound("Client not found");
        }
        return client;
    }

    /**
     * Sorted by first name, then last name, then id, ignoring case (as ClientList.compareTo);
     * sortOrder "desc" reverses it.
     */
    private static List<JsonObject> sorted(Map<Integer, JsonObject> clients, String sortOrder) {
        List<JsonObject> list = new ArrayList<>(clients.values());
        Comparator<JsonObject> order = Comparator
                .comparing((JsonObject c) -> orEmpty(Account.string(c, "firstName")), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(c -> orEmpty(Account.string(c, "lastName")), String.CASE_INSENSITIVE_ORDER)
                .thenComparingInt(c -> c.get("clientId").getAsInt());
        list.sort("desc".equalsIgnoreCase(sortOrder) ? order.reversed() : order);
        return list;
    }
    //endregion

    //region list

    /**
     * GET /clients/v3, parsed as ClientListModel: {"clients": [{clientId, firstName, lastName,
     * photoUrl}], "lastPage": n}. With search, the clients whose full name, e-mail or phone
     * contains it (any case), all on one page. With pagination=true, page (from 1) of pageSize
     * clients sorted as sortOrder; lastPage is the number of pages, 0 when there are no clients.
     */
    private Object page(Exchange ex) {
        Map<Integer, JsonObject> clients = clients(ex);
        List<JsonObject> list = sorted(clients, ex.query("sortOrder"));
        String search = ex.query("search");
        if (search != null) {
            String wanted = search.trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject client : list) {
                String name = (orEmpty(Account.string(client, "firstName")) + " "
                        + orEmpty(Account.string(client, "lastName"))).trim();
                if (name.toLowerCase(Locale.ROOT).contains(wanted)
                        || orEmpty(Account.string(client, "email")).toLowerCase(Locale.ROOT).contains(wanted)
                        || orEmpty(Account.string(client, "phone")).contains(wanted)) {
                    found.add(client);
                }
            }
            return listModel(found, found.isEmpty() ? 0 : 1);
        }
        if ("true".equals(ex.query("pagination"))) {
            int pageSize = intQuery(ex, "pageSize", 0);
            int page = intQuery(ex, "page", 1);
            if (pageSize < 1 || page < 1) {
                throw ApiError.badRequest();
            }
            int lastPage = (list.size() + pageSize - 1) / pageSize;
            int from = Math.min((page - 1) * pageSize, list.size());
            return listModel(list.subList(from, Math.min(from + pageSize, list.size())), lastPage);
        }
        return listModel(list, list.isEmpty() ? 0 : 1);
    }

    private static JsonObject listModel(List<JsonObject> clients, int lastPage) {
        JsonArray array = new JsonArray();
        for (JsonObject client : clients) {
            JsonObject entry = new JsonObject();
            entry.add("clientId", client.get("clientId"));
            copy(client, entry, "firstName");
            copy(client, entry, "lastName");
            copy(client, entry, "photoUrl");
            array.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("clients", array);
        reply.addProperty("lastPage", lastPage);
        return reply;
    }

    private static int intQuery(Exchange ex, String name, int fallback) {
        String value = ex.query(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest();
        }
    }
    //endregion

    //region create, update

    /**
     * POST /clients/v1, either a JSON client (ClientService.add) or multipart with the seven
     * fields and an optional "photo" (addWithPhoto). A client needs a first or last name.
     * Answers the new client, with its clientId.
     */
    private Object create(Exchange ex) {
        Map<Integer, JsonObject> clients = clients(ex);
        JsonObject client = new JsonObject();
        Part photo = null;
        if (ex.parts().isEmpty()) {
            JsonObject body = ex.bodyObject();
            for (String field : FIELDS) {
                copy(body, client, field);
            }
        } else {
            for (String field : FIELDS) {
                Part part = ex.part(field);
                if (part != null) {
                    client.addProperty(field, part.text());
                }
            }
            photo = ex.part("photo");
        }
        return add(ex, clients, client, photo).deepCopy();
    }

    /**
     * Gives the client an id, the stylist's id, an empty media list and, with a photo part, a
     * photoUrl; 400 when it has neither a first nor a last name.
     */
    private JsonObject add(Exchange ex, Map<Integer, JsonObject> clients, JsonObject client, Part photo) {
        if (isBlank(Account.string(client, "firstName")) && isBlank(Account.string(client, "lastName"))) {
            throw ApiError.of(400, "InvalidParams", "The client's name is required.");
        }
        int id = ex.store().nextId();
        client.addProperty("clientId", id);
        client.addProperty("stylistId", ex.account().id);
        client.add("mediaList", new JsonArray());
        if (photo != null && photo.isFile()) {
            client.addProperty("photoUrl", ex.store().mediaUrl(putFile(ex, photo).id));
        }
        clients.put(id, client);
        return client;
    }

    /**
     * POST /clients/v1/batch (ImportContactsActivity): multipart "clients", the JSON array of the
     * SDK's Client objects, and "image0".."imageN", the photo of the client at that index. Each
     * entry of the reply's "clients" has status "ok" and the clientId, or status "error" and a
     * message for a contact without a name.
     */
    private Object createBatch(Exchange ex) {
        Map<Integer, JsonObject> clients = clients(ex);
        Part part = ex.part("clients");
        JsonElement list;
        try {
            list = part != null ? JsonParser.parseString(part.text()) : null;
        } catch (JsonParseException e) {
            list = null;
        }
        if (!(list instanceof JsonArray)) {
            throw ApiError.badRequest();
        }
        JsonArray results = new JsonArray();
        JsonArray array = (JsonArray) list;
        for (int i = 0; i < array.size(); i++) {
            JsonObject result = new JsonObject();
            JsonObject entry = array.get(i).isJsonObject() ? array.get(i).getAsJsonObject() : new JsonObject();
            JsonObject client = new JsonObject();
            for (String field : FIELDS) {
                copy(entry, client, field);
            }
            try {
                add(ex, clients, client, ex.part("image" + i));
                result.addProperty("status", "ok");
                result.add("clientId", client.get("clientId"));
            } catch (ApiError e) {
                result.addProperty("status", "error");
                result.addProperty("message", "The client's name is required.");
            }
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("clients", results);
        return reply;
    }

    /**
     * PUT /clients/v1/{id}, a JSON client (ClientService.update) or multipart with the seven
     * fields and an optional new "photo" (updateWithPhoto). Fields left out keep their value.
     * Answers the updated client.
     */
    private Object update(Exchange ex) {
        JsonObject client = client(ex, ex.pathParamInt("id"));
        JsonObject changed = client.deepCopy();
        Part photo = null;
        if (ex.parts().isEmpty()) {
            JsonObject body = ex.bodyObject();
            for (String field : FIELDS) {
                copy(body, changed, field);
            }
        } else {
            for (String field : FIELDS) {
                Part part = ex.part(field);
                if (part != null) {
                    changed.addProperty(field, part.text());
                }
            }
            photo = ex.part("photo");
        }
        if (isBlank(Account.string(changed, "firstName")) && isBlank(Account.string(changed, "lastName"))) {
            throw ApiError.of(400, "InvalidParams", "The client's name is required.");
        }
        for (String field : FIELDS) {
            if (changed.has(field)) {
                client.add(field, changed.get(field));
            }
        }
        if (photo != null && photo.isFile()) {
            client.addProperty("photoUrl", ex.store().mediaUrl(putFile(ex, photo).id));
        }
        return client.deepCopy();
    }
    //endregion

    //region media

    /**
     * POST /clients/v1/{id}/media, multipart "media" (a picture). Answers the new mediaList entry.
     */
    private Object addMedia(Exchange ex) {
        JsonObject client = client(ex, ex.pathParamInt("id"));
        Part part = ex.part("media");
        if (part == null || !part.isFile()) {
            throw ApiError.badRequest();
        }
        JsonObject item = mediaJson(ex.store(), client.get("clientId").getAsInt(), putFile(ex, part));
        client.getAsJsonArray("mediaList").add(item);
        return item.deepCopy();
    }

    private static Media putFile(Exchange ex, Part part) {
        return ex.store().putMedia(part.contentType, part.filename, part.bytes);
    }

    /**
     * A mediaList entry as ClientService.toClientMediaObject reads it; the relative URL is loaded
     * by the app's ImageService with the session token.
     */
    private static JsonObject mediaJson(Store store, int clientId, Media media) {
        String now = serverDate(new Date());
        JsonObject item = new JsonObject();
        item.addProperty("client_media_id", media.id);
        item.addProperty("client_id", clientId);
        Account.putString(item, "filetype", media.contentType);
        item.addProperty("media_relative_url", store.mediaPath(media.id));
        item.addProperty("created_at", now);
        item.addProperty("updated_at", now);
        return item;
    }
    //endregion

    /**
     * Copies a string field when present and not JSON null.
     */
    private static void copy(JsonObject from, JsonObject to, String key) {
        Account.putString(to, key, Account.string(from, key));
    }
}
