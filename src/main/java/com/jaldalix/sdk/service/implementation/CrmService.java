/*
 * Looks up a customer's card number from name, phone and zip code, optionally guarded by a
 * reCAPTCHA token. lookUpCard picks the v1 endpoint when no token is given and the v2 endpoint
 * otherwise, and builds the body with toJson. On success it runs the reply through toObject, which
 * yields a CardLookUpDto only when every required field is present and non-empty. Any reply
 * toObject rejects reaches the caller as a fixed error text, while transport errors pass through
 * as they come.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import android.text.TextUtils;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.dto.CardLookUpDto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public class CrmService {

    /**
     * "data" wraps the card fields in the reply. The name and zip keys are shared between the
     * request body and the reply.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_CARD_NUMBER = "cardNumber";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_ZIP_CODE = "zipCode";
    public static final String KEY_RECAPTCHA_TOKEN = "reCaptchaToken";
    public static CrmService instance;
    public ServerApi api = init();

    public static synchronized CrmService getInstance() {
        if (instance == null) {
            instance = new CrmService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Phone is sent but not read back by toObject. The reCAPTCHA key is left out entirely when the
     * token is null, so the v1 body carries exactly four fields.
     */
    private JsonObject toJson(String firstName, String lastName, String phone, String zipCode, String reCaptchaToken) {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_FIRST_NAME, firstName);
        json.addProperty(KEY_LAST_NAME, lastName);
        json.addProperty(KEY_PHONE, phone);
        json.addProperty(KEY_ZIP_CODE, zipCode);
        if (reCaptchaToken != null) {
            json.addProperty(KEY_RECAPTCHA_TOKEN, reCaptchaToken);
        }
        return json;
    }

    /**
     * Expects a reply shaped as {"data": {"firstName", "lastName", "cardNumber", "zipCode"}}. It
     * returns null rather than throwing for a non-object reply, a missing data value, or a missing
     * or JSON-null field, and callers treat null as a failed lookup.
     */
    private CardLookUpDto toObject(JsonElement json) {
        if (!(json instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) json;
        if (!jsonObject.has(KEY_DATA) || jsonObject.get(KEY_DATA).isJsonNull() ||
                !jsonObject.getAsJsonObject(KEY_DATA).has(KEY_FIRST_NAME) || jsonObject.getAsJsonObject(KEY_DATA).get(KEY_FIRST_NAME).isJsonNull() ||
                !jsonObject.getAsJsonObject(KEY_DATA).has(KEY_LAST_NAME) || jsonObject.getAsJsonObject(KEY_DATA).get(KEY_LAST_NAME).isJsonNull() ||
                !jsonObject.getAsJsonObject(KEY_DATA).has(KEY_CARD_NUMBER) || jsonObject.getAsJsonObject(KEY_DATA).get(KEY_CARD_NUMBER).isJsonNull() ||
                !jsonObject.getAsJsonObject(KEY_DATA).has(KEY_ZIP_CODE) || jsonObject.getAsJsonObject(KEY_DATA).get(KEY_ZIP_CODE).isJsonNull()) {
            return null;
        }

        String firstName = jsonObject.getAsJsonObject(KEY_DATA).get(KEY_FIRST_NAME).getAsString();
        String lastName = jsonObject.getAsJsonObject(KEY_DATA).get(KEY_LAST_NAME).getAsString();
        String cardNumber = jsonObject.getAsJsonObject(KEY_DATA).get(KEY_CARD_NUMBER).getAsString();
        String zipCode = jsonObject.getAsJsonObject(KEY_DATA).get(KEY_ZIP_CODE).getAsString();

        // Present but empty values are rejected too. A reply whose data has cardNumber "" passes
        // the presence checks above, yet returns null here, so the caller gets an error.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(cardNumber) ||
                TextUtils.isEmpty(zipCode)) {
            return null;
        }

        CardLookUpDto cardLookUpDto = new CardLookUpDto();
        cardLookUpDto.setFirstName(firstName);
        cardLookUpDto.setLastName(lastName);
        cardLookUpDto.setCardNumber(cardNumber);
        cardLookUpDto.setZipCode(zipCode);

        return cardLookUpDto;
    }


    public void lookUpCard(String firstName, String lastName, String phone, String zipCode, String reCaptchaToken, final Response<CardLookUpDto> callback) {
        // Only a null token selects v1. An empty string still goes to the v2 endpoint, carrying an
        // empty reCaptchaToken field.
        if (reCaptchaToken == null) {
            api.lookUpCard(toJson(firstName, lastName, phone, zipCode, null), new Response<JsonElement>() {
                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }

                @Override
                public void onSuccess(JsonElement jsonElement) {
                    CardLookUpDto cardLookUpDto = toObject(jsonElement);

                    if (cardLookUpDto != null) {
                        callback.onSuccess(cardLookUpDto);
                    } else {
                        callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    }
                }
            });
        } else {
            api.lookUpCardWithReCaptchaCheck(toJson(firstName, lastName, phone, zipCode, reCaptchaToken), new Response<JsonElement>() {
                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }

                @Override
                public void onSuccess(JsonElement jsonElement) {
                    CardLookUpDto cardLookUpDto = toObject(jsonElement);

                    if (cardLookUpDto != null) {
                        callback.onSuccess(cardLookUpDto);
                    } else {
                        callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    }
                }
            });
        }
    }

    /**
     * The v1 and v2 endpoints take the same body apart from the optional token, and both replies
     * are parsed by toObject.
     */
    public interface ServerApi {
        @Headers("Accept:application/json")
        @POST("/ocapi/v1/customers/lookupCardNumber")
        void lookUpCard(@Body JsonObject body, Response<JsonElement> callback);

        @Headers("Accept:application/json")
        @POST("/ocapi/v2/customers/lookupCardNumber")
        void lookUpCardWithReCaptchaCheck(@Body JsonObject body, Response<JsonElement> callback);
    }
}
