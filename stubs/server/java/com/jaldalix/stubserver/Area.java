/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

/**
 * One group of endpoints (one SDK service or screen area). Each area is listed once in
 * StubServer.areas() and adds its routes with StubServer.route when the server starts.
 */
public interface Area {

    void register(StubServer server);
}
