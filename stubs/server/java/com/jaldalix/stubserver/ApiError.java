/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thrown by a handler to answer with an error status. The body is written as JSON; the SDK reads
 * error bodies as RetrofitErrorBody (code, message, url, accountStatus) and shows the message.
 */
public class ApiError extends RuntimeException {

    public final int status;
    public final Object body;

    public ApiError(int status, Object body) {
        super("HTTP " + status);
        this.status = status;
        this.body = body;
    }

    /**
     * An error with the body {"code": code, "message": message}.
     */
    public static ApiError of(int status, String code, String message) {
        return new ApiError(status, errorBody(code, message));
    }

    /**
     * The error body the SDK reads: code and message, with url and accountStatus added by callers
     * that have them.
     */
    public static Map<String, Object> errorBody(String code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    /**
     * 400 for a body or query that lacks what the endpoint needs. The text is the SDK's own
     * AbstractResponse.REQUEST_ERROR.
     */
    public static ApiError badRequest() {
        return of(400, "InvalidParams", "Invalid params");
    }

    /**
     * 401 for a missing, unknown or revoked session token. AbstractResponse looks only at the
     * status: it clears the session and reports "Unauthorized".
     */
    public static ApiError unauthorized() {
        return of(401, "Unauthorized", "Unauthorized");
    }

    public static ApiError notFound(String message) {
        return of(404, "NotFound", message);
    }
}
