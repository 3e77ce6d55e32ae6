/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import static com.jaldalix.stubserver.AccountRoutes.message;
import static com.jaldalix.stubserver.InspirationRoutes.serverDate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stylist's Loxa Scripts (BeautyScriptService): save a new one, update one not yet sent, send
 * one by e-mail or SMS, list them with filters, and load one.
 *
 * <p>The body of save and update is a BeautyScript as Gson writes it (beautyscriptId, status,
 * clientId or phone or email, message, products as Product objects keyed by productId). A script
 * is kept as the JSON object GET /beautyscripts/v1/{id} answers (BeautyScriptService.fromJson
 * keys); its products are the catalogue's (ProductRoutes). The recipient of a clientId is read
 * from the stylist's clients that ClientRoutes keeps (account data "clients", clientId -> client).
 * What was sent is kept in account data "beautyscriptsSent" as {beautyscriptId, type, to}.
 */
public class BeautyScriptRoutes implements Area {

    private static final int TYPE_EMAIL = 1;
    private static final int TYPE_SMS = 2;

    @Override
    public void register(StubServer server) {
        server.route("POST", "/beautyscripts/v1/save", ex -> {
            Account account = ex.account();
            JsonObject script = new JsonObject();
            int id = ex.store().nextId();
            String now = serverDate(new Date());
            script.addProperty("beautyscriptId", id);
            script.addProperty("createdAt", now);
            fill(ex, account, script, ex.bodyObject());
            script.addProperty("updatedAt", now);
            script.addProperty("saved_at", now);
            scripts(account).add(script);
            JsonObject reply = message("Loxa Script saved successfully.");
            reply.addProperty("beautyscriptId", id);
            return reply;
        });
        server.route("PUT", "/beautyscripts/v1/{id}", ex -> {
            Account account = ex.account();
            JsonObject script = script(account, ex.pathParamInt("id"));
            if ("Sent".equals(Account.string(script, "status"))) {
                throw ApiError.of(400, "ScriptSent", "Loxa Script cannot be updated");
            }
            fill(ex, account, script, ex.bodyObject());
            String now = serverDate(new Date());
            script.addProperty("updatedAt", now);
            script.addProperty("saved_at", now);
            // Saved last, so it is the newest for the recent products.
            scripts(account).remove(script);
            scripts(account).add(script);
            return message("Loxa Script updated successfully.");
        });
        server.route("POST", "/beautyscripts/v1/send/{id}", this::send);
        server.route("GET", "/beautyscripts/v1", this::search);
        server.route("GET", "/beautyscripts/v1/{id}", ex -> {
            Account account = ex.account();
            return answer(ex.store(), account, script(account, ex.pathParamInt("id")));
        });
    }

    /**
     * Query type 1 (e-mail) or 2 (SMS). The script goes to its client's e-mail or phone as they are
     * now, else to the script's own; it becomes Sent. A sent script may be sent again.
     */
    private Object send(Exchange ex) {
        Account account = ex.account();
        JsonObject script = script(account, ex.pathParamInt("id"));
        String type = ex.query("type");
        if (!String.valueOf(TYPE_EMAIL).equals(type) && !String.valueOf(TYPE_SMS).equals(type)) {
            throw ApiError.badRequest();
        }
        boolean email = String.valueOf(TYPE_EMAIL).equals(type);
        JsonObject client = client(account, script.get("clientId").getAsInt());
        String to = client != null ? Account.string(client, email ? "email" : "phone") : null;
        if (to == null || to.isEmpty()) {
            to = Account.string(script, email ? "email" : "phone");
        }
        if (to == null || to.isEmpty()) {
            throw ApiError.of(400, "NoRecipient", email ? "There is no email address to send this Loxa Script to."
                    : "There is no phone number to send this Loxa Script to.");
        }
        String now = serverDate(new Date());
        script.addProperty("status", "Sent");
        script.addProperty("sent_at", now);
        script.addProperty("updatedAt", now);

        JsonObject sent = new JsonObject();
        sent.addProperty("beautyscriptId", script.get("beautyscriptId").getAsInt());
        sent.addProperty("type", email ? "email" : "sms");
        sent.addProperty("to", to);
        sentScripts(account).add(sent);
        return message("Your Loxa Script has been sent to " + to + ".");
    }

    /**
     * Query clientId, status (e.g. "Sent", without case), search (words found in the client's
     * name, the message or a product's name, without case) and sortby (createdAt, updatedAt,
     * saved_at or sent_at, newest first; none keeps the saving order). Answers {"beautyScripts"}.
     */
    private Object search(Exchange ex) {
        Account account = ex.account();
        String clientId = ex.query("clientId");
        String status = ex.query("status");
        String search = ex.query("search");
        final String sortBy = ex.query("sortby");
        if (sortBy != null && !sortBy.matches("createdAt|updatedAt|saved_at|sent_at")) {
            throw ApiError.badRequest();
        }
        String[] words = search != null && !search.trim().isEmpty()
                ? search.trim().toLowerCase(Locale.ROOT).split("\\s+") : new String[0];

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject script : scripts(account)) {
            JsonObject answered = answer(ex.store(), account, script);
            if (clientId != null && !clientId.equals(String.valueOf(script.get("clientId").getAsInt()))) {
                continue;
            }
            if (status != null && !status.equalsIgnoreCase(Account.string(script, "status"))) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            text.append(Account.string(answered, "clientName")).append(' ').append(Account.string(answered, "message"));
            for (JsonElement product : answered.getAsJsonArray("products")) {
                text.append(' ').append(Account.string(product.getAsJsonObject(), "name"));
            }
            boolean matches = true;
            for (String word : words) {
                matches &= text.toString().toLowerCase(Locale.ROOT).contains(word);
            }
            if (matches) {
                found.add(answered);
            }
        }
        if (sortBy != null) {
            // ISO 8601 UTC text sorts as the dates do; a script without the date goes last.
            found.sort((a, b) -> String.valueOf(Account.string(b, sortBy)).compareTo(String.valueOf(Account.string(a, sortBy))));
        }
        JsonArray list = new JsonArray();
        for (JsonObject script : found) {
            list.add(script);
        }
        JsonObject reply = new JsonObject();
        reply.add("beautyScripts", list);
        return reply;
    }

    /**
     * Copies the recipient, message, status and products of a save or update body into script.
     * It needs a client of the stylist's, or a phone or e-mail, and at least one catalogue product.
     */
    private static void fill(Exchange ex, Account account, JsonObject script, JsonObject body) {
        int clientId = body.has("clientId") && !body.get("clientId").isJsonNull() ? body.get("clientId").getAsInt() : 0;
        String phone = Account.string(body, "phone");
        String email = Account.string(body, "email");
        JsonElement products = body.get("products");
        if (!(products instanceof JsonArray) || ((JsonArray) products).size() == 0) {
            throw ApiError.of(400, "NoProducts", "Please add at least one product to your Loxa Script.");
        }
        JsonObject client = null;
        if (clientId != 0) {
            client = client(account, clientId);
            if (client == null) {
                throw ApiError.notFound("Client not found");
            }
        } else if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) {
            throw ApiError.of(400, "NoRecipient", "A client, phone number or email is required.");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement product : (JsonArray) products) {
            int productId = product instanceof JsonObject && ((JsonObject) product).has("productId")
                    ? ((JsonObject) product).get("productId").getAsInt() : 0;
            JsonObject known = ProductRoutes.productJson(ex.store(), account, productId);
            if (known == null) {
                throw ApiError.notFound("Product not found");
            }
            kept.add(known);
        }

        String status = Account.string(body, "status");
        script.addProperty("status", status != null && !status.isEmpty() ? status : "Draft");
        script.addProperty("clientId", clientId);
        String name = null;
        if (client != null) {
            String first = Account.string(client, "firstName");
            String last = Account.string(client, "lastName");
            name = ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
        }
        for (String key : new String[]{"clientName", "clientEmail", "clientPhone", "clientPhotoUrl", "phone", "email", "message"}) {
            script.remove(key);
        }
        Account.putString(script, "clientName", client != null ? name : (phone != null ? phone : email));
        Account.putString(script, "clientEmail", client != null ? Account.string(client, "email") : email);
        Account.putString(script, "clientPhone", client != null ? Account.string(client, "phone") : phone);
        Account.putString(script, "clientPhotoUrl", client != null ? Account.string(client, "photoUrl") : null);
        Account.putString(script, "phone", phone);
        Account.putString(script, "email", email);
        Account.putString(script, "message", Account.string(body, "message"));
        script.add("products", kept);
        script.add("services", new JsonArray());
        // Commission is earned on what clients buy through a script; nothing is bought here.
        script.addProperty("commissionEarned", 0.0);
    }

    /**
     * The script with its products as the catalogue shows them now (isFavorite included).
     */
    private static JsonObject answer(Store store, Account account, JsonObject script) {
        JsonObject answered = script.deepCopy();
        JsonArray products = new JsonArray();
        for (JsonElement product : script.getAsJsonArray("products")) {
            int productId = product.getAsJsonObject().get("productId").getAsInt();
            JsonObject now = ProductRoutes.productJson(store, account, productId);
            products.add(now != null ? now : product.deepCopy());
        }
        answered.add("products", products);
        return answered;
    }

    /**
     * Sets a client's scripts as GET /clients/v1/{id} answers them (ClientService): "recommendations"
     * the sent ones and "products" the last saved draft, if any, each as answered here.
     */
    static JsonObject withScripts(Store store, Account account, JsonObject client) {
        int clientId = client.get("clientId").getAsInt();
        JsonArray sent = new JsonArray();
        for (JsonObject script : scripts(account)) {
            if (script.get("clientId").getAsInt() != clientId) {
                continue;
            }
            String status = Account.string(script, "status");
            if ("Sent".equals(status)) {
                sent.add(answer(store, account, script));
            } else if ("Draft".equals(status)) {
                client.add("products", answer(store, account, script));
            }
        }
        client.add("recommendations", sent);
        return client;
    }

    private static JsonObject script(Account account, int id) {
        for (JsonObject script : scripts(account)) {
            if (script.get("beautyscriptId").getAsInt() == id) {
                return script;
            }
        }
        throw ApiError.notFound("Loxa Script not found");
    }

    /**
     * The stylist's client with this id as ClientRoutes keeps it, or null. Looking does not create
     * the clients' data: an init answering null leaves it to ClientRoutes.
     */
    private static JsonObject client(Account account, int clientId) {
        Map<Integer, JsonObject> clients = account.data("clients", () -> null);
        return clients != null ? clients.get(clientId) : null;
    }

    /**
     * The stylist's scripts as answered, in the order they were last saved (the newest last).
     */
    public static List<JsonObject> scripts(Account account) {
        return account.data("beautyscripts", ArrayList::new);
    }

    /**
     * Every sending: {beautyscriptId, type ("email" or "sms"), to}, oldest first.
     */
    public static List<JsonObject> sentScripts(Account account) {
        return account.data("beautyscriptsSent", ArrayList::new);
    }
}
