/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

/**
 * Serves stored pictures: GET /media/{id} for the absolute URLs of Store.mediaUrl, and
 * GET /images/media/{id}, where the app's ImageService loads a relative Store.mediaPath with the
 * session token.
 */
public class MediaRoutes implements Area {

    @Override
    public void register(StubServer server) {
        server.route("GET", "/media/{id}", this::media);
        server.route("GET", "/images/media/{id}", ex -> {
            ex.account();
            return media(ex);
        });
    }

    private Object media(Exchange ex) {
        Media media = ex.store().media(ex.pathParamInt("id"));
        if (media == null) {
            throw ApiError.notFound("Not found: " + ex.path());
        }
        return Reply.bytes(media.contentType != null ? media.contentType : "application/octet-stream", media.bytes);
    }
}
