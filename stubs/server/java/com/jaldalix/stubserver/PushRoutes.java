/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Push device registration (PushDeviceService): POST /pushdevices/v1/register with {deviceToken,
 * platform, deviceInfo, countryCode, osVersion, appVersion}. The devices of each stylist are kept
 * by token; registering a known token again replaces its details.
 */
public class PushRoutes implements Area {

    @Override
    public void register(StubServer server) {
        server.route("POST", "/pushdevices/v1/register", ex -> {
            Map<String, JsonObject> devices = devices(ex.account());
            JsonObject device = ex.bodyObject();
            String token = Account.string(device, "deviceToken");
            if (token == null || token.trim().isEmpty() || Account.string(device, "platform") == null) {
                throw ApiError.badRequest();
            }
            devices.put(token, device);
            return device;
        });
    }

    /**
     * The stylist's registered devices: token -> the body they were registered with.
     */
    public static Map<String, JsonObject> devices(Account account) {
        return account.data("pushDevices", LinkedHashMap::new);
    }
}
