/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Signing in and what it needs: the service base URL (NewBaseUrlService), customer auth and
 * forgotten password (SessionService), card number lookup (CrmService) and the signed-in stylist
 * (StylistService.load).
 */
public class AccountRoutes implements Area {

    @Override
    public void register(final StubServer server) {
        server.route("GET", "/serviceBaseUrl", ex -> {
            // NewBaseUrlService reads "serviceUrl"; every later call goes to this server.
            JsonObject reply = new JsonObject();
            reply.addProperty("serviceUrl", server.baseUrl());
            return reply;
        });
        server.route("POST", "/ocapi/customers/auth", this::signIn);
        server.route("POST", "/beautypros/v1/forgot-password", this::forgotPassword);
        server.route("POST", "/ocapi/v1/customers/lookupCardNumber", ex -> lookUpCard(ex, false));
        server.route("POST", "/ocapi/v2/customers/lookupCardNumber", ex -> lookUpCard(ex, true));
        server.route("GET", "/beautypros/v1", ex -> ex.account().toStylistJson(ex.store()));
    }

    /**
     * Body {username, password, device, appVersion, countryCode}. The SDK's login parser needs
     * message "Login successful", a token and a non-empty dwCookies object; firstLogin and data
     * (verifyData, optInPreferences, businessAddress) fill its LoginDto. A wrong e-mail or password
     * answers 401, whose message AbstractResponse passes on for this URL.
     */
    private Object signIn(Exchange ex) {
        String username = ex.bodyString("username");
        String password = ex.bodyString("password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            throw ApiError.badRequest();
        }
        Account account = ex.store().accountByEmail(username);
        if (account == null || !password.equals(account.password)) {
            throw ApiError.of(401, "InvalidCredentials", "The email address or password you entered is incorrect.");
        }

        JsonObject cookies = new JsonObject();
        cookies.addProperty("dwsid", ex.store().randomHex(16));

        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Login successful");
        reply.addProperty("token", ex.store().issueToken(account));
        reply.add("dwCookies", cookies);
        reply.addProperty("firstLogin", account.firstLogin);
        reply.add("data", loginData(account));
        account.firstLogin = false;
        return reply;
    }

    /** The data object of a sign-in reply: the account's details, opt-ins and business address. */
    static JsonObject loginData(Account account) {
        JsonObject verifyData = new JsonObject();
        verifyData.addProperty("firstName", orEmpty(account.firstName()));
        verifyData.addProperty("lastName", orEmpty(account.lastName()));
        verifyData.addProperty("email", orEmpty(account.email));
        verifyData.addProperty("phoneNumber", orEmpty(account.phoneNumber()));

        JsonObject optIn = new JsonObject();
        optIn.addProperty("marketingEmailsOptin", flag(account.profile, "isSubscribed"));
        optIn.addProperty("smsOptin", flag(account.profile, "isSms"));
        optIn.addProperty("pushOptin", flag(account.profile, "isPushMessages"));

        JsonObject business = new JsonObject();
        JsonObject salon = account.salon();
        String[][] keys = {{"name", "name"}, {"address1", "address1"}, {"address2", "address2"},
                {"city", "city"}, {"state", "state"}, {"zip", "zip"}, {"salonPhone", "phone"}};
        for (String[] key : keys) {
            String value = account.businessAddress != null ? Account.string(account.businessAddress, key[0])
                    : Account.string(salon, key[1]);
            business.addProperty(key[0], orEmpty(value));
        }

        JsonObject data = new JsonObject();
        data.add("verifyData", verifyData);
        data.add("optInPreferences", optIn);
        data.add("businessAddress", business);
        return data;
    }

    /**
     * Body {countryCode, identification}: the e-mail address of an account. The SDK needs a
     * non-empty message on success; an unknown address answers 404 with the text to show.
     */
    private Object forgotPassword(Exchange ex) {
        String identification = ex.bodyString("identification");
        if (identification == null || identification.trim().isEmpty()) {
            throw ApiError.badRequest();
        }
        Account account = ex.store().accountByEmail(identification);
        if (account == null) {
            throw ApiError.of(404, "AccountNotFound", "We could not find an account with that email address.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "We have sent an email with a link to reset your password to " + account.email + ".");
        return reply;
    }

    /**
     * Body {firstName, lastName, phone, zipCode}, plus reCaptchaToken on v2. Finds the account by
     * name (any case), phone digits and billing ZIP; CrmService needs data.firstName, lastName,
     * cardNumber and zipCode, all non-empty.
     */
    private Object lookUpCard(Exchange ex, boolean withReCaptcha) {
        JsonObject body = ex.bodyObject();
        String firstName = Account.string(body, "firstName");
        String lastName = Account.string(body, "lastName");
        String phone = Account.string(body, "phone");
        String zipCode = Account.string(body, "zipCode");
        if (isBlank(firstName) || isBlank(lastName) || isBlank(phone) || isBlank(zipCode)) {
            throw ApiError.badRequest();
        }
        if (withReCaptcha && isBlank(Account.string(body, "reCaptchaToken"))) {
            throw ApiError.of(400, "ReCaptchaFailed", "We could not verify that you are not a robot. Please try again.");
        }
        for (Account account : ex.store().accounts()) {
            if (firstName.trim().equalsIgnoreCase(orEmpty(account.firstName()).trim())
                    && lastName.trim().equalsIgnoreCase(orEmpty(account.lastName()).trim())
                    && samePhone(phone, account.phoneNumber())
                    && sameZip(zipCode, account.billingZip)) {
                JsonObject data = new JsonObject();
                data.addProperty("firstName", account.firstName());
                data.addProperty("lastName", account.lastName());
                data.addProperty("cardNumber", account.cardNumber);
                data.addProperty("zipCode", account.billingZip);
                data.addProperty("phone", orEmpty(account.phoneNumber()));
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                return reply;
            }
        }
        throw ApiError.of(404, "CardNotFound", "We could not find a card that matches the information you entered.");
    }

    /**
     * Compares the last ten digits, so "555-201-7788" and "(555) 2017788" match.
     */
    private static boolean samePhone(String a, String b) {
        String x = lastDigits(a);
        return !x.isEmpty() && x.equals(lastDigits(b));
    }

    private static String lastDigits(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /**
     * Letters and digits only, any case; a US ZIP+4 matches its five-digit ZIP.
     */
    static boolean sameZip(String a, String b) {
        String x = a == null ? "" : a.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        String y = b == null ? "" : b.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        if (x.isEmpty() || y.isEmpty()) {
            return false;
        }
        if (x.matches("\\d{5,9}") && y.matches("\\d{5,9}")) {
            return x.substring(0, 5).equals(y.substring(0, 5));
        }
        return x.equals(y);
    }

    static boolean flag(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A body of just a message, as the SDK reads one from a call that returns nothing else. */
    static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
