/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend API on 127.0.0.1, answering the SDK's Retrofit calls from an in-memory Store.
 *
 * <pre>
 * StubServer server = StubServer.start(0);   // 0 = any free port
 * server.baseUrl();                          // "http://127.0.0.1:PORT", the SDK's serviceBaseUrl
 * server.store();                            // accounts, tokens, media, per-area data
 * server.stop();
 * </pre>
 *
 * Adding endpoints: write a class implementing {@link Area} in this package, add one line for it
 * to {@link #areas()}, and in register(server) call
 * {@code server.route("GET", "/clients/v1/{id}", ex -> ...)}. A route without "{...}" is exact and
 * beats any patterned one; among patterns, the one with more literal segments wins, then the one
 * registered first. A handler gets an {@link Exchange} (path/query params, headers, JSON or
 * multipart body, {@code ex.account()} = the signed-in Account or 401) and returns an object that
 * is written as JSON with status 200 (null = empty 204, {@link Reply} = own status or raw bytes),
 * or throws {@link ApiError} (status + JSON body {"code","message"}). Handlers run one at a time
 * while holding the store's lock. Per-stylist data hangs off {@code account.data("area", init)},
 * server-wide data off {@code store.area("area", init)}, ids come from {@code store.nextId()},
 * uploads go to {@code store.putMedia(...)} and are served at {@code store.mediaUrl(id)} (absolute)
 * and {@code store.mediaPath(id)} (relative, as media_relative_url). Return null only where the
 * SDK ignores the body (SimpleResponse): Response&lt;T&gt; callbacks fail on an empty body. Seed data
 * is stubs/server/data/seed.json; an area may keep its own in stubs/server/data/&lt;area&gt;.json and
 * read it with {@code store.resourceJson("/<area>.json")}. "${baseUrl}" in either is replaced with
 * baseUrl().
 */
public class StubServer {

    /**
     * Every area this server answers, one line per area class.
     */
    private static Area[] areas() {
        return new Area[]{
                new AccountRoutes(),
                new PromotionRoutes(),
                new MediaRoutes(),
                new RegistrationRoutes(),
                new ProfileRoutes(),
                new SettingsRoutes(),
                new ServiceRoutes(),
                new SquareRoutes(),
                new InspirationRoutes(),
                new MessageRoutes(),
                new PushRoutes(),
                new ProductRoutes(),
                new BeautyScriptRoutes(),
                new ClientRoutes(),
                new AppointmentRoutes(),
        };
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> exactRoutes = new HashMap<>();
    private final List<Route> patternRoutes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    private Store store;

    private StubServer() {
    }

    /**
     * Binds 127.0.0.1 on port (0 = any free port), loads the seed and starts answering.
     */
    public static StubServer start(int port) {
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort();
        server.store = new Store(server.baseUrl, server.gson);
        for (Area area : areas()) {
            area.register(server);
        }
        server.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::dispatch);
        server.http.start();
        return server;
    }

    /**
     * Port from args[0], else the system property stubserver.port, else 8089. Prints the base URL
     * and runs until the process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8089);
        final StubServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public Store store() {
        return store;
    }

    public Gson gson() {
        return gson;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Adds a route. pathPattern is a path such as "/beautypros/v1" or, with {name} segments read
     * by Exchange.pathParam, "/appointments/v1/{id}".
     */
    public void route(String method, String pathPattern, Handler handler) {
        String verb = method.toUpperCase(Locale.ROOT);
        if (pathPattern.contains("{")) {
            patternRoutes.add(new Route(verb, pathPattern, handler));
        } else {
            exactRoutes.put(verb + " " + normalize(pathPattern), handler);
        }
    }

    private static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void dispatch(HttpExchange httpExchange) throws IOException {
        try {
            String method = httpExchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = normalize(httpExchange.getRequestURI().getPath());
            byte[] body = Store.readAll(httpExchange.getRequestBody());
            Reply reply;
            try {
                Map<String, String> params = new LinkedHashMap<>();
                Handler handler = find(method, path, params);
                if (handler == null) {
                    throw ApiError.notFound("No route for " + method + " " + path);
                }
                Exchange ex = new Exchange(this, method, path, params, httpExchange.getRequestURI().getRawQuery(),
                        httpExchange.getRequestHeaders(), body);
                Object result;
                synchronized (store) {
                    result = handler.handle(ex);
                }
                reply = result instanceof Reply ? (Reply) result : Reply.status(result == null ? 204 : 200, result);
            } catch (ApiError e) {
                reply = Reply.status(e.status, e.body);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.status(500, ApiError.errorBody("ServerError", e.toString()));
            }
            send(httpExchange, reply);
        } finally {
            httpExchange.close();
        }
    }

    private Handler find(String method, String path, Map<String, String> params) {
        Handler exact = exactRoutes.get(method + " " + path);
        if (exact != null) {
            return exact;
        }
        String[] segments = path.split("/", -1);
        Route best = null;
        for (Route route : patternRoutes) {
            if (route.method.equals(method) && route.matches(segments)
                    && (best == null || route.literalCount > best.literalCount)) {
                best = route;
            }
        }
        if (best == null) {
            return null;
        }
        for (int i = 0; i < segments.length; i++) {
            if (best.params[i] != null) {
                params.put(best.params[i], segments[i]);
            }
        }
        return best.handler;
    }

    private void send(HttpExchange httpExchange, Reply reply) throws IOException {
        byte[] bytes;
        String contentType;
        if (reply.bytes != null) {
            bytes = reply.bytes;
            contentType = reply.contentType;
        } else if (reply.body != null) {
            String json = reply.body instanceof JsonElement ? gson.toJson((JsonElement) reply.body) : gson.toJson(reply.body);
            bytes = json.getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=UTF-8";
        } else {
            bytes = new byte[0];
            contentType = null;
        }
        if (contentType != null) {
            httpExchange.getResponseHeaders().set("Content-Type", contentType);
        }
        // -1 announces an empty body; 0 would mean a chunked one.
        httpExchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = httpExchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /**
     * A route whose pattern has {name} segments.
     */
    private static final class Route {

        final String method;
        final String[] fixed;
        final String[] params;
        final int literalCount;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.handler = handler;
            String[] segments = normalize(pattern).split("/", -1);
            fixed = new String[segments.length];
            params = new String[segments.length];
            int count = 0;
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params[i] = segment.substring(1, segment.length() - 1);
                } else {
                    fixed[i] = segment;
                    count++;
                }
            }
            literalCount = count;
        }

        boolean matches(String[] segments) {
            if (segments.length != params.length) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (params[i] == null ? !fixed[i].equals(segments[i]) : segments[i].isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }
}
