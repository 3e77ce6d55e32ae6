/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stylist's Loxa Scripts (BeautyScriptService).
 */
public class BeautyScriptRoutes implements Area {

    @Override
    public void register(StubServer server) {
    }

    /**
     * The stylist's scripts as answered, in the order they were last saved (the newest last).
     */
    public static List<JsonObject> scripts(Account account) {
        return account.data("beautyscripts", ArrayList::new);
    }
}
