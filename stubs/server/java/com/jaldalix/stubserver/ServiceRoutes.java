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
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stylist's services and the service categories (ServiceService, ServiceCategoryService).
 * Categories are server-wide, services belong to one stylist; both are seeded from services.json.
 * A service is kept in the JSON form the SDK parses: id, category (the category id), categoryName,
 * color (the category's), name, price, priceType, description, initialDuration,
 * processingDuration, finishingDuration (seconds) and beautyProServicesId (the same as id).
 */
public class ServiceRoutes implements Area {

    @Override
    public void register(StubServer server) {
        server.route("GET", "/servicecategories/v1", ex -> {
            ex.account();
            JsonObject reply = new JsonObject();
            reply.add("serviceCategories", categories(ex.store()).deepCopy());
            return reply;
        });
        server.route("GET", "/beautypros/v1/services", ex -> {
            JsonArray list = new JsonArray();
            for (JsonObject service : services(ex).values()) {
                list.add(service.deepCopy());
            }
            JsonObject reply = new JsonObject();
            reply.add("beautyProServices", list);
            return reply;
        });
        server.route("GET", "/beautypros/v1/categories/services", this::servicesByCategory);
        server.route("POST", "/beautypros/v1/services", this::add);
        server.route("PUT", "/beautypros/v1/services/{id}", this::update);
        server.route("DELETE", "/beautypros/v1/services/{id}", ex -> {
            Map<Integer, JsonObject> services = services(ex);
            if (services.remove(ex.pathParamInt("id")) == null) {
                throw ApiError.notFound("Service not found");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "The service has been deleted.");
            return reply;
        });
    }

    /**
     * The stylist's services grouped under their categories, in category order; categories without
     * services are left out. Each group: id, name, color and services.
     */
    private Object servicesByCategory(Exchange ex) {
        Map<Integer, JsonObject> services = services(ex);
        JsonArray groups = new JsonArray();
        for (JsonElement category : categories(ex.store())) {
            int categoryId = category.getAsJsonObject().get("id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject service : services.values()) {
                if (service.get("category").getAsInt() == categoryId) {
                    list.add(service.deepCopy());
                }
            }
            if (list.size() > 0) {
                JsonObject group = category.getAsJsonObject().deepCopy();
                group.add("services", list);
                groups.add(group);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("beautyProServicesByCategory", groups);
        return reply;
    }

    /**
     * Body: the Service as Gson writes it. Answers the new id as serviceId, which ServiceService.add
     * reads.
     */
    private Object add(Exchange ex) {
        JsonObject body = ex.bodyObject();
        Map<Integer, JsonObject> services = services(ex);
        int id = ex.store().nextId();
        JsonObject service = toService(ex.store(), body, id);
        services.put(id, service);
        JsonObject reply = service.deepCopy();
        reply.addProperty("serviceId", id);
        return reply;
    }

    private Object update(Exchange ex) {
        JsonObject body = ex.bodyObject();
        Map<Integer, JsonObject> services = services(ex);
        int id = ex.pathParamInt("id");
        if (!services.containsKey(id)) {
            throw ApiError.notFound("Service not found");
        }
        JsonObject service = toService(ex.store(), body, id);
        services.put(id, service);
        return service.deepCopy();
    }

    /**
     * A stored service from a request body: a name and an existing category are required (400
     * otherwise); the category's name and color are taken from the category.
     */
    private static JsonObject toService(Store store, JsonObject body, int id) {
        String name = Account.string(body, "name");
        JsonObject category = category(store, number(body, "category"));
        if (body == null || name == null || name.trim().isEmpty() || category == null) {
            throw ApiError.badRequest();
        }
        JsonObject service = new JsonObject();
        service.addProperty("id", id);
        service.addProperty("beautyProServicesId", id);
        service.add("category", category.get("id"));
        service.add("categoryName", category.get("name"));
        service.add("color", category.get("color"));
        service.addProperty("name", name.trim());
        Number price = number(body, "price");
        service.addProperty("price", price != null ? price.doubleValue() : 0d);
        Account.putString(service, "priceType", Account.string(body, "priceType"));
        Account.putString(service, "description", Account.string(body, "description"));
        for (String key : new String[]{"initialDuration", "processingDuration", "finishingDuration"}) {
            Number seconds = number(body, key);
            service.addProperty(key, seconds != null ? seconds.intValue() : 0);
        }
        return service;
    }

    private static Number number(JsonObject body, String key) {
        JsonElement value = body != null ? body.get(key) : null;
        return value instanceof JsonPrimitive && ((JsonPrimitive) value).isNumber() ? value.getAsNumber() : null;
    }

    private static JsonArray categories(Store store) {
        return store.area("serviceCategories", () -> store.resourceJson("/services.json").getAsJsonObject()
                .getAsJsonArray("categories"));
    }

    private static JsonObject category(Store store, Number id) {
        if (id == null) {
            return null;
        }
        for (JsonElement category : categories(store)) {
            if (category.getAsJsonObject().get("id").getAsInt() == id.intValue()) {
                return category.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The signed-in stylist's services by id, seeded from services.json "stylistServices" under the
     * stylist's e-mail.
     */
    static Map<Integer, JsonObject> services(Exchange ex) {
        return services(ex.store(), ex.account());
    }

    public static Map<Integer, JsonObject> services(final Store store, final Account account) {
        return account.data("services", () -> {
            Map<Integer, JsonObject> services = new LinkedHashMap<>();
            JsonElement seeded = store.resourceJson("/services.json").getAsJsonObject()
                    .getAsJsonObject("stylistServices").get(account.email);
            if (seeded instanceof JsonArray) {
                for (JsonElement body : seeded.getAsJsonArray()) {
                    int id = store.nextId();
                    services.put(id, toService(store, body.getAsJsonObject(), id));
                }
            }
            return services;
        });
    }
}
