/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as a handler sees it: method, path and path parameters, query, headers, the body
 * (raw, JSON, multipart parts or form fields), and the signed-in account.
 */
public class Exchange {

    private static final Pattern DISPOSITION_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^;\\s]*))");

    private final StubServer server;
    private final String method;
    private final String path;
    private final Map<String, String> pathParams;
    private final Map<String, List<String>> query;
    private final Headers headers;
    private final byte[] body;
    private List<Part> parts;
    private Map<String, List<String>> form;

    Exchange(StubServer server, String method, String path, Map<String, String> pathParams, String rawQuery,
             Headers headers, byte[] body) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = parseUrlEncoded(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    public StubServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    /**
     * Upper case, e.g. "GET".
     */
    public String method() {
        return method;
    }

    /**
     * The decoded path without the query, e.g. "/appointments/v1/12".
     */
    public String path() {
        return path;
    }

    /**
     * The path segment matched by {name} in the route pattern, or null.
     */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /**
     * The path parameter as a number; a segment that is not a number answers 404.
     */
    public int pathParamInt(String name) {
        try {
            return Integer.parseInt(pathParams.get(name));
        } catch (NumberFormatException e) {
            throw ApiError.notFound("Not found: " + path);
        }
    }

    /**
     * The first value of a query parameter, or null.
     */
    public String query(String name) {
        List<String> values = query.get(name);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    public Map<String, List<String>> queryAll() {
        return Collections.unmodifiableMap(query);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public Headers headers() {
        return headers;
    }

    //region body

    public byte[] bodyBytes() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The body parsed as JSON, or null when the body is empty. A body that is not JSON answers 400.
     */
    public JsonElement bodyJson() {
        if (body.length == 0) {
            return null;
        }
        try {
            return JsonParser.parseString(bodyText());
        } catch (JsonParseException e) {
            throw ApiError.badRequest();
        }
    }

    /**
     * The body as a JSON object; anything else answers 400.
     */
    public JsonObject bodyObject() {
        JsonElement json = bodyJson();
        if (json == null || !json.isJsonObject()) {
            throw ApiError.badRequest();
        }
        return json.getAsJsonObject();
    }

    /**
     * A string field of the JSON object body, or null when it is absent or JSON null.
     */
    public String bodyString(String key) {
        return Account.string(bodyObject(), key);
    }

    /**
     * The body mapped by Gson onto type; a body that does not fit answers 400.
     */
    public <T> T body(Class<T> type) {
        JsonElement json = bodyJson();
        if (json == null) {
            return null;
        }
        try {
            return server.gson().fromJson(json, type);
        } catch (JsonParseException e) {
            throw ApiError.badRequest();
        }
    }

    /**
     * The parts of a multipart/form-data body, in order; empty for other bodies.
     */
    public List<Part> parts() {
        if (parts == null) {
            String boundary = multipartBoundary(header("Content-Type"));
            parts = boundary != null ? parseMultipart(body, boundary) : new ArrayList<Part>();
        }
        return parts;
    }

    /**
     * The first part with this name, or null.
     */
    public Part part(String name) {
        for (Part part : parts()) {
            if (name.equals(part.name)) {
                return part;
            }
        }
        return null;
    }

    /**
     * The first value of a field of an application/x-www-form-urlencoded body, or null.
     */
    public String form(String name) {
        List<String> values = formAll().get(name);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    public Map<String, List<String>> formAll() {
        if (form == null) {
            String type = header("Content-Type");
            boolean urlEncoded = type != null
                    && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
            form = urlEncoded ? parseUrlEncoded(bodyText()) : new LinkedHashMap<String, List<String>>();
        }
        return Collections.unmodifiableMap(form);
    }
    //endregion

    //region session

    /**
     * The token of an "Authorization: Bearer <token>" header, or null.
     */
    public String token() {
        String authorization = header("Authorization");
        if (authorization == null) {
            return null;
        }
        authorization = authorization.trim();
        if (!authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = authorization.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    /**
     * The signed-in account; a missing token, or one never issued or revoked, answers 401.
     */
    public Account account() {
        Account account = store().accountForToken(token());
        if (account == null) {
            throw ApiError.unauthorized();
        }
        return account;
    }
    //endregion

    //region parsing

    private static Map<String, List<String>> parseUrlEncoded(String text) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            List<String> values = result.get(name);
            if (values == null) {
                values = new ArrayList<>();
                result.put(name, values);
            }
            values.add(value);
        }
        return result;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String multipartBoundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String boundary = param.substring("boundary=".length());
                if (boundary.length() > 1 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                return boundary;
            }
        }
        return null;
    }

    /**
     * Splits the body at "--boundary" lines; each part has header lines, an empty line and its
     * content, which ends at the CRLF before the next boundary.
     */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> result = new ArrayList<>();
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return result;
        }
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                break;
            }
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, next, contentStart);
            if (contentEnd < 0) {
                break;
            }
            String name = null;
            String filename = null;
            String contentType = null;
            String headerText = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            for (String line : headerText.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String headerName = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String headerValue = line.substring(colon + 1).trim();
                if (headerName.equals("content-type")) {
                    contentType = headerValue;
                } else if (headerName.equals("content-disposition")) {
                    Matcher m = DISPOSITION_PARAM.matcher(headerValue);
                    while (m.find()) {
                        String value = m.group(2) != null ? m.group(2) : m.group(3);
                        if (m.group(1).equalsIgnoreCase("name")) {
                            name = value;
                        } else if (m.group(1).equalsIgnoreCase("filename")) {
                            filename = value;
                        }
                    }
                }
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            result.add(new Part(name, filename, contentType, content));
            pos = contentEnd + next.length;
        }
        return result;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
    //endregion
}
