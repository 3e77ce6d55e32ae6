/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

/**
 * Answers one routed request. The returned object is written as JSON with status 200; null gives
 * an empty 204 reply, a Reply chooses status and body itself, and an ApiError thrown here becomes
 * an error reply.
 */
public interface Handler {

    Object handle(Exchange ex) throws Exception;
}
