/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import java.nio.charset.StandardCharsets;

/**
 * One part of a multipart/form-data request body. Retrofit 1 sends a TypedFile with a filename
 * and the file's MIME type, and a TypedString without a filename as text/plain.
 */
public class Part {

    public final String name;
    public final String filename;
    public final String contentType;
    public final byte[] bytes;

    public Part(String name, String filename, String contentType, byte[] bytes) {
        this.name = name;
        this.filename = filename;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public boolean isFile() {
        return filename != null;
    }

    public String text() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
