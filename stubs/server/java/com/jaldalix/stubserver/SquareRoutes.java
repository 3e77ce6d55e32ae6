/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stylist's link to a Square account and the point-of-sale transactions charged through it
 * (SquareService). Square itself can't be reached: POST /square/token takes the code Square's
 * sign-in page handed to the app and keeps the link; nothing is exchanged with Square.
 */
public class SquareRoutes implements Area {

    /**
     * The message SquareService.TOKEN_NOT_FOUND_ERROR, which the app tells apart from other errors.
     */
    public static final String TOKEN_NOT_FOUND = "Square access token not found";

    /**
     * A stylist's Square link; accessToken is null while no account is linked.
     */
    public static class Link {
        public String accessToken;
        public String authorizationCode;
    }

    @Override
    public void register(StubServer server) {
        server.route("POST", "/square/token", ex -> {
            String code = ex.bodyString("code");
            String state = ex.bodyString("state");
            Link link = link(ex.account());
            if (code == null || code.trim().isEmpty() || state == null || state.trim().isEmpty()) {
                throw ApiError.badRequest();
            }
            link.authorizationCode = code;
            link.accessToken = ex.store().randomHex(16);
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "Square account linked");
            return reply;
        });
        server.route("GET", "/square/capabilities", ex -> {
            requireToken(link(ex.account()));
            JsonObject reply = new JsonObject();
            reply.addProperty("capabilities", "CREDIT_CARD_PROCESSING");
            return reply;
        });
        server.route("GET", "/square/revoke", ex -> {
            Link link = link(ex.account());
            requireToken(link);
            link.accessToken = null;
            link.authorizationCode = null;
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "Square account unlinked");
            return reply;
        });
        server.route("POST", "/postransactions/v1/save", this::saveTransaction);
        server.route("PUT", "/postransactions/v1/{transactionId}", this::updateTransaction);
    }

    /**
     * Body: Transaction.toJson (total, type "quickpay" or "regular", clientId, appointmentId,
     * quickPayServicesList, servicesList). Answers the new id as posTransactionId.
     */
    private Object saveTransaction(Exchange ex) {
        Account account = ex.account();
        JsonObject body = ex.bodyObject();
        requireToken(link(account));
        if (body == null || !isValid(body)) {
            throw ApiError.badRequest();
        }
        int id = ex.store().nextId();
        JsonObject transaction = body.deepCopy();
        transaction.addProperty("posTransactionId", id);
        transactions(account).put(id, transaction);
        JsonObject reply = new JsonObject();
        reply.addProperty("posTransactionId", id);
        return reply;
    }

    /**
     * Records Square's answer (squareClientTransactionId, squareTransactionId, squareStatus) on a
     * saved transaction of this stylist.
     */
    private Object updateTransaction(Exchange ex) {
        Account account = ex.account();
        JsonObject body = ex.bodyObject();
        JsonObject transaction = transactions(account).get(ex.pathParamInt("transactionId"));
        if (transaction == null) {
            throw ApiError.notFound("Transaction not found");
        }
        if (body == null || !isValid(body)) {
            throw ApiError.badRequest();
        }
        for (String key : new String[]{"squareClientTransactionId", "squareTransactionId", "squareStatus"}) {
            if (body.has(key)) {
                transaction.add(key, body.get(key));
            }
        }
        return transaction.deepCopy();
    }

    private static boolean isValid(JsonObject body) {
        JsonElement total = body.get("total");
        String type = Account.string(body, "type");
        return total != null && total.isJsonPrimitive() && total.getAsJsonPrimitive().isNumber()
                && ("quickpay".equals(type) || "regular".equals(type));
    }

    private static void requireToken(Link link) {
        if (link.accessToken == null) {
            throw ApiError.of(404, "SquareTokenNotFound", TOKEN_NOT_FOUND);
        }
    }

    public static Link link(Account account) {
        return account.data("square", Link::new);
    }

    /**
     * The stylist's saved POS transactions by posTransactionId, each as saved plus Square's answer.
     */
    public static Map<Integer, JsonObject> transactions(Account account) {
        return account.data("posTransactions", LinkedHashMap::new);
    }
}
