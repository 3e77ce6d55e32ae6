/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What the app fetches after signing in and on the dashboard: the promotional banner
 * (CosmoProfPromotionalBannerService) and the Pravana brand check (PravanaAvailabilityService).
 * Both answer from seed.json.
 */
public class PromotionRoutes implements Area {

    @Override
    public void register(StubServer server) {
        server.route("GET", "/beautypros/v2/getPromotionalBanner", this::promotionalBanner);
        server.route("GET", "/pravanaBrand/v1/check", ex -> {
            ex.account();
            JsonElement pravana = ex.store().seed("pravanaBrand");
            if (pravana == null) {
                throw ApiError.notFound("Pravana is not available");
            }
            return pravana;
        });
    }

    /**
     * Query platform (e.g. "Android") and countryCode ("US" or "CA", default "US"). Answers the
     * seeded banner of that country in the PromotionalBanner shape: promotionalBannerImage,
     * promotionalBannerRedirectURL, the same two with suffix 1, and promoRefreshInterval (minutes,
     * as text).
     */
    private Object promotionalBanner(Exchange ex) {
        if (ex.query("platform") == null) {
            throw ApiError.badRequest();
        }
        String countryCode = ex.query("countryCode");
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = "US";
        }
        JsonElement banners = ex.store().seed("promotionalBanners");
        JsonObject banner = banners instanceof JsonObject && ((JsonObject) banners).get(countryCode) instanceof JsonObject
                ? ((JsonObject) banners).getAsJsonObject(countryCode) : null;
        if (banner == null) {
            throw ApiError.notFound("No promotional banner for " + countryCode);
        }
        return banner;
    }
}
