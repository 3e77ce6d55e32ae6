/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import static com.jaldalix.stubserver.AccountRoutes.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The product catalogue (ProductCategoryService, ProductService) from stubs/server/data/products.json:
 * the category tree, search by category and keyword, featured products, the stylist's favourites,
 * and the products the stylist used recently and most often in saved Loxa Scripts.
 *
 * <p>A catalogue entry is a product family with one or more sizes. Lists answer families, each
 * with its sizes as associatedProducts and the first size's sku, size and prices; a size has its
 * own productId and is answered on its own by GET /products/v1/details/{id}. Every list reply is
 * {"products": [...]}; isFavorite is 1 or 0 for the signed-in stylist.
 */
public class ProductRoutes implements Area {

    /** Family fields a size answers with, besides its own. */
    private static final String[] FAMILY_KEYS = {"name", "manufacturer", "manufacturerImage", "imageUrl",
            "thumbnail", "description", "rating", "reviewCount"};
    /** How many products the recent and frequent lists hold at most. */
    private static final int YOUR_PRODUCTS_LIMIT = 10;

    @Override
    public void register(StubServer server) {
        server.route("GET", "/products/v1/categories", ex -> {
            ex.account();
            JsonObject reply = new JsonObject();
            reply.add("categories", catalogue(ex.store()).categories.deepCopy());
            return reply;
        });
        server.route("GET", "/products/v1/search", this::search);
        server.route("GET", "/products/v1/featured", ex -> {
            Account account = ex.account();
            List<JsonObject> featured = new ArrayList<>();
            for (JsonObject family : catalogue(ex.store()).families) {
                if (family.has("featured") && family.get("featured").getAsBoolean()) {
                    featured.add(family);
                }
            }
            return page(ex, account, featured);
        });
        server.route("GET", "/products/v1/favorites", ex -> {
            Account account = ex.account();
            Catalogue catalogue = catalogue(ex.store());
            List<JsonObject> favorites = new ArrayList<>();
            for (Integer id : favorites(account)) {
                favorites.add(catalogue.byId.get(id));
            }
            return page(ex, account, favorites);
        });
        server.route("POST", "/products/v1/favorites/{id}", ex -> {
            Account account = ex.account();
            favorites(account).add(existing(ex).get("productId").getAsInt());
            return message("Product added to favorites");
        });
        server.route("DELETE", "/products/v1/favorites/{id}", ex -> {
            Account account = ex.account();
            favorites(account).remove(existing(ex).get("productId").getAsInt());
            return message("Product removed from favorites");
        });
        server.route("GET", "/products/v1/details/{id}", ex -> {
            Account account = ex.account();
            return productJson(ex.store(), account, existing(ex).get("productId").getAsInt());
        });
        server.route("GET", "/products/v1/recent", ex -> {
            Account account = ex.account();
            Set<Integer> recent = new LinkedHashSet<>();
            List<JsonObject> scripts = BeautyScriptRoutes.scripts(account);
            // Scripts are kept in the order they were last saved, so the newest is last.
            for (int i = scripts.size() - 1; i >= 0 && recent.size() < YOUR_PRODUCTS_LIMIT; i--) {
                for (Integer id : productIds(scripts.get(i))) {
                    if (recent.size() < YOUR_PRODUCTS_LIMIT) {
                        recent.add(id);
                    }
                }
            }
            return products(ex.store(), account, recent);
        });
        server.route("GET", "/products/v1/frequent", ex -> {
            Account account = ex.account();
            // Counted once per script; ties keep the order of first use.
            final Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (JsonObject script : BeautyScriptRoutes.scripts(account)) {
                for (Integer id : new LinkedHashSet<>(productIds(script))) {
                    counts.merge(id, 1, Integer::sum);
                }
            }
            List<Integer> ids = new ArrayList<>(counts.keySet());
            ids.sort((a, b) -> counts.get(b) - counts.get(a));
            return products(ex.store(), account, ids.subList(0, Math.min(ids.size(), YOUR_PRODUCTS_LIMIT)));
        });
    }

    /**
     * Query category (a category id: its products and those of its subcategories), search (words
     * found in name, manufacturer or description, without case), page and pageSize.
     */
    private Object search(Exchange ex) {
        Account account = ex.account();
        Catalogue catalogue = catalogue(ex.store());
        String category = ex.query("category");
        Set<Integer> categories = null;
        if (category != null) {
            categories = new LinkedHashSet<>();
            collectCategory(catalogue.categories, parseInt(category), false, categories);
        }
        String search = ex.query("search");
        String[] words = search != null && !search.trim().isEmpty()
                ? search.trim().toLowerCase(Locale.ROOT).split("\\s+") : new String[0];

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject family : catalogue.families) {
            if (categories != null && !categories.contains(family.get("categoryId").getAsInt())) {
                continue;
            }
            String text = (Account.string(family, "name") + " " + Account.string(family, "manufacturer") + " "
                    + Account.string(family, "description")).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches) {
                found.add(family);
            }
        }
        return page(ex, account, found);
    }

    private static void collectCategory(JsonArray categories, int id, boolean within, Set<Integer> into) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            boolean match = within || category.get("id").getAsInt() == id;
            if (match) {
                into.add(category.get("id").getAsInt());
            }
            if (category.get("subcategories") instanceof JsonArray) {
                collectCategory(category.getAsJsonArray("subcategories"), id, match, into);
            }
        }
    }

    /**
     * One page of entries by the query page (from 1) and pageSize; a missing or lower value is a
     * bad request. A page past the end is empty.
     */
    private static JsonObject page(Exchange ex, Account account, List<JsonObject> entries) {
        int page = parseInt(ex.query("page"));
        int pageSize = parseInt(ex.query("pageSize"));
        if (page < 1 || pageSize < 1) {
            throw ApiError.badRequest();
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < entries.size() && i < page * pageSize; i++) {
            ids.add(entries.get(i).get("productId").getAsInt());
        }
        return products(ex.store(), account, ids);
    }

    private static JsonObject products(Store store, Account account, Iterable<Integer> ids) {
        JsonArray products = new JsonArray();
        for (Integer id : ids) {
            JsonObject product = productJson(store, account, id);
            if (product != null) {
                products.add(product);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("products", products);
        return reply;
    }

    /**
     * The product (family or size) as ProductService reads it, or null for an unknown id.
     */
    public static JsonObject productJson(Store store, Account account, int id) {
        Catalogue catalogue = catalogue(store);
        JsonObject entry = catalogue.byId.get(id);
        if (entry == null) {
            return null;
        }
        Set<Integer> favorites = favorites(account);
        JsonObject family = catalogue.familyOf.get(id);
        if (entry == family) {
            JsonArray sizes = family.getAsJsonArray("sizes");
            JsonObject product = sizeJson(family, sizes.get(0).getAsJsonObject(), favorites);
            product.addProperty("productId", id);
            product.addProperty("isFavorite", favorites.contains(id) ? 1 : 0);
            JsonArray associated = new JsonArray();
            for (JsonElement size : sizes) {
                associated.add(sizeJson(family, size.getAsJsonObject(), favorites));
            }
            product.add("associatedProducts", associated);
            return product;
        }
        return sizeJson(family, entry, favorites);
    }

    private static JsonObject sizeJson(JsonObject family, JsonObject size, Set<Integer> favorites) {
        JsonObject product = new JsonObject();
        product.addProperty("productId", size.get("productId").getAsInt());
        for (String key : FAMILY_KEYS) {
            if (family.has(key)) {
                product.add(key, family.get(key).deepCopy());
            }
        }
        for (String key : new String[]{"sku", "productSize", "price", "specialPrice"}) {
            if (size.has(key)) {
                product.add(key, size.get(key).deepCopy());
            }
        }
        product.addProperty("isFavorite", favorites.contains(size.get("productId").getAsInt()) ? 1 : 0);
        return product;
    }

    /**
     * The catalogue entry of the path's id, or 404.
     */
    private static JsonObject existing(Exchange ex) {
        JsonObject entry = catalogue(ex.store()).byId.get(ex.pathParamInt("id"));
        if (entry == null) {
            throw ApiError.notFound("Product not found");
        }
        return entry;
    }

    /**
     * Ids of the stylist's favourite products (families or sizes), in the order they were added.
     */
    public static Set<Integer> favorites(Account account) {
        return account.data("productFavorites", LinkedHashSet::new);
    }

    /**
     * The ids of a saved script's products, in its order.
     */
    private static List<Integer> productIds(JsonObject script) {
        List<Integer> ids = new ArrayList<>();
        if (script.get("products") instanceof JsonArray) {
            for (JsonElement product : script.getAsJsonArray("products")) {
                if (product instanceof JsonObject && ((JsonObject) product).has("productId")) {
                    ids.add(((JsonObject) product).get("productId").getAsInt());
                }
            }
        }
        return ids;
    }

    private static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            throw ApiError.badRequest();
        }
    }

    private static Catalogue catalogue(Store store) {
        return store.area("products", () -> new Catalogue(store));
    }

    /**
     * products.json as loaded: the category tree, the families in file order, and every family
     * and size by productId. Families without a picture get the placeholder one.
     */
    private static final class Catalogue {

        final JsonArray categories;
        final List<JsonObject> families = new ArrayList<>();
        final Map<Integer, JsonObject> byId = new LinkedHashMap<>();
        final Map<Integer, JsonObject> familyOf = new LinkedHashMap<>();

        Catalogue(Store store) {
            JsonObject data = store.resourceJson("/products.json").getAsJsonObject();
            categories = data.getAsJsonArray("categories");
            Media picture = store.putMedia("image/png", "product.png", store.resourceBytes("/media/product.png"));
            for (JsonElement element : data.getAsJsonArray("products")) {
                JsonObject family = element.getAsJsonObject();
                if (!family.has("imageUrl")) {
                    family.addProperty("imageUrl", store.mediaUrl(picture.id));
                    family.addProperty("thumbnail", store.mediaUrl(picture.id));
                }
                families.add(family);
                byId.put(family.get("productId").getAsInt(), family);
                familyOf.put(family.get("productId").getAsInt(), family);
                for (JsonElement size : family.getAsJsonArray("sizes")) {
                    int id = size.getAsJsonObject().get("productId").getAsInt();
                    byId.put(id, size.getAsJsonObject());
                    familyOf.put(id, family);
                }
            }
        }
    }
}
