/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The server's in-memory data, filled from the classpath resource /seed.json
 * (stubs/server/data/seed.json). Every "${baseUrl}" in a resource read here is replaced with the
 * server's own base URL, so seeded picture URLs point at this server. Methods are synchronized,
 * and StubServer runs each handler while holding this store's lock.
 */
public class Store {

    private static final String BASE_URL_MARK = "${baseUrl}";

    private final String baseUrl;
    private final Gson gson;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    /** Session token -> account id; a token not here was never issued or has been revoked. */
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Media> media = new HashMap<>();
    private final Map<String, Object> areas = new HashMap<>();
    /** Ids below this are left to seed data. */
    private int lastId = 1000;

    Store(String baseUrl, Gson gson) {
        this.baseUrl = baseUrl;
        this.gson = gson;
        JsonElement parsed = resourceJson("/seed.json");
        if (parsed == null || !parsed.isJsonObject()) {
            throw new IllegalStateException("/seed.json is missing from the classpath");
        }
        seed = parsed.getAsJsonObject();

        JsonElement seededAccounts = seed.get("accounts");
        if (seededAccounts instanceof JsonArray) {
            for (JsonElement element : (JsonArray) seededAccounts) {
                accounts.add(gson.fromJson(element, Account.class));
            }
        }
        JsonElement seededMedia = seed.get("media");
        if (seededMedia instanceof JsonArray) {
            for (JsonElement element : (JsonArray) seededMedia) {
                JsonObject item = element.getAsJsonObject();
                int id = item.get("id").getAsInt();
                media.put(id, new Media(id, Account.string(item, "contentType"), Account.string(item, "filename"),
                        resourceBytes(Account.string(item, "resource"))));
            }
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    //region seed and resources

    /**
     * A copy of one top-level entry of seed.json, or null.
     */
    public synchronized JsonElement seed(String key) {
        JsonElement element = seed.get(key);
        return element != null ? element.deepCopy() : null;
    }

    /**
     * Parses a JSON classpath resource (lenient, so it may start with a // comment), with
     * "${baseUrl}" replaced. Returns null when the resource does not exist. Areas may keep their
     * own seed in stubs/server/data/<area>.json and read it here.
     */
    public JsonElement resourceJson(String path) {
        InputStream in = Store.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        String text = new String(readAll(in), StandardCharsets.UTF_8).replace(BASE_URL_MARK, baseUrl);
        return JsonParser.parseString(text);
    }

    /**
     * The bytes of a classpath resource; fails when it does not exist.
     */
    public byte[] resourceBytes(String path) {
        InputStream in = path != null ? Store.class.getResourceAsStream(path) : null;
        if (in == null) {
            throw new IllegalStateException(path + " is missing from the classpath");
        }
        return readAll(in);
    }

    static byte[] readAll(InputStream in) {
        try {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    //endregion

    /**
     * A new id, unique across all entities of this server.
     */
    public synchronized int nextId() {
        return ++lastId;
    }

    /**
     * Server-wide state of one area, created by init on first use.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(String name, Supplier<T> init) {
        Object value = areas.get(name);
        if (value == null) {
            value = init.get();
            areas.put(name, value);
        }
        return (T) value;
    }

    //region accounts

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    public synchronized Account account(int id) {
        for (Account account : accounts) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    /**
     * E-mail addresses compare without case and surrounding spaces.
     */
    public synchronized Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account account : accounts) {
            if (account.email != null && account.email.trim().equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account whose card number or account number equals number, ignoring spaces.
     */
    public synchronized Account accountByNumber(String number) {
        if (number == null) {
            return null;
        }
        String wanted = number.replace(" ", "");
        for (Account account : accounts) {
            if (wanted.equals(account.cardNumber) || wanted.equals(account.accountNumber)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Adds a new account, giving it an id when it has none.
     */
    public synchronized Account addAccount(Account account) {
        if (account.id == 0) {
            account.id = nextId();
        }
        accounts.add(account);
        return account;
    }
    //endregion

    //region session tokens

    public synchronized String issueToken(Account account) {
        String token = randomHex(32);
        tokens.put(token, account.id);
        return token;
    }

    /**
     * The account the token was issued to, or null for a token never issued or revoked.
     */
    public synchronized Account accountForToken(String token) {
        Integer id = token != null ? tokens.get(token) : null;
        return id != null ? account(id) : null;
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    public synchronized void revokeTokens(Account account) {
        tokens.values().removeIf(id -> id == account.id);
    }

    public synchronized String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    //endregion

    //region media

    /**
     * Keeps an uploaded file; its URL is mediaUrl(media.id).
     */
    public synchronized Media putMedia(String contentType, String filename, byte[] bytes) {
        Media item = new Media(nextId(), contentType, filename, bytes);
        media.put(item.id, item);
        return item;
    }

    public synchronized Media media(int id) {
        return media.get(id);
    }

    public synchronized void removeMedia(int id) {
        media.remove(id);
    }

    /**
     * The absolute URL of a stored file, for fields the app loads as they are (profilePictureUrl,
     * banner images).
     */
    public String mediaUrl(int id) {
        return baseUrl + mediaPath(id);
    }

    /**
     * The relative form, for media_relative_url fields: the app's ImageService loads a relative
     * path as baseUrl + "/images" + path with the session token, which MediaRoutes also answers.
     */
    public String mediaPath(int id) {
        return "/media/" + id;
    }
    //endregion

    public Gson gson() {
        return gson;
    }
}
