/*
 * Replacement of the app's backend REST API (the stylist service that com.jaldalix.sdk calls), for
 * tests only; it listens on 127.0.0.1.
 * Start: StubServer.start(0) from a test, or from /work/main
 *   java -cp <compiled stubs>:stubs/server/data:<gson> com.jaldalix.stubserver.StubServer [port]
 */
package com.jaldalix.stubserver;

import static com.jaldalix.stubserver.AccountRoutes.isBlank;
import static com.jaldalix.stubserver.InspirationRoutes.serverDate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What the "My Business" menu reaches besides the profile: the digital card's wallet pass
 * (WalletPassCreateService), commission withdrawal to PayPal (CommissionService; the balance is
 * the profile's availableCommission), feedback (RatingAndFeedbackService) and offer codes
 * (RedeemService, codes in stubs/server/data/offers.json).
 */
public class SettingsRoutes implements Area {

    /**
     * The smallest withdrawal, as WithdrawCommissionActivity checks it too.
     */
    private static final double MINIMUM_WITHDRAWAL = 10.0;

    /**
     * A stylist's wallet pass of one platform, for the card number it was made for.
     */
    public static class WalletPass {
        public int id;
        public String platform;
        public String countryCode;
        public String cardNumber;
        public boolean installed;
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "/walletPass/create", this::walletPass);
        server.route("GET", "/walletPass/save/{id}", this::saveWalletPass);
        server.route("POST", "/commissions/v2/withdraw", this::withdraw);
        server.route("POST", "/feedback/v1", this::feedback);
        server.route("POST", "/beautypros/v1/redeem", this::redeem);
    }

    /**
     * Query platform and countryCode. Makes the stylist's pass of that platform, or a new one
     * when the card number has changed since, and answers {walletPassUrl, isPassInstalled}. The
     * URL is the "save to wallet" link that the app opens outside; fetching it installs the pass.
     */
    private Object walletPass(Exchange ex) {
        Account account = ex.account();
        String platform = ex.query("platform");
        if (platform == null || platform.isEmpty()) {
            throw ApiError.badRequest();
        }
        if (account.cardNumber == null || account.cardNumber.isEmpty()) {
            throw ApiError.of(404, "CardNotFound", "There is no card on this account.");
        }
        Map<String, WalletPass> passes = account.data("walletPasses", HashMap::new);
        WalletPass pass = passes.get(platform);
        if (pass == null || !account.cardNumber.equals(pass.cardNumber)) {
            pass = new WalletPass();
            pass.id = ex.store().nextId();
            pass.platform = platform;
            pass.countryCode = ex.query("countryCode");
            pass.cardNumber = account.cardNumber;
            passes.put(platform, pass);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("walletPassUrl", ex.store().baseUrl() + "/walletPass/save/" + pass.id);
        reply.addProperty("isPassInstalled", pass.installed);
        return reply;
    }

    /**
     * The wallet's side of the link: marks the pass installed. No token, as the wallet app opens
     * it.
     */
    private Object saveWalletPass(Exchange ex) {
        int id = ex.pathParamInt("id");
        for (Account account : ex.store().accounts()) {
            Map<String, WalletPass> passes = account.data("walletPasses", HashMap::new);
            for (WalletPass pass : passes.values()) {
                if (pass.id == id) {
                    pass.installed = true;
                    return null;
                }
            }
        }
        throw ApiError.notFound("Not found: " + ex.path());
    }

    /**
     * Body {amount, username, password, source, countryCode}. The credentials must be the
     * stylist's (else 403 ForbiddenError, which the app offers to retry), a PayPal e-mail must be
     * set, and the amount must be at least 10 and no more than availableCommission (else 400).
     * The amount is taken off the balance and kept as a withdrawal; answers {message}.
     */
    private Object withdraw(Exchange ex) {
        Account account = ex.account();
        JsonObject body = ex.bodyObject();
        String username = Account.string(body, "username");
        String password = Account.string(body, "password");
        if (username == null || !username.trim().equalsIgnoreCase(account.email)
                || password == null || !password.equals(account.password)) {
            throw ApiError.of(403, "ForbiddenError", "The password you entered is incorrect.");
        }
        JsonElement amountJson = body.get("amount");
        if (amountJson == null || !amountJson.isJsonPrimitive() || !amountJson.getAsJsonPrimitive().isNumber()) {
            throw ApiError.badRequest();
        }
        double amount = amountJson.getAsDouble();
        String payPalEmail = Account.string(account.profile, "payPalEmail");
        if (payPalEmail == null || payPalEmail.isEmpty()) {
            throw ApiError.of(400, "NoPayPalEmail", "Please connect a PayPal email address first.");
        }
        JsonElement balanceJson = account.profile.get("availableCommission");
        double balance = balanceJson != null && balanceJson.isJsonPrimitive() ? balanceJson.getAsDouble() : 0.0;
        if (amount < MINIMUM_WITHDRAWAL) {
            throw ApiError.of(400, "AmountTooSmall", "The minimum withdrawal amount is $10.");
        }
        if (amount > balance + 0.001) {
            throw ApiError.of(400, "InsufficientFunds", "The amount selected is greater than the available for withdrawal.");
        }
        // Kept in cents so that repeated withdrawals leave no rounding residue.
        long cents = Math.round(balance * 100) - Math.round(amount * 100);
        account.profile.addProperty("availableCommission", cents / 100.0);

        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("id", ex.store().nextId());
        withdrawal.addProperty("amount", amount);
        withdrawal.addProperty("payPalEmail", payPalEmail);
        withdrawal.addProperty("source", Account.string(body, "source"));
        withdrawal.addProperty("date", serverDate(new Date()));
        account.data("withdrawals", ArrayList<JsonObject>::new).add(withdrawal);

        JsonObject reply = new JsonObject();
        reply.addProperty("message", String.format(Locale.US, "$%.2f is on its way to your PayPal account %s.",
                amount, payPalEmail));
        return reply;
    }

    /**
     * Body {feedback: {subject, message}, rating, version, source, platform}: a feedback with
     * subject and message, or a rating from 1 to 5, or both (else 400). Kept server-wide with the
     * stylist's id; answers {message}.
     */
    private Object feedback(Exchange ex) {
        Account account = ex.account();
        JsonObject body = ex.bodyObject();
        JsonObject feedback = body.get("feedback") instanceof JsonObject ? body.getAsJsonObject("feedback") : null;
        boolean hasFeedback = feedback != null && !isBlank(Account.string(feedback, "subject"))
                && !isBlank(Account.string(feedback, "message"));
        JsonElement rating = body.get("rating");
        boolean hasRating = rating != null && rating.isJsonPrimitive() && rating.getAsJsonPrimitive().isNumber()
                && rating.getAsInt() >= 1 && rating.getAsInt() <= 5;
        if (!hasFeedback && !hasRating || feedback != null && !hasFeedback || rating != null && !hasRating) {
            throw ApiError.badRequest();
        }
        JsonObject saved = body.deepCopy();
        saved.addProperty("id", ex.store().nextId());
        saved.addProperty("beautyProId", account.id);
        saved.addProperty("date", serverDate(new Date()));
        ex.store().area("feedback", JsonArray::new).add(saved);

        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Thank you for your feedback!");
        return reply;
    }

    /**
     * Body {offerCode}: one of offers.json, any case, each once per stylist (else 404 or 400).
     * Answers {message} of the offer.
     */
    private Object redeem(Exchange ex) {
        Account account = ex.account();
        String code = ex.bodyString("offerCode");
        if (isBlank(code)) {
            throw ApiError.badRequest();
        }
        JsonElement offers = ex.store().resourceJson("/offers.json").getAsJsonObject().get("offers");
        for (JsonElement element : offers.getAsJsonArray()) {
            String offerCode = Account.string(element.getAsJsonObject(), "offerCode");
            if (offerCode.equalsIgnoreCase(code.trim())) {
                Set<String> redeemed = account.data("redeemedOffers", HashSet::new);
                if (!redeemed.add(offerCode)) {
                    throw ApiError.of(400, "AlreadyRedeemed", "You have already redeemed this offer code.");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("message", Account.string(element.getAsJsonObject(), "message"));
                return reply;
            }
        }
        throw ApiError.of(404, "OfferNotFound", "The offer code you entered is not valid.");
    }

    /**
     * The current time as the SDK's Helper writes dates.
     */}
