/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import static com.jaldalix.stubserver.AccountRoutes.flag;
import static com.jaldalix.stubserver.AccountRoutes.isBlank;
import static com.jaldalix.stubserver.AccountRoutes.loginData;
import static com.jaldalix.stubserver.AccountRoutes.orEmpty;
import static com.jaldalix.stubserver.AccountRoutes.sameZip;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registration (SessionService): account search by e-mail or card and ZIP, finding a CosmoProf web
 * customer and creating its app account, registering for a new card (licence upload, mailing text,
 * the division lookup) and personalising the new profile. Web customers without an app account
 * come from stubs/server/data/registration.json; accounts made here go to Store.addAccount and can
 * sign in, their first sign-in reporting firstLogin with the business address entered here.
 */
public class RegistrationRoutes implements Area {

    private static final String LOGIN_SUCCESSFUL = "Login successful";

    @Override
    public void register(StubServer server) {
        server.route("POST", "/ocapi/v2/customers/search", this::search);
        server.route("POST", "/ocapi/v1/customers/findMyAccount", this::findMyAccount);
        server.route("POST", "/ocapi/v1/customers/createCustomer", this::createCustomer);
        server.route("POST", "/ocapi/v1/customers/licenseUpload", this::licenseUpload);
        server.route("GET", "/ocapi/v1/customers/screenText", ex -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("mailingAddressScreenText", Account.string(data(ex).seed, "mailingAddressScreenText"));
            return reply;
        });
        server.route("POST", "/ocapi/v1/customers/registerCard", this::registerCard);
        server.route("POST", "/ocapi/v1/customers/dataService", this::dataService);
        server.route("POST", "/ocapi/v1/customers/personaliseProfile", this::personaliseProfile);
    }

    /**
     * The area's state: the seed, the web customers still without an app account, and uploaded
     * licence pictures by the file name the upload answered.
     */
    private static final class Registration {
        JsonObject seed;
        final List<JsonObject> customers = new ArrayList<>();
        final Map<String, Integer> licenses = new HashMap<>();
    }

    private static Registration data(Exchange ex) {
        return ex.store().area("registration", () -> {
            Registration registration = new Registration();
            registration.seed = ex.store().resourceJson("/registration.json").getAsJsonObject();
            for (JsonElement customer : registration.seed.getAsJsonArray("customers")) {
                registration.customers.add(customer.getAsJsonObject());
            }
            return registration;
        });
    }

    /**
     * Body {cpEmail, countryCode} or {identificationNumber, zipCode, countryCode}. Finds app
     * accounts only: 200 when one matches (the SDK reads nothing of the body), else 404 with the
     * message to show and, as url, the web sign-up page of the country.
     */
    private Object search(Exchange ex) {
        JsonObject body = ex.bodyObject();
        String email = Account.string(body, "cpEmail");
        String number = Account.string(body, "identificationNumber");
        Account account;
        String message;
        if (!isBlank(email)) {
            account = ex.store().accountByEmail(email);
            message = "We could not find an account with this email address. You can sign up on our website.";
        } else if (!isBlank(number) && !isBlank(Account.string(body, "zipCode"))) {
            account = ex.store().accountByNumber(number);
            if (account != null && !sameZip(Account.string(body, "zipCode"), account.billingZip)) {
                account = null;
            }
            message = "We could not find an account for this card and ZIP code. You can sign up on our website.";
        } else {
            throw ApiError.badRequest();
        }
        if (account == null) {
            Map<String, Object> error = ApiError.errorBody("AccountNotFound", message);
            error.put("url", Account.string(data(ex).seed.getAsJsonObject("signUpUrl"), country(body)));
            throw new ApiError(404, error);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "An account exists for this customer.");
        return reply;
    }

    /**
     * Body {cardNumber, billingZip, countryCode}; always 200 with accountStatus: AccountExists (an
     * app account holds the card), ZipCodeMissmatch, CardNotFound, or CustomerFound with the web
     * customer as customerCRMData.
     */
    private Object findMyAccount(Exchange ex) {
        JsonObject body = ex.bodyObject();
        String number = Account.string(body, "cardNumber");
        String zip = Account.string(body, "billingZip");
        if (isBlank(number) || isBlank(zip)) {
            throw ApiError.badRequest();
        }
        JsonObject reply = new JsonObject();
        Account account = ex.store().accountByNumber(number);
        JsonObject customer = customer(ex, number);
        String customerZip = account != null ? account.billingZip
                : customer != null ? Account.string(customer.getAsJsonObject("shippingAddress"), "zip") : null;
        if (account == null && customer == null) {
            reply.addProperty("accountStatus", "CardNotFound");
            reply.addProperty("message", "We could not find this card.");
        } else if (!sameZip(zip, customerZip)) {
            reply.addProperty("accountStatus", "ZipCodeMissmatch");
            reply.addProperty("message", "The billing ZIP code does not match this card.");
        } else if (account != null) {
            reply.addProperty("accountStatus", "AccountExists");
            reply.addProperty("message", "An app account already exists for this card.");
        } else {
            reply.addProperty("accountStatus", "CustomerFound");
            reply.addProperty("message", "Customer found.");
            reply.add("customerCRMData", customer.deepCopy());
        }
        return reply;
    }

    /**
     * Body: the web customer as edited (firstName, lastName, cardNumber, cellPhone, emailOptIn,
     * salonName, shippingAddress, employeeType, professionalType) with the new e-mail and password.
     * Creates the app account and signs it in: the reply is a sign-in reply (message "Login
     * successful", token, dwCookies, firstLogin, data). A card that is no web customer answers
     * 404, an e-mail already used 409, each with the message to show.
     */
    private Object createCustomer(Exchange ex) {
        JsonObject body = ex.bodyObject();
        String email = Account.string(body, "email");
        String password = Account.string(body, "password");
        String number = Account.string(body, "cardNumber");
        JsonObject address = body.get("shippingAddress") instanceof JsonObject ? body.getAsJsonObject("shippingAddress") : null;
        if (isBlank(email) || isBlank(password) || isBlank(number) || address == null) {
            throw ApiError.badRequest();
        }
        JsonObject customer = customer(ex, number);
        if (customer == null || ex.store().accountByNumber(number) != null) {
            throw ApiError.of(404, "CardNotFound", "We could not find a CosmoProf customer without an app account for this card.");
        }
        if (ex.store().accountByEmail(email) != null) {
            throw ApiError.of(409, "AccountExists", "An account with this email address already exists. Please sign in.");
        }
        Account account = newAccount(ex, email, password, number, Account.string(customer, "accountNumber"),
                Account.string(address, "zip"), country(body), Account.string(body, "firstName"),
                Account.string(body, "lastName"), Account.string(body, "cellPhone"), flag(body, "emailOptIn"));
        account.businessAddress = businessAddress(Account.string(body, "salonName"), address, "zip",
                Account.string(body, "cellPhone"));
        data(ex).customers.remove(customer);

        JsonObject cookies = new JsonObject();
        cookies.addProperty("dwsid", ex.store().randomHex(16));
        JsonObject reply = new JsonObject();
        reply.addProperty("message", LOGIN_SUCCESSFUL);
        reply.addProperty("token", ex.store().issueToken(account));
        reply.add("dwCookies", cookies);
        reply.addProperty("firstLogin", true);
        reply.add("data", loginData(account));
        account.firstLogin = false;
        return reply;
    }

    /**
     * Multipart part licenseImage (a picture), query firstName and lastName. Keeps the picture and
     * answers the file name registerCard then sends as licenseImgFileName.
     */
    private Object licenseUpload(Exchange ex) {
        Part image = ex.part("licenseImage");
        if (image == null || !image.isFile() || image.bytes.length == 0
                || isBlank(ex.query("firstName")) || isBlank(ex.query("lastName"))) {
            throw ApiError.badRequest();
        }
        if (image.contentType == null || !image.contentType.startsWith("image/")) {
            throw ApiError.of(415, "UnsupportedMediaType", "The licence picture must be an image.");
        }
        Media media = ex.store().putMedia(image.contentType, image.filename, image.bytes);
        String name = "license_" + media.id + "_" + ex.query("lastName").replaceAll("[^A-Za-z0-9]", "") + extension(image.filename);
        data(ex).licenses.put(name, media.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("licenseImagefileName", name);
        return reply;
    }

    /**
     * Body: name, e-mail, password, licence fields, mobilePhone, salonName, licenseImgFileName and
     * mailingAddress {address1, address2, city, state, zipCode, countryCode}. A new e-mail gets a
     * new card and account (accountStatus AccountCreated, cardNumber, customer_id); an e-mail that
     * has an account answers AccountExists, which the app follows with a sign-in. The licence
     * picture must have been uploaded, except for Canadian licences of British Columbia or
     * Saskatchewan: else 404 with accountStatus licenseImageNotFound.
     */
    private Object registerCard(Exchange ex) {
        JsonObject body = ex.bodyObject();
        String email = Account.string(body, "email");
        String password = Account.string(body, "password");
        JsonObject mailing = body.get("mailingAddress") instanceof JsonObject ? body.getAsJsonObject("mailingAddress") : null;
        if (isBlank(email) || isBlank(password) || isBlank(Account.string(body, "firstName"))
                || isBlank(Account.string(body, "lastName")) || mailing == null
                || isBlank(Account.string(mailing, "zipCode"))) {
            throw ApiError.badRequest();
        }
        JsonObject reply = new JsonObject();
        if (ex.store().accountByEmail(email) != null) {
            reply.addProperty("accountStatus", "AccountExists");
            reply.addProperty("message", "You already have an account with this email address. Please sign in.");
            return reply;
        }
        String country = country(body);
        String licenseState = Account.string(body, "professionalLicenseState");
        boolean noUpload = "CA".equals(country) && ("BC".equals(licenseState) || "SK".equals(licenseState));
        String image = Account.string(body, "licenseImgFileName");
        if (!noUpload && (image == null || !data(ex).licenses.containsKey(image))) {
            Map<String, Object> error = ApiError.errorBody("LicenseImageNotFound",
                    "We did not receive the picture of your licence. Please upload it again.");
            error.put("accountStatus", "licenseImageNotFound");
            throw new ApiError(404, error);
        }
        int id = ex.store().nextId();
        String cardNumber = String.format(Locale.ROOT, "4%011d", id);
        Account account = newAccount(ex, email, password, cardNumber, String.valueOf(7000000 + id),
                Account.string(mailing, "zipCode"), country, Account.string(body, "firstName"),
                Account.string(body, "lastName"), Account.string(body, "mobilePhone"), flag(body, "emailOptIn"));
        account.businessAddress = businessAddress(Account.string(body, "salonName"), mailing, "zipCode",
                Account.string(body, "mobilePhone"));
        account.profile.addProperty("license", orEmpty(Account.string(body, "professionalLicenseNum")));
        reply.addProperty("accountStatus", "AccountCreated");
        reply.addProperty("message", "Your CosmoProf card has been created.");
        reply.addProperty("cardNumber", account.cardNumber);
        reply.addProperty("customer_id", account.accountNumber);
        return reply;
    }

    /**
     * Body {zipCode, state, countryCode}: the CosmoProf division (comdiv) and distribution centre
     * (dsc) serving that state, from registration.json. A ZIP not of the country's form answers
     * 400.
     */
    private Object dataService(Exchange ex) {
        JsonObject body = ex.bodyObject();
        String zip = Account.string(body, "zipCode");
        String state = Account.string(body, "state");
        String country = country(body);
        if (isBlank(zip) || isBlank(state)) {
            throw ApiError.badRequest();
        }
        boolean validZip = "CA".equals(country) ? zip.trim().matches("[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d")
                : zip.trim().matches("\\d{5}(-\\d{4})?");
        if (!validZip) {
            throw ApiError.of(400, "InvalidZipCode", "Please enter a valid ZIP or postal code.");
        }
        JsonObject divisions = data(ex).seed.getAsJsonObject("divisions");
        JsonObject division = divisions.getAsJsonObject("default").getAsJsonObject(country);
        for (JsonElement element : divisions.getAsJsonArray(country)) {
            for (JsonElement code : element.getAsJsonObject().getAsJsonArray("states")) {
                if (code.getAsString().equalsIgnoreCase(state.trim())) {
                    division = element.getAsJsonObject();
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("comdiv", Account.string(division, "comdiv"));
        reply.addProperty("dsc", Account.string(division, "dsc"));
        reply.addProperty("state", state.trim().toUpperCase(Locale.ROOT));
        reply.addProperty("zipCode", zip.trim());
        reply.addProperty("countryCode", country);
        return reply;
    }

    /**
     * Body {cardNumber, customer_id, username, password, billingZip, employeeType[],
     * professionalType[]}: the card, customer id, e-mail, password and ZIP must all be those of one
     * account, else 404. Keeps both lists on the profile.
     */
    private Object personaliseProfile(Exchange ex) {
        JsonObject body = ex.bodyObject();
        if (!(body.get("employeeType") instanceof JsonArray) || !(body.get("professionalType") instanceof JsonArray)) {
            throw ApiError.badRequest();
        }
        Account account = ex.store().accountByNumber(Account.string(body, "cardNumber"));
        if (account == null || !account.accountNumber.equals(Account.string(body, "customer_id"))
                || !account.email.equalsIgnoreCase(orEmpty(Account.string(body, "username")))
                || !account.password.equals(Account.string(body, "password"))
                || !sameZip(Account.string(body, "billingZip"), account.billingZip)) {
            throw ApiError.of(404, "CustomerNotFound", "We could not find this customer.");
        }
        account.profile.add("employeeTypes", body.getAsJsonArray("employeeType").deepCopy());
        account.profile.add("professionalTypes", body.getAsJsonArray("professionalType").deepCopy());
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Your profile has been saved.");
        return reply;
    }

    //region helpers

    /**
     * A web customer without an app account whose card or account number is number, or null.
     */
    private static JsonObject customer(Exchange ex, String number) {
        String wanted = number.replace(" ", "");
        for (JsonObject customer : data(ex).customers) {
            if (wanted.equals(Account.string(customer, "cardNumber")) || wanted.equals(Account.string(customer, "accountNumber"))) {
                return customer;
            }
        }
        return null;
    }

    /**
     * Adds a first-login account with a profile from registration.json's newProfile.
     */
    private static Account newAccount(Exchange ex, String email, String password, String cardNumber, String accountNumber,
                                      String billingZip, String country, String firstName, String lastName,
                                      String phone, boolean optIn) {
        Account account = new Account();
        account.email = email.trim();
        account.password = password;
        account.cardNumber = cardNumber;
        account.accountNumber = accountNumber;
        account.billingZip = billingZip;
        account.countryCode = country;
        account.cpGuid = java.util.UUID.randomUUID().toString();
        account.firstLogin = true;
        account.profile = data(ex).seed.getAsJsonObject("newProfile").deepCopy();
        account.profile.addProperty("firstName", orEmpty(firstName));
        account.profile.addProperty("lastName", orEmpty(lastName));
        account.profile.addProperty("phoneNumber", orEmpty(phone));
        account.profile.addProperty("isSubscribed", optIn);
        return ex.store().addAccount(account);
    }

    /**
     * The business address a first sign-in reports (name, address1, address2, city, state, zip,
     * salonPhone), from an address whose ZIP is under zipKey.
     */
    private static JsonObject businessAddress(String salonName, JsonObject address, String zipKey, String phone) {
        JsonObject business = new JsonObject();
        business.addProperty("name", orEmpty(salonName));
        business.addProperty("address1", orEmpty(Account.string(address, "address1")));
        business.addProperty("address2", orEmpty(Account.string(address, "address2")));
        business.addProperty("city", orEmpty(Account.string(address, "city")));
        business.addProperty("state", orEmpty(Account.string(address, "state")));
        business.addProperty("zip", orEmpty(Account.string(address, zipKey)));
        business.addProperty("salonPhone", orEmpty(phone));
        return business;
    }

    /**
     * "CA" when the body's countryCode says so; the SDK sends null or "US" otherwise.
     */
    private static String country(JsonObject body) {
        return "CA".equalsIgnoreCase(Account.string(body, "countryCode")) ? "CA" : "US";
    }

    private static String extension(String filename) {
        int dot = filename != null ? filename.lastIndexOf('.') : -1;
        return dot >= 0 ? filename.substring(dot).toLowerCase(Locale.ROOT) : ".jpg";
    }

    //endregion
}
