/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import static com.jaldalix.stubserver.AccountRoutes.message;
import static com.jaldalix.stubserver.AccountRoutes.orEmpty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A stylist's appointments (AppointmentService): search v1 (schedule) and v2 (history, paged),
 * add, load, update (JSON or multipart with new photos), delete, and the photos of one
 * appointment. Each appointment is kept as the JSON object the SDK reads (appointmentId,
 * clientId, pairedAppointmentId, recurringLength, appointmentFrom/To, notes, formula, services,
 * media, noShow, posTransactionStatus, createdAt, updatedAt); clientName, clientPhoto,
 * serviceSummary and previousAppointments are added when it is answered. Dates are ISO 8601 UTC
 * as Helper writes them.
 * <p>
 * A repeating appointment (recurringLength N = every N weeks, the index of the app's spinner)
 * is the head of a series: its occurrences for one year are created with it, each with
 * pairedAppointmentId = the head's id. Deleting the head deletes the series; deleting an
 * occurrence deletes only that one.
 * <p>
 * The server asks for an app rating once per stylist: the add reply's appRatingFlag is true when
 * the stylist's appointments (series counted once) reach {@link #RATING_PROMPT_AFTER}. Seeded
 * appointments are read from data/appointments.json, keyed by account id.
 */
public class AppointmentRoutes implements Area {

    public static final int RATING_PROMPT_AFTER = 3;
    public static final int SERIES_WEEKS = 52;
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).withZone(ZoneOffset.UTC);

    /**
     * One stylist's appointments by id, in the order they were added, and whether the rating
     * prompt has been asked for.
     */
    public static class Book {
        public final Map<Integer, JsonObject> appointments = new LinkedHashMap<>();
        public boolean ratingAsked;
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "/appointments/v1/search", ex -> search(ex, false));
        server.route("GET", "/appointments/v2/search", ex -> search(ex, true));
        server.route("POST", "/appointments/v1", this::add);
        server.route("GET", "/appointments/v1/{id}", ex -> {
            Account account = ex.account();
            JsonObject reply = new JsonObject();
            reply.add("appointment", answer(ex, account, find(ex, account)));
            return reply;
        });
        server.route("PUT", "/appointments/v1/{id}", this::update);
        server.route("DELETE", "/appointments/v1/{id}", this::delete);
        server.route("POST", "/appointments/v1/{id}/media", this::addMedia);
        server.route("GET", "/appointments/v1/{id}/media", ex -> {
            JsonObject reply = new JsonObject();
            reply.add("appointmentMedia", find(ex, ex.account()).get("media").deepCopy());
            return reply;
        });
        server.route("DELETE", "/appointments/v1/{id}/media/{mediaId}", this::removeMedia);
    }

    /**
     * The stylist's appointments, seeded on first use.
     */
    public static Book book(Store store, Account account) {
        return account.data("appointments", () -> {
            Book book = new Book();
            JsonElement seed = store.resourceJson("/appointments.json");
            JsonElement mine = seed instanceof JsonObject ? ((JsonObject) seed).get(String.valueOf(account.id)) : null;
            if (mine instanceof JsonArray) {
                for (JsonElement element : (JsonArray) mine) {
                    JsonObject appt = element.getAsJsonObject().deepCopy();
                    book.appointments.put(appt.get("appointmentId").getAsInt(), appt);
                }
            }
            return book;
        });
    }

    //region search

    /**
     * Query clientId, clientName (part of the client's full name, any case), appointmentFrom and
     * appointmentTo (appointments overlapping that range; either end may be left out), sortBy (a
     * field, e.g. appointmentFrom) and sortOrder (asc or desc). v2 also takes pagination=true with
     * pageSize and page (from 1) and answers lastPage, the number of pages (0 when none).
     */
    private Object search(Exchange ex, boolean v2) {
        Account account = ex.account();
        Store store = ex.store();
        Integer clientId = intQuery(ex, "clientId");
        String clientName = ex.query("clientName");
        Instant from = dateQuery(ex, "appointmentFrom");
        Instant to = dateQuery(ex, "appointmentTo");

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject appt : book(store, account).appointments.values()) {
            if (clientId != null && clientId != appt.get("clientId").getAsInt()) {
                continue;
            }
            if (from != null && instant(appt, "appointmentTo").isBefore(from)
                    || to != null && instant(appt, "appointmentFrom").isAfter(to)) {
                continue;
            }
            JsonObject answered = answer(ex, account, appt);
            if (clientName != null && !Account.string(answered, "clientName").toLowerCase(Locale.ROOT)
                    .contains(clientName.toLowerCase(Locale.ROOT))) {
                continue;
            }
            found.add(answered);
        }

        final String sortBy = ex.query("sortBy");
        if (sortBy != null) {
            Comparator<JsonObject> order = Comparator.comparing(appt -> Account.string(appt, sortBy),
                    Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            found.sort("desc".equalsIgnoreCase(ex.query("sortOrder")) ? order.reversed() : order);
        }

        JsonObject reply = new JsonObject();
        if (v2) {
            int lastPage = found.isEmpty() ? 0 : 1;
            if ("true".equals(ex.query("pagination"))) {
                Integer pageSize = intQuery(ex, "pageSize");
                Integer page = intQuery(ex, "page");
                if (pageSize == null || pageSize < 1 || page == null || page < 1) {
                    throw ApiError.badRequest();
                }
                lastPage = (found.size() + pageSize - 1) / pageSize;
                int start = Math.min((page - 1) * pageSize, found.size());
                found = found.subList(start, Math.min(start + pageSize, found.size()));
            }
            reply.addProperty("lastPage", lastPage);
        }
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        reply.add("appointments", list);
        return reply;
    }
    //endregion

    //region add, update, delete

    /**
     * Body: the SDK's Appointment as Gson writes it (clientId, appointmentFrom, appointmentTo,
     * notes, formula, services, recurringLength, ...). Answers appointmentId and appRatingFlag.
     */
    private Object add(Exchange ex) {
        Account account = ex.account();
        JsonObject body = ex.bodyObject();
        Book book = book(ex.store(), account);

        JsonObject appt = new JsonObject();
        appt.addProperty("clientId", clientId(ex, account, body.get("clientId")));
        Instant from = requiredDate(body, "appointmentFrom");
        Instant to = requiredDate(body, "appointmentTo");
        if (to.isBefore(from)) {
            throw ApiError.of(400, "InvalidDates", "The appointment must end after it starts.");
        }
        int recurringLength = body.has("recurringLength") ? body.get("recurringLength").getAsInt() : 0;
        if (recurringLength < 0) {
            throw ApiError.badRequest();
        }
        appt.addProperty("pairedAppointmentId", 0);
        appt.addProperty("recurringLength", recurringLength);
        appt.addProperty("notes", orEmpty(Account.string(body, "notes")));
        appt.addProperty("formula", orEmpty(Account.string(body, "formula")));
        appt.add("services", services(body.get("services")));
        appt.add("media", new JsonArray());
        appt.addProperty("noShow", false);
        appt.addProperty("posTransactionStatus", false);
        String now = DATE_FORMAT.format(Instant.now());
        appt.addProperty("createdAt", now);
        appt.addProperty("updatedAt", now);

        int headId = ex.store().nextId();
        put(book, headId, appt, from, to);
        if (recurringLength > 0) {
            ZoneId zone = zone(account);
            ZonedDateTime start = from.atZone(zone);
            ZonedDateTime end = to.atZone(zone);
            for (int weeks = recurringLength; weeks < SERIES_WEEKS; weeks += recurringLength) {
                JsonObject occurrence = appt.deepCopy();
                occurrence.addProperty("pairedAppointmentId", headId);
                put(book, ex.store().nextId(), occurrence, start.plusWeeks(weeks).toInstant(), end.plusWeeks(weeks).toInstant());
            }
        }

        boolean ratingFlag = false;
        if (!book.ratingAsked && seriesCount(book) >= RATING_PROMPT_AFTER) {
            book.ratingAsked = true;
            ratingFlag = true;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("appointmentId", headId);
        reply.addProperty("appRatingFlag", ratingFlag);
        return reply;
    }

    /**
     * JSON body (AppointmentService.update: the whole Appointment, e.g. with a new noShow) or
     * multipart (updateWithMedia: clientId, appointmentFrom, appointmentTo, notes, formula,
     * services as a JSON text, absent when empty, and new photos file1..n). Fields left out keep
     * their value.
     */
    private Object update(Exchange ex) {
        Account account = ex.account();
        JsonObject appt = find(ex, account);
        JsonObject body;
        List<Part> files = new ArrayList<>();
        if (ex.parts().isEmpty()) {
            body = ex.bodyObject();
        } else {
            body = new JsonObject();
            for (Part part : ex.parts()) {
                if (part.isFile()) {
                    files.add(part);
                } else if ("services".equals(part.name)) {
                    try {
                        body.add("services", JsonParser.parseString(part.text()));
                    } catch (JsonParseException e) {
                        throw ApiError.badRequest();
                    }
                } else {
                    body.addProperty(part.name, part.text());
                }
            }
            if (!body.has("services")) {
                body.add("services", new JsonArray());
            }
        }

        JsonObject updated = appt.deepCopy();
        if (body.has("clientId")) {
            updated.addProperty("clientId", clientId(ex, account, body.get("clientId")));
        }
        Instant from = body.has("appointmentFrom") ? requiredDate(body, "appointmentFrom") : instant(appt, "appointmentFrom");
        Instant to = body.has("appointmentTo") ? requiredDate(body, "appointmentTo") : instant(appt, "appointmentTo");
        if (to.isBefore(from)) {
            throw ApiError.of(400, "InvalidDates", "The appointment must end after it starts.");
        }
        for (String key : new String[]{"notes", "formula"}) {
            if (body.has(key)) {
                updated.addProperty(key, orEmpty(Account.string(body, key)));
            }
        }
        if (body.has("services")) {
            updated.add("services", services(body.get("services")));
        }
        if (body.has("noShow")) {
            updated.addProperty("noShow", body.get("noShow").getAsBoolean());
        }
        for (Part file : files) {
            updated.getAsJsonArray("media").add(media(ex.store(), appt, file));
        }
        updated.addProperty("updatedAt", DATE_FORMAT.format(Instant.now()));
        put(book(ex.store(), account), appt.get("appointmentId").getAsInt(), updated, from, to);
        return message("Appointment updated");
    }

    /**
     * Deletes the appointment, and with a series head its whole series, photos included.
     */
    private Object delete(Exchange ex) {
        Account account = ex.account();
        JsonObject appt = find(ex, account);
        int id = appt.get("appointmentId").getAsInt();
        boolean head = appt.get("pairedAppointmentId").getAsInt() == 0 && appt.get("recurringLength").getAsInt() != 0;
        List<JsonObject> removed = new ArrayList<>();
        for (JsonObject other : book(ex.store(), account).appointments.values()) {
            if (other == appt || head && other.get("pairedAppointmentId").getAsInt() == id) {
                removed.add(other);
            }
        }
        for (JsonObject other : removed) {
            book(ex.store(), account).appointments.remove(other.get("appointmentId").getAsInt());
            for (JsonElement media : other.getAsJsonArray("media")) {
                ex.store().removeMedia(media.getAsJsonObject().get("mediaId").getAsInt());
            }
        }
        return message(head ? "Appointment series deleted" : "Appointment deleted");
    }
    //endregion

    //region media

    /**
     * Multipart part "file", a picture. Answers the new media entry.
     */
    private Object addMedia(Exchange ex) {
        JsonObject appt = find(ex, ex.account());
        Part file = ex.part("file");
        if (file == null || !file.isFile()) {
            throw ApiError.badRequest();
        }
        JsonObject media = media(ex.store(), appt, file);
        appt.getAsJsonArray("media").add(media);
        return media.deepCopy();
    }

    private Object removeMedia(Exchange ex) {
        JsonObject appt = find(ex, ex.account());
        int mediaId = ex.pathParamInt("mediaId");
        JsonArray media = appt.getAsJsonArray("media");
        for (int i = 0; i < media.size(); i++) {
            if (media.get(i).getAsJsonObject().get("mediaId").getAsInt() == mediaId) {
                media.remove(i);
                ex.store().removeMedia(mediaId);
                return message("Media deleted");
            }
        }
        throw ApiError.notFound("Media not found");
    }

    private JsonObject media(Store store, JsonObject appt, Part file) {
        if (file.contentType == null || !file.contentType.startsWith("image/")) {
            throw ApiError.of(400, "InvalidFile", "Not valid file type: " + file.filename);
        }
        Media stored = store.putMedia(file.contentType, file.filename, file.bytes);
        JsonObject media = new JsonObject();
        media.addProperty("mediaId", stored.id);
        media.addProperty("appointmentId", appt.get("appointmentId").getAsInt());
        media.addProperty("mediaUrl", store.mediaPath(stored.id));
        return media;
    }
    //endregion

    //region helpers

    /**
     * The appointment as the SDK reads it: the stored fields plus clientName, clientPhoto,
     * serviceSummary (service names joined by ", ") and previousAppointments (the client's
     * appointments that started before this one, newest first).
     */
    static JsonObject answer(Exchange ex, Account account, JsonObject appt) {
        JsonObject answered = summary(ex, appt);
        Instant from = instant(appt, "appointmentFrom");
        List<JsonObject> previous = new ArrayList<>();
        for (JsonObject other : book(ex.store(), account).appointments.values()) {
            if (other.get("clientId").equals(appt.get("clientId")) && instant(other, "appointmentFrom").isBefore(from)) {
                previous.add(other);
            }
        }
        previous.sort(Comparator.comparing((JsonObject other) -> instant(other, "appointmentFrom")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject other : previous) {
            list.add(summary(ex, other));
        }
        answered.add("previousAppointments", list);
        return answered;
    }

    private static JsonObject summary(Exchange ex, JsonObject appt) {
        JsonObject answered = appt.deepCopy();
        JsonObject client = client(ex, appt.get("clientId").getAsInt());
        String first = client != null ? Account.string(client, "firstName") : null;
        String last = client != null ? Account.string(client, "lastName") : null;
        answered.addProperty("clientName", (orEmpty(first) + " " + orEmpty(last)).trim());
        Account.putString(answered, "clientPhoto", client != null ? Account.string(client, "photoUrl") : null);
        StringBuilder names = new StringBuilder();
        for (JsonElement service : appt.getAsJsonArray("services")) {
            String name = Account.string(service.getAsJsonObject(), "name");
            if (name != null) {
                names.append(names.length() > 0 ? ", " : "").append(name);
            }
        }
        answered.addProperty("serviceSummary", names.toString());
        return answered;
    }

    /**
     * The stylist's client with this id (ClientRoutes: firstName, lastName, photoUrl, ...), or
     * null.
     */
    static JsonObject client(Exchange ex, int clientId) {
        return new ClientRoutes().clients(ex).get(clientId);
    }

    private static JsonObject find(Exchange ex, Account account) {
        JsonObject appt = book(ex.store(), account).appointments.get(ex.pathParamInt("id"));
        if (appt == null) {
            throw ApiError.notFound("Appointment not found");
        }
        return appt;
    }

    private static void put(Book book, int id, JsonObject appt, Instant from, Instant to) {
        appt.addProperty("appointmentId", id);
        appt.addProperty("appointmentFrom", DATE_FORMAT.format(from));
        appt.addProperty("appointmentTo", DATE_FORMAT.format(to));
        book.appointments.put(id, appt);
    }

    /**
     * The client id of the body, which must be one of the stylist's clients.
     */
    private static int clientId(Exchange ex, Account account, JsonElement value) {
        int clientId;
        try {
            clientId = value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
        } catch (NumberFormatException e) {
            throw ApiError.badRequest();
        }
        if (clientId == 0) {
            throw ApiError.of(400, "InvalidParams", "Select a client");
        }
        if (client(ex, clientId) == null) {
            throw ApiError.notFound("Client not found");
        }
        return clientId;
    }

    /**
     * The services as sent, each an object; anything else answers 400.
     */
    private static JsonArray services(JsonElement value) {
        JsonArray services = new JsonArray();
        if (value == null || value.isJsonNull()) {
            return services;
        }
        if (!value.isJsonArray()) {
            throw ApiError.badRequest();
        }
        for (JsonElement service : value.getAsJsonArray()) {
            if (!service.isJsonObject()) {
                throw ApiError.badRequest();
            }
            services.add(service.deepCopy());
        }
        return services;
    }

    private static int seriesCount(Book book) {
        int count = 0;
        for (JsonObject appt : book.appointments.values()) {
            if (appt.get("pairedAppointmentId").getAsInt() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The stylist's time zone from the profile, for repeating a series at the same local time.
     */
    private static ZoneId zone(Account account) {
        String zone = Account.string(account.profile, "timeZone");
        try {
            return zone != null ? ZoneId.of(zone) : ZoneOffset.UTC;
        } catch (DateTimeException e) {
            return ZoneOffset.UTC;
        }
    }

    static Instant instant(JsonObject obj, String key) {
        return Instant.parse(Account.string(obj, key));
    }

    private static Instant requiredDate(JsonObject body, String key) {
        String value = Account.string(body, key);
        if (value == null) {
            throw ApiError.of(400, "InvalidParams", "Select a date and time");
        }
        try {
            return Instant.parse(value);
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest();
        }
    }

    private static Instant dateQuery(Exchange ex, String name) {
        String value = ex.query(name);
        if (value == null) {
            return null;
        }
        try {
            return Instant.parse(value);
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest();
        }
    }

    private static Integer intQuery(Exchange ex, String name) {
        String value = ex.query(name);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest();
        }
    }
    //endregion
}
