/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

/**
 * A handler result that sets the status itself, or carries raw bytes instead of JSON.
 */
public class Reply {

    public final int status;
    public final Object body;
    public final String contentType;
    public final byte[] bytes;

    private Reply(int status, Object body, String contentType, byte[] bytes) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /**
     * The body is written as JSON; a null body gives an empty reply.
     */
    public static Reply status(int status, Object body) {
        return new Reply(status, body, null, null);
    }

    /**
     * Status 200 with the bytes as they are, e.g. a stored picture.
     */
    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, null, contentType, bytes);
    }
}
