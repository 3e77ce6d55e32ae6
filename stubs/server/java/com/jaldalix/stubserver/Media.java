/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

/**
 * An uploaded or seeded file, kept in memory and served at GET /media/{id} (Store.mediaUrl).
 */
public class Media {

    public final int id;
    public final String contentType;
    public final String filename;
    public final byte[] bytes;

    public Media(int id, String contentType, String filename, byte[] bytes) {
        this.id = id;
        this.contentType = contentType;
        this.filename = filename;
        this.bytes = bytes;
    }
}
