/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The stylist's own profile: the update (StylistService.update / updateWithCredentials), the
 * profile picture (StylistService.setProfilePicture / updateProfilePicture), the salon
 * (SalonService.add / update) and the region list of the address forms (StateService, from
 * stubs/server/data/states.json). What is saved here is in the profile that GET /beautypros/v1
 * (AccountRoutes) answers.
 */
public class ProfileRoutes implements Area {

    /**
     * Keys of the PUT body that the stylist cannot change this way: the account's own fields, what
     * the server counts or keeps (commission, ratings, unread counts, the picture, set by the
     * media calls) and the salon, which has its own endpoints. The SDK sends the whole Stylist it
     * holds, so they arrive often and are skipped.
     */
    private static final Set<String> NOT_UPDATED = new HashSet<>(Arrays.asList(
            "id", "email", "cpGuid", "cpguid", "cpAccountNumber", "cpCardNumber", "countryCode", "username",
            "password", "salon", "salonList", "gallery", "profilePictureUrl", "profilePicture", "profileUrl",
            "qrCodeImageUrl", "availableCommission", "reviewRange", "ratingCount", "profileCompletion",
            "unreadMessagesCount", "unreadNotificationsCount", "message", "action", "actionLabel", "billingZip"));

    /**
     * The keys of the salon JSON (SalonService.fromJson) that POST and PUT /salons/v1 keep.
     */
    private static final String[] SALON_KEYS = {"name", "address1", "address2", "city", "state", "zip", "phone",
            "salonRole"};

    @Override
    public void register(StubServer server) {
        server.route("PUT", "/beautypros/v1", this::update);
        server.route("POST", "/beautypros/v1/media", ex -> setPicture(ex, null));
        server.route("POST", "/beautypros/v1/media/{id}", ex -> setPicture(ex, ex.pathParamInt("id")));
        server.route("POST", "/salons/v1", this::addSalon);
        server.route("PUT", "/salons/v1/{id}", this::updateSalon);
        server.route("GET", "/states/v1", this::states);
    }

    /**
     * Body: the Stylist as Gson writes it (only its non-null fields) plus countryCode, and with
     * updateWithCredentials username and password, which must be the stylist's own (else 403
     * ForbiddenError, which the PayPal screens offer to retry). Every other field replaces the
     * profile's field of the same name; cpCardNumber (card or account number) replaces the card
     * number unless another account has it, and billingZip the card's billing ZIP. businessHours
     * must be a list of {day, start_time, end_time} and timeZone a zone id Java knows (it maps
     * unknown ones to "GMT"), else 400. Answers the updated stylist.
     */
    private Object update(Exchange ex) {
        Account account = ex.account();
        JsonObject body = ex.bodyObject();
        if (body.has("username") || body.has("password")) {
            String username = Account.string(body, "username");
            String password = Account.string(body, "password");
            if (username == null || !username.trim().equalsIgnoreCase(account.email)
                    || password == null || !password.equals(account.password)) {
                throw ApiError.of(403, "ForbiddenError", "The password you entered is incorrect.");
            }
        }
        JsonElement hours = body.get("businessHours");
        if (hours != null && !validHours(hours)) {
            throw ApiError.badRequest();
        }
        String timeZone = Account.string(body, "timeZone");
        if (timeZone != null && !TimeZone.getTimeZone(timeZone).getID().equals(timeZone)) {
            throw ApiError.of(400, "InvalidTimeZone", "Unknown time zone " + timeZone + ".");
        }
        String cardNumber = Account.string(body, "cpCardNumber");
        if (cardNumber != null) {
            cardNumber = cardNumber.replace(" ", "");
            Account owner = ex.store().accountByNumber(cardNumber);
            if (cardNumber.isEmpty() || owner != null && owner != account) {
                throw ApiError.of(400, "InvalidCardNumber", "This card number cannot be linked to your account.");
            }
        }

        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!NOT_UPDATED.contains(entry.getKey()) && !entry.getValue().isJsonNull()) {
                account.profile.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        if (cardNumber != null && !cardNumber.equals(account.accountNumber)) {
            account.cardNumber = cardNumber;
        }
        String billingZip = Account.string(body, "billingZip");
        if (billingZip != null) {
            account.billingZip = billingZip;
        }
        return account.toStylistJson(ex.store());
    }

    private static boolean validHours(JsonElement hours) {
        if (!hours.isJsonArray()) {
            return false;
        }
        for (JsonElement hour : hours.getAsJsonArray()) {
            if (!hour.isJsonObject() || Account.string(hour.getAsJsonObject(), "day") == null
                    || Account.string(hour.getAsJsonObject(), "start_time") == null
                    || Account.string(hour.getAsJsonObject(), "end_time") == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Multipart part "file", an image. Without mediaId it becomes the profile picture; with it,
     * it replaces that picture, which must be the stylist's current one (else 404). The gallery
     * and profilePictureUrl of the profile then point at the new file. Answers {mediaId,
     * media_relative_url, filetype}, mediaId being what setProfilePicture checks for.
     */
    private Object setPicture(Exchange ex, Integer mediaId) {
        Account account = ex.account();
        JsonObject gallery = account.profile.get("gallery") instanceof JsonObject
                ? account.profile.getAsJsonObject("gallery") : null;
        JsonElement currentId = gallery != null ? gallery.get("beauty_pro_media_id") : null;
        if (mediaId != null && (currentId == null || !currentId.isJsonPrimitive() || currentId.getAsInt() != mediaId)) {
            throw ApiError.notFound("Not found: " + ex.path());
        }
        Part file = ex.part("file");
        if (file == null || !file.isFile() || file.bytes.length == 0) {
            throw ApiError.badRequest();
        }
        if (file.contentType == null || !file.contentType.toLowerCase(Locale.ROOT).startsWith("image/")) {
            throw ApiError.of(400, "InvalidFileType", "Not valid file type");
        }
        Media media = ex.store().putMedia(file.contentType, file.filename, file.bytes);
        if (mediaId != null) {
            ex.store().removeMedia(mediaId);
        }

        JsonObject newGallery = new JsonObject();
        newGallery.addProperty("beauty_pro_media_id", media.id);
        newGallery.addProperty("media_relative_url", ex.store().mediaPath(media.id));
        newGallery.addProperty("filetype", media.contentType);
        account.profile.add("gallery", newGallery);
        account.profile.addProperty("profilePictureUrl", ex.store().mediaUrl(media.id));

        JsonObject reply = new JsonObject();
        reply.addProperty("mediaId", media.id);
        reply.addProperty("media_relative_url", ex.store().mediaPath(media.id));
        reply.addProperty("filetype", media.contentType);
        return reply;
    }

    /**
     * Body: the Salon as Gson writes it, plus countryCode. The new salon goes first in the
     * profile's salonList, the one the app reads. Answers the salon with its new salonId, which
     * SalonService.add needs.
     */
    private Object addSalon(Exchange ex) {
        Account account = ex.account();
        JsonObject body = ex.bodyObject();
        JsonObject salon = new JsonObject();
        salon.addProperty("salonId", ex.store().nextId());
        copySalon(body, salon);
        JsonArray list = new JsonArray();
        list.add(salon);
        if (account.profile.get("salonList") instanceof JsonArray) {
            list.addAll(account.profile.getAsJsonArray("salonList"));
        }
        account.profile.add("salonList", list);
        return salon;
    }

    /**
     * Body as for POST. The fields sent replace those of the stylist's salon with this id (404
     * for another id). Answers the salon.
     */
    private Object updateSalon(Exchange ex) {
        Account account = ex.account();
        int id = ex.pathParamInt("id");
        JsonObject body = ex.bodyObject();
        if (account.profile.get("salonList") instanceof JsonArray) {
            for (JsonElement element : account.profile.getAsJsonArray("salonList")) {
                JsonElement salonId = element.isJsonObject() ? element.getAsJsonObject().get("salonId") : null;
                if (salonId != null && salonId.isJsonPrimitive() && salonId.getAsInt() == id) {
                    copySalon(body, element.getAsJsonObject());
                    return element;
                }
            }
        }
        throw ApiError.notFound("Not found: " + ex.path());
    }

    private static void copySalon(JsonObject from, JsonObject to) {
        for (String key : SALON_KEYS) {
            JsonElement value = from.get(key);
            if (value != null && !value.isJsonNull()) {
                to.add(key, value.deepCopy());
            }
        }
    }

    /**
     * Query country: "CA" for the Canadian provinces; absent for the US states. Answers
     * {states: [{region_code, region_label}]}, empty for a country without regions here. Asked
     * before signing in too (registration), so no token is needed.
     */
    private Object states(Exchange ex) {
        String country = ex.query("country");
        if (country == null || country.isEmpty()) {
            country = "US";
        }
        JsonElement all = ex.store().resourceJson("/states.json");
        JsonElement states = all instanceof JsonObject ? ((JsonObject) all).get(country.toUpperCase(Locale.ROOT)) : null;
        JsonObject reply = new JsonObject();
        reply.add("states", states instanceof JsonArray ? states : new JsonArray());
        return reply;
    }
}
