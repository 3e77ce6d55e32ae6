/*
 * Wraps the account and session endpoints of a Retrofit service, covering login, account creation,
 * card registration, profile personalisation, account lookup, forgot-password, mailing-address
 * text, customer search and license-image upload. Each public call builds a Gson JsonObject
 * request, usually stamps a countryCode through one of two helpers, and passes a wrapping
 * Response<JsonElement> to the matching ServerApi method. That wrapper turns the raw JSON into a
 * model, a string or a bare success before calling the caller's callback. Login and account
 * creation share one response handler, which stores the session token and cookies in
 * PreferencesService. hasSession, clearSession and logout then read or wipe that stored state
 * without any network call.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.createaccount.CustomerCRMData;
import com.jaldalix.sdk.object.createaccount.EmployeeType;
import com.jaldalix.sdk.object.createaccount.FindMyAccountModel;
import com.jaldalix.sdk.object.createaccount.ProfessionalType;
import com.jaldalix.sdk.object.createaccount.ShippingAddress;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.object.registercard.RegisterCardModel;
import com.jaldalix.sdk.object.registercard.RegisterCardSuccessModel;
import com.jaldalix.sdk.object.registercard.RegisterDataServiceModel;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.utils.Helper;
import com.jaldalix.sdk.utils.MimeHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public class SessionService {

    /**
     * The KEY_* and related constants are the JSON property names used both when building request
     * bodies and when reading response objects, so renaming one changes the wire format in both
     * directions.
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CUST_ID = "customer_id";
    public static final String KEY_ACCT_STATUS = "accountStatus";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EMAIL = "email";
    public static final String CARD_NUMBER = "cardNumber";
    public static final String BILLING_ZIP = "billingZip";
    public static final String ZIP_CODE = "zipCode";
    public static final String KEY_CUSTOMER_DATA = "customerCRMData";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_PHONE = "cellPhone";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_CITY = "city";
    public static final String KEY_STATE = "state";
    public static final String KEY_ZIP = "zip";
    public static final String KEY_STREET_ADDR = "address1";
    public static final String KEY_ADDRESS_2 = "address2";
    public static final String KEY_SHIPPING_ADDR = "shippingAddress";
    public static final String KEY_EMAIL_OPT_IN = "emailOptIn";

    /**
     * Shared singleton filled lazily by getInstance; it is public and non-final, so code outside
     * this class can also replace it.
     */
    public static SessionService instance;

    /**
     * Built once when the object is constructed, then rebuilt by every getInstance call, so
     * callers that go through getInstance always use a freshly created adapter.
     */
    public ServerApi api = init();

    /**
     * Retrofit endpoint definitions for session and account calls.
     */
    public interface ServerApi {
        String LOGIN_URL = "/ocapi/customers/auth";

        @POST(LOGIN_URL)
        @Headers({"Accept:application/json"})
        void login(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);

        @GET("/ocapi/v1/customers/screenText")
        @Headers({"Accept:application/json"})
        void mailingInfoText(Callback<retrofit.client.Response> responseCallback);

        @POST("/ocapi/v1/customers/createCustomer")
        @Headers({"Accept:application/json"})
        void createAccount(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);

        @POST("/ocapi/v1/customers/registerCard")
        @Headers({"Accept:application/json"})
        void registerCard(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);

        @POST("/ocapi/v1/customers/personaliseProfile")
        @Headers({"Accept:application/json"})
        void personaliseProfile(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);

        @POST("/ocapi/v1/customers/findMyAccount")
        @Headers({"Accept:application/json"})
        void findMyAccount(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);

        @POST("/ocapi/v1/customers/dataService")
        @Headers({"Accept:application/json"})
        void dataService(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);

        @POST("/beautypros/v1/forgot-password")
        @Headers({"Accept:application/json"})
        void forgotPassword(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);

        /**
         * Multipart call: the name fields go in the query string through the map, and the image
         * goes as the part named licenseImage with the MIME type chosen in uploadLicense.
         */
        @Multipart
        @POST("/ocapi/v1/customers/licenseUpload")
        @Headers({"Accept:application/json"})
        void uploadLicense(@QueryMap Map<String, String> params,
                           @Part("licenseImage") TypedFile file,
                           Callback<retrofit.client.Response> responseCallback);

        /**
         * Search uses the v2 path while every other customer endpoint here uses v1 or no version.
         */
        @POST("/ocapi/v2/customers/search")
        @Headers({"Accept:application/json"})
        void search(@Body JsonObject obj, Callback<retrofit.client.Response> responseCallback);
    }

    /**
     * Synchronized so that two threads calling it at once cannot each create a separate instance.
     */
    public static synchronized SessionService getInstance() {
        if (instance == null) {
            instance = new SessionService();
        }
        // Runs on every call, not only the first, so the api field is replaced each time
        // getInstance is used.
        instance.api = instance.init();
        return instance;
    }

    /**
     * The unchecked cast depends on TextHelper returning an implementation of the interface class
     * passed to it.
     */
    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Sends username, password, a fixed device value and the app version, and lets
     * getLoginResponse decide between success and error from the reply.
     */
    public void login(String username, String password, String appVersion, final Response<LoginDto> callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty("username", username);
        obj.addProperty("password", password);
        // Always the literal android, whatever the caller passes.
        obj.addProperty("device", "android");
        obj.addProperty("appVersion", appVersion);
        // Uses the CA-or-null variant, so outside the Canada flavor the body carries countryCode
        // as JSON null rather than US.
        obj = addCountryCode(obj);
        api.login(obj, getLoginResponse(callback));
    }

    /**
     * Flattens the CRM data into one request with nested shippingAddress, employeeType and
     * professionalType objects. The address, employee type and professional type on
     * customerCRMData must all be non-null, because each nested block dereferences them without a
     * check. The reply goes through the same handler as login, so a successful create also saves
     * the token and cookies.
     */
    public void createAccount(String salonName, CustomerCRMData customerCRMData, String cellPhone, String username, String password, boolean emailOptIn, final Response<LoginDto> callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty(KEY_FIRST_NAME, customerCRMData.getFirstName());
        obj.addProperty(KEY_LAST_NAME, customerCRMData.getLastName());
        // The email property is filled from the username argument, not from customerCRMData.
        obj.addProperty(KEY_EMAIL, username);
        obj.addProperty(KEY_PASSWORD, password);
        // Uses the CA-or-US variant, so this body always holds a non-null country code.
        obj = addCountryCodeJson(obj);
        obj.addProperty("companyName", customerCRMData.getCompanyName());
        obj.addProperty(CARD_NUMBER, customerCRMData.getCardNumber());
        obj.addProperty("customerType", customerCRMData.getCustomerType());
        obj.addProperty("workPhone", customerCRMData.getWorkPhone());
        obj.addProperty("cellPhone", cellPhone);
        obj.addProperty("homePhone", customerCRMData.getHomePhone());
        obj.addProperty("birthday", customerCRMData.getBirthday());
        obj.addProperty("chainCode", customerCRMData.getChainCode());
        obj.addProperty("consolidationCode", customerCRMData.getConsolidationCode());
        obj.addProperty("flyerComdiv", customerCRMData.getFlyerComdiv());
        obj.addProperty("creditTerms", customerCRMData.getCreditTerms());
        obj.addProperty("discountModel", customerCRMData.getDiscountModel());
        obj.addProperty("accountNumber", customerCRMData.getAccountNumber());
        obj.addProperty(KEY_EMAIL_OPT_IN, emailOptIn);
        obj.addProperty("mobileOptIn", customerCRMData.getMobileOptIn());
        obj.addProperty("directMailOptIn", customerCRMData.getDirectMailOptIn());
        obj.addProperty("salonName", salonName);

        // Address
        JsonObject address = new JsonObject();
        // Each getter on the shipping address is called again for every field; the nested object's
        // keys match those read back by toAddressObject.
        address.addProperty("firstName", customerCRMData.getShippingAddress().getFirstName());
        address.addProperty("lastName", customerCRMData.getShippingAddress().getLastName());
        address.addProperty("address1", customerCRMData.getShippingAddress().getAddress1());
        address.addProperty("address2", customerCRMData.getShippingAddress().getAddress2());
        address.addProperty("city", customerCRMData.getShippingAddress().getCity());
        address.addProperty("state", customerCRMData.getShippingAddress().getState());
        address.addProperty("zip", customerCRMData.getShippingAddress().getZip());
        address.addProperty("country", customerCRMData.getShippingAddress().getCountry());
        address.addProperty("comdiv", customerCRMData.getShippingAddress().getComdiv());
        address.addProperty("dscNumber", customerCRMData.getShippingAddress().getDscNumber());
        obj.add(KEY_SHIPPING_ADDR, address);

        // Employee Type
        JsonObject type = new JsonObject();
        // Employee and professional types go out here as objects of named flags, unlike
        // personaliseProfile, which sends them as string arrays.
        type.addProperty("independent", customerCRMData.getEmployeeType().getIndependent());
        type.addProperty("commission", customerCRMData.getEmployeeType().getCommission());
        type.addProperty("owner", customerCRMData.getEmployeeType().getOwner());
        obj.add("employeeType", type);

        // Professional Type
        JsonObject proType = new JsonObject();
        // Same flag names as toProfessionalObject reads, so a created account's types round-trip
        // through findMyAccount.
        proType.addProperty("cosmetologist", customerCRMData.getProfessionalType().getCosmetologist());
        proType.addProperty("barber", customerCRMData.getProfessionalType().getBarber());
        proType.addProperty("nailTech", customerCRMData.getProfessionalType().getNailTech());
        proType.addProperty("esthetician", customerCRMData.getProfessionalType().getEsthetician());
        proType.addProperty("massageTherapist", customerCRMData.getProfessionalType().getMassageTherapist());
        obj.add("professionalType", proType);

        api.createAccount(obj, getLoginResponse(callback));
    }

    /**
     * Builds the card-registration body from the model plus the caller's salon name, uploaded
     * license file name and opt-in choice. getMailingAddress must be non-null. The reply is mapped
     * by toObject, and a non-object reply is reported through the one-argument onError.
     */
    public void registerCard(RegisterCardModel model, String salonName, String licenseImgFileName, boolean emailOptIn, final Response<RegisterCardSuccessModel> callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty(KEY_FIRST_NAME, model.getFirstName());
        obj.addProperty(KEY_LAST_NAME, model.getLastName());
        obj.addProperty(KEY_EMAIL, model.getEmail());
        obj.addProperty(KEY_PASSWORD, model.getPassword());
        // Top-level country code, CA or US, placed after the credentials; the mailing address
        // below receives its own copy.
        obj = addCountryCodeJson(obj);
        obj.addProperty("professionalLicenseNum", model.getProfessionalLicenseNum());
        obj.addProperty("professionalLicenseState", model.getProfessionalLicenseState());
        obj.addProperty("professionalLicenseExpiration", model.getProfessionalLicenseExpiration());
        obj.addProperty("mobilePhone", model.getMobilePhone());
        obj.addProperty("businessLicenseNum", model.getBusinessLicenseNum());
        // Both mobileOptIn and emailOptIn take the single emailOptIn argument, so the two are
        // always sent equal.
        obj.addProperty("mobileOptIn", emailOptIn);
        obj.addProperty(KEY_EMAIL_OPT_IN, emailOptIn);
        obj.addProperty("salonName", salonName);
        obj.addProperty("licenseImgFileName", licenseImgFileName);

        // Mailing Address
        JsonObject mailingAddr = new JsonObject();
        mailingAddr.addProperty("address1", model.getMailingAddress().getAddress1());
        mailingAddr.addProperty("address2", model.getMailingAddress().getAddress2());
        mailingAddr.addProperty("city", model.getMailingAddress().getCity());
        mailingAddr.addProperty("state", model.getMailingAddress().getState());
        mailingAddr.addProperty("zipCode", model.getMailingAddress().getZipCode());
        // addCountryCodeJson mutates and returns the same object, so the nested address carries
        // countryCode as well as zipCode, with no separate country field.
        obj.add("mailingAddress", addCountryCodeJson(mailingAddr));

        api.registerCard(obj, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // toObject returns null only when the reply is not a JSON object, which is the
                // case that produces the generic connection error.
                RegisterCardSuccessModel resModel = toObject(result);
                if (resModel == null) {
                    callback.onError("We are unable to connect to the Example Salon Supply servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                } else {
                    callback.onSuccess(resModel);
                }
            }
            @Override
            public void onError(int errorCode, String errorType, String errorMsg, String errorDetails, String errorMessage) {
                callback.onError(errorCode, errorType, errorMsg, errorDetails, errorMessage);
            }
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Posts zip code, state and a CA-or-US country code to the data service; only the
     * three-argument onError is forwarded by this wrapper.
     */
    public void registerCardDataService(String zipCode, String state, final Response<RegisterDataServiceModel> callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty(ZIP_CODE, zipCode);
        obj.addProperty(KEY_STATE, state);
        obj = addCountryCodeJson(obj);

        // The result is cast straight to JsonObject, so a non-object reply throws
        // ClassCastException inside the callback instead of reaching the caller's onError.
        api.dataService(obj, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                JsonObject innerObj = (JsonObject) result;
                RegisterDataServiceModel resModel = new RegisterDataServiceModel();
                callback.onSuccess(resModel);
            }
            @Override
            public void onError(int errorCode, String errorType, String errorMsg) {
                callback.onError(errorCode, errorType, errorMsg);
            }
        });
    }

    /**
     * Sends card, customer id, credentials and billing zip with the two type lists as JSON string
     * arrays. No country code is added here. Both lists must be non-null; an empty list is sent as
     * an empty array. The caller gets a bare onSuccess, and the reply body is not read.
     */
    public void personaliseProfile(String cardNumber, String customerId, String username, String password, String billingZip, ArrayList<String> employeeTypes, ArrayList<String> professionalTypes, final SimpleResponse callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty(CARD_NUMBER, cardNumber);
        obj.addProperty(KEY_CUST_ID, customerId);
        obj.addProperty(KEY_USERNAME, username);
        obj.addProperty(KEY_PASSWORD, password);
        obj.addProperty(BILLING_ZIP, billingZip);

        // Each string becomes one primitive element in order; for example ["owner","commission"]
        // is sent as that same array.
        JsonArray emTypes = new JsonArray();
        for (String type : employeeTypes) {
            emTypes.add(new JsonPrimitive(type));
        }
        obj.add("employeeType", emTypes);

        JsonArray proTypes = new JsonArray();
        for (String type : professionalTypes) {
            proTypes.add(new JsonPrimitive(type));
        }
        obj.add("professionalType", proTypes);

        // Success carries no data, so a caller that needs the updated profile has to fetch it
        // separately.
        api.personaliseProfile(obj, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                callback.onSuccess();
            }
            @Override
            public void onError(int errorCode, String errorType, String errorMsg) {
                callback.onError(errorCode, errorType, errorMsg);
            }
        });
    }

    /**
     * The number argument is sent as cardNumber and cardOrZip as billingZip, plus a CA-or-US
     * country code.
     */
    public void findMyAccount(String number, String cardOrZip, Response<FindMyAccountModel> callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty(CARD_NUMBER, number);
        obj.addProperty(BILLING_ZIP, cardOrZip);
        obj = addCountryCodeJson(obj);
        api.findMyAccount(obj, new com.jaldalix.sdk.callback.Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // A null model here means the reply was not a JSON object; any object, even one
                // without accountStatus, yields a model and a success.
                FindMyAccountModel resModel = findMyAcctObject(result);
                if (resModel != null) {
                    callback.onSuccess(resModel);
                } else {
                    callback.onError("We are unable to connect to the Example Salon Supply servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                }
            }
            @Override
            public void onError(int errorCode, String errorType, String errorMsg) {
                callback.onError(errorCode, errorType, errorMsg);
            }
        });
    }

    /**
     * Reads accountStatus and message through Helper, and attaches customer data only when
     * customerCRMData is present and is itself an object; otherwise that field is left at the
     * model's default.
     */
    private FindMyAccountModel findMyAcctObject(JsonElement result) {
        if (!(result instanceof JsonObject)) {
            return null;
        }
        JsonObject obj = (JsonObject) result;
        FindMyAccountModel model = new FindMyAccountModel();
        model.setAccountStatus(Helper.getString(obj, KEY_ACCT_STATUS));
        model.setMessage(Helper.getString(obj, KEY_MESSAGE));
        // The isJsonObject check keeps a JSON null or a primitive under customerCRMData from
        // reaching getAsJsonObject, which would throw.
        if (obj.has(KEY_CUSTOMER_DATA) && obj.get(KEY_CUSTOMER_DATA).isJsonObject()) {
            model.setCustomerCRMData(toCustomerObject(obj.get(KEY_CUSTOMER_DATA).getAsJsonObject()));
        }
        return model;
    }

    /**
     * Mirror of the createAccount body: the same keys are read back into a CustomerCRMData,
     * opt-ins through Helper.getBoolean and everything else through Helper.getString. It also
     * reads countryCode, which createAccount sends at the top level. Nested blocks are mapped only
     * when present as objects.
     */
    private CustomerCRMData toCustomerObject(JsonElement result) {
        if (!(result instanceof JsonObject)) {
            return null;
        }
        JsonObject obj = (JsonObject) result;
        CustomerCRMData model = new CustomerCRMData();
        model.setFirstName(Helper.getString(obj, KEY_FIRST_NAME));
        model.setLastName(Helper.getString(obj, KEY_LAST_NAME));
        model.setCompanyName(Helper.getString(obj, "companyName"));
        model.setCardNumber(Helper.getString(obj, CARD_NUMBER));
        model.setCustomerType(Helper.getString(obj, "customerType"));
        model.setWorkPhone(Helper.getString(obj, "workPhone"));
        model.setCellPhone(Helper.getString(obj, "cellPhone"));
        model.setHomePhone(Helper.getString(obj, "homePhone"));
        model.setBirthday(Helper.getString(obj, "birthday"));
        model.setChainCode(Helper.getString(obj, "chainCode"));
        model.setConsolidationCode(Helper.getString(obj, "consolidationCode"));
        model.setFlyerComdiv(Helper.getString(obj, "flyerComdiv"));
        model.setCreditTerms(Helper.getString(obj, "creditTerms"));
        model.setDiscountModel(Helper.getString(obj, "discountModel"));
        model.setAccountNumber(Helper.getString(obj, "accountNumber"));
        model.setEmailOptIn(Helper.getBoolean(obj, KEY_EMAIL_OPT_IN));
        model.setMobileOptIn(Helper.getBoolean(obj, "mobileOptIn"));
        model.setDirectMailOptIn(Helper.getBoolean(obj, "directMailOptIn"));
        model.setCountryCode(Helper.getString(obj, "countryCode"));
        // Each nested block is guarded the same way, so a reply missing shippingAddress leaves the
        // model's address unset rather than failing the whole lookup.
        if (obj.has(KEY_SHIPPING_ADDR) && obj.get(KEY_SHIPPING_ADDR).isJsonObject()) {
            model.setShippingAddress(toAddressObject(obj.get(KEY_SHIPPING_ADDR).getAsJsonObject()));
        }
        if (obj.has("employeeType") && obj.get("employeeType").isJsonObject()) {
            model.setEmployeeType(toEmployeeObject(obj.get("employeeType").getAsJsonObject()));
        }
        if (obj.has("professionalType") && obj.get("professionalType").isJsonObject()) {
            model.setProfessionalType(toProfessionalObject(obj.get("professionalType").getAsJsonObject()));
        }
        return model;
    }

    /**
     * Maps the five professional flags by name; returns null only for a non-object, which the
     * caller's guard already excludes.
     */
    private ProfessionalType toProfessionalObject(JsonElement result) {
        if (!(result instanceof JsonObject)) {
            return null;
        }
        JsonObject obj = (JsonObject) result;
        ProfessionalType model = new ProfessionalType();
        model.setCosmetologist(Helper.getBoolean(obj, "cosmetologist"));
        model.setBarber(Helper.getBoolean(obj, "barber"));
        model.setNailTech(Helper.getBoolean(obj, "nailTech"));
        model.setEsthetician(Helper.getBoolean(obj, "esthetician"));
        model.setMassageTherapist(Helper.getBoolean(obj, "massageTherapist"));
        return model;
    }

    /**
     * Maps the three employee flags by the same names createAccount sends.
     */
    private EmployeeType toEmployeeObject(JsonElement result) {
        if (!(result instanceof JsonObject)) {
            return null;
        }
        JsonObject obj = (JsonObject) result;
        EmployeeType model = new EmployeeType();
        model.setIndependent(Helper.getBoolean(obj, "independent"));
        model.setCommission(Helper.getBoolean(obj, "commission"));
        model.setOwner(Helper.getBoolean(obj, "owner"));
        return model;
    }

    /**
     * Reads the shipping address with the same keys createAccount writes, including comdiv and
     * dscNumber.
     */
    private ShippingAddress toAddressObject(JsonElement result) {
        if (!(result instanceof JsonObject)) {
            return null;
        }
        JsonObject obj = (JsonObject) result;
        ShippingAddress model = new ShippingAddress();
        model.setFirstName(Helper.getString(obj, KEY_FIRST_NAME));
        model.setLastName(Helper.getString(obj, KEY_LAST_NAME));
        model.setAddress1(Helper.getString(obj, KEY_STREET_ADDR));
        model.setAddress2(Helper.getString(obj, KEY_ADDRESS_2));
        model.setCity(Helper.getString(obj, KEY_CITY));
        model.setState(Helper.getString(obj, KEY_STATE));
        model.setZip(Helper.getString(obj, KEY_ZIP));
        model.setCountry(Helper.getString(obj, KEY_COUNTRY));
        model.setComdiv(Helper.getString(obj, "comdiv"));
        model.setDscNumber(Helper.getString(obj, "dscNumber"));
        return model;
    }

    /**
     * Maps the registerCard reply into accountStatus, message, cardNumber and customer_id; a
     * non-object reply yields null and triggers the generic error in registerCard.
     */
    private RegisterCardSuccessModel toObject(JsonElement result) {
        if (!(result instanceof JsonObject)) {
            return null;
        }
        JsonObject obj = (JsonObject) result;
        RegisterCardSuccessModel model = new RegisterCardSuccessModel();
        model.setAccountStatus(Helper.getString(obj, KEY_ACCT_STATUS));
        model.setMessage(Helper.getString(obj, KEY_MESSAGE));
        model.setCardNumber(Helper.getString(obj, CARD_NUMBER));
        model.setCustomerId(Helper.getString(obj, KEY_CUST_ID));
        return model;
    }

    /**
     * Posts the identification string with a CA-or-null country code and treats only a non-empty
     * message string in the reply as success.
     */
    public void forgotPassword(String s, final Response<String> callback) {
        JsonObject obj = new JsonObject();
        // The country code is added before identification; the order matters only for the
        // serialized key order, since Gson keeps properties in insertion order.
        obj = addCountryCode(obj);
        obj.addProperty("identification", s);
        api.forgotPassword(obj, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result instanceof JsonObject) {
                    JsonObject optObj = (JsonObject) result;
                    // Guards against a missing key and a JSON null, because getAsString on
                    // JsonNull throws.
                    if (optObj.has("message") && !optObj.get("message").isJsonNull()) {
                        String msg = optObj.get("message").getAsString();
                        if (!msg.isEmpty()) {
                            callback.onSuccess(msg);
                            return;
                        }
                    }
                }
                // Reached for a non-object reply, a missing or null message, or an empty message,
                // so an HTTP success can still reach the caller as an error.
                callback.onError("We are unable to connect to the Example Salon Supply servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
            }
            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Fetches the mailing-address screen text with a GET and passes the mailingAddressScreenText
     * value to the caller.
     */
    public void getMailingInfoText(final Response<String> callback) {
        api.mailingInfoText(new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // Cast without a type check, so a non-object reply throws inside the callback
                // rather than going to onError.
                JsonObject obj = (JsonObject) result;
                String information = Helper.getString(obj, "mailingAddressScreenText");
                callback.onSuccess(information);
            }
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Searches by an identification number plus zip code; the shared doSearch adds the country
     * code and sends the request.
     */
    public void searchByCardOrAccountNumber(String number, String zipCode, final SimpleResponse callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty("identificationNumber", number);
        obj.addProperty("zipCode", zipCode);
        doSearch(obj, callback);
    }

    /**
     * Searches by the cpEmail property alone.
     */
    public void searchByEmail(String searchTerm, final SimpleResponse callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty("cpEmail", searchTerm);
        doSearch(obj, callback);
    }

    /**
     * Common tail for both searches: adds a CA-or-null country code, posts to the v2 search
     * endpoint and reports only success or the three-argument error, without reading the reply
     * body.
     */
    private void doSearch(JsonObject obj, final SimpleResponse callback) {
        // Reassignment is harmless, as addCountryCode returns the same object it was given.
        obj = addCountryCode(obj);
        api.search(obj, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorType, String errorMsg) {
                callback.onError(errorCode, errorType, errorMsg);
            }
        });
    }

    //Country Code
    private JsonObject addCountryCode(JsonObject object) {
        // With Gson, addProperty with a null string stores JSON null, so non-Canada requests
        // serialize as "countryCode":null. Login, forgotPassword and the searches use this
        // variant.
        String code = LoxaBeautySdk.isCanadaFlavor()? "CA" : null;
        object.addProperty("countryCode", code);
        return object;
    }

    /**
     * Always writes a non-null code, CA or US. createAccount, registerCard,
     * registerCardDataService and findMyAccount use this variant.
     */
    private JsonObject addCountryCodeJson(JsonObject object) {
        String code = LoxaBeautySdk.isCanadaFlavor()? "CA" : "US";
        object.addProperty("countryCode", code);
        return object;
    }


    /**
     * Checks that the file exists and that its picture MIME type can be resolved before any
     * network call; either failure goes to the one-argument onError and returns at once. On
     * success the caller receives the file name the server reports under licenseImagefileName.
     */
    public void uploadLicense(String firstName, String lastName, File file, final Response<String> callback) {
        // A null file is caught before exists() is called, so neither case throws.
        if (file == null || !file.exists()) {
            callback.onError("File not found");
            return;
        }

        // A null MIME type means MimeHelper did not recognize the file as a supported picture
        // type.
        String mimeType = MimeHelper.getMediaPictureMimeType(file);
        if (mimeType == null) {
            callback.onError("Not valid file type");
            return;
        }

        TypedFile prescriptionFile = new TypedFile(mimeType, file);

        // The names go into the query map, not the multipart body, because uploadLicense declares
        // them with @QueryMap.
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_FIRST_NAME, firstName);
        map.put(KEY_LAST_NAME, lastName);

        api.uploadLicense(map, prescriptionFile, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                if (result instanceof JsonObject) {
                    JsonObject obj = (JsonObject) result;
                    // The reply key uses a lowercase f in fileName; any reply without that exact
                    // key falls through to the generic error.
                    if (obj.has("licenseImagefileName")) {
                        JsonElement element = obj.get("licenseImagefileName");
                        String imgFileName = element != null ? element.getAsString() : "";
                        callback.onSuccess(imgFileName);
                        return;
                    }
                }
                callback.onError("We are unable to connect to the Example Salon Supply servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }


    /**
     * Shared handler for login and createAccount. A message other than "Login successful" is
     * passed to listener.onSuccess with only the message set. Otherwise success depends only on a
     * dwCookies object being present; the token is saved when non-empty, and first-login details
     * are read only after cookies are accepted. Example: {"message":"Login
     * successful","token":"t","dwCookies":{"a":"b"},"firstLogin":false} saves t and the cookies,
     * then calls onSuccess with firstLogin false.
     */
    private Response<JsonElement> getLoginResponse(final Response<LoginDto> listener) {
        return new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                boolean canLogin = false;
                String errorMsg = "";
                LoginDto loginDto = new LoginDto();

                // The cast happens before the instanceof check further down, so a non-object reply
                // throws here instead of reaching the else branch that sets the generic error.
                JsonObject obj = (JsonObject) result;

                // A reply with no message key skips this check and goes straight to the token and
                // cookie handling.
                if (obj.has("message")) {
                    JsonElement element = obj.get("message");
                    String message = element != null ? element.getAsString() : "";
                    loginDto.setMessage(message);
                    // Case-insensitive match; any other message, including an empty one, returns
                    // the DTO through onSuccess rather than onError, leaving the caller to act on
                    // the message.
                    if (!message.equalsIgnoreCase("Login successful")) {
                        listener.onSuccess(loginDto);
                        return;
                    }
                }

                if (result instanceof JsonObject) {
                    JsonElement element = obj.get("token");
                    // A missing or empty token only sets errorMsg; it does not stop the login,
                    // because canLogin below is decided by the cookies alone.
                    if (element == null || element.getAsString().isEmpty()) {
                        errorMsg = "No token returned";
                    } else {
                        errorMsg = "";
                        saveSession(element.getAsString());
                    }

                    // handle cookies; login succeeds only when cookies were returned
                    JsonElement cookies = obj.getAsJsonObject("dwCookies");
                    // getAsJsonObject returns null when the key is absent, and a present object's
                    // string form is never empty, since even {} has two characters, so any
                    // dwCookies object sets canLogin.
                    canLogin = cookies != null && !cookies.toString().isEmpty();
                    if (!canLogin) {
                        errorMsg = "No token returned";
                    } else {
                        // Cookies are stored as their JSON text, not as individual cookie entries.
                        PreferencesService.getInstance().saveCookies(cookies.toString());
                    }

                    // set flag for first login
                    JsonElement firstLoginToken = obj.get("firstLogin");
                    // Skipped when cookies were rejected, and also when firstLogin is absent or
                    // not a primitive, which leaves the DTO's firstLogin at its default.
                    if (canLogin && firstLoginToken != null && firstLoginToken.isJsonPrimitive()) {
                        loginDto.firstLogin = firstLoginToken.getAsBoolean();

                        if (loginDto.firstLogin) {
                            // Only first logins read the data block; each of its sections is
                            // optional and is checked to be an object before use.
                            JsonElement el = obj.get("data");
                            if (el != null && el.isJsonObject()) {
                                // grab verified properties
                                JsonElement verifyData = el.getAsJsonObject().get("verifyData");
                                if (verifyData != null && verifyData.isJsonObject()) {
                                    JsonElement firstName = verifyData.getAsJsonObject().get("firstName");
                                    JsonElement lastName = verifyData.getAsJsonObject().get("lastName");
                                    JsonElement email = verifyData.getAsJsonObject().get("email");
                                    JsonElement cellPhone = verifyData.getAsJsonObject().get("phoneNumber");

                                    loginDto.stFirstName = firstName != null ? firstName.getAsString() : "";
                                    loginDto.stLastName = lastName != null ? lastName.getAsString() : "";
                                    loginDto.stEmail = email != null ? email.getAsString() : "";
                                    loginDto.stPhone = cellPhone != null ? cellPhone.getAsString() : "";
                                }
                                // grab opt in properties
                                JsonElement optInPreferences = el.getAsJsonObject().get("optInPreferences");
                                if (optInPreferences != null && optInPreferences.isJsonObject()) {
                                    JsonElement marketingEmailsOptin = optInPreferences.getAsJsonObject().get("marketingEmailsOptin");
                                    // A missing opt-in key defaults to false; the SMS and push
                                    // flags below are read from smsOptin and pushOptin under the
                                    // same rule.
                                    loginDto.marketingEmailsOptin = marketingEmailsOptin != null ? marketingEmailsOptin.getAsBoolean() : false;

                                    JsonElement marketingSmsOptin = optInPreferences.getAsJsonObject().get("smsOptin");
                                    loginDto.marketingSmsOptin = marketingSmsOptin != null ? marketingSmsOptin.getAsBoolean() : false;

                                    JsonElement marketingPushOptin = optInPreferences.getAsJsonObject().get("pushOptin");
                                    loginDto.marketingPushOptin = marketingPushOptin != null ? marketingPushOptin.getAsBoolean() : false;
                                }
                                // grab business address props if available
                                JsonElement businessAddress = el.getAsJsonObject().get("businessAddress");
                                if (businessAddress != null && businessAddress.isJsonObject()) {
                                    JsonElement businessName = businessAddress.getAsJsonObject().get("name");
                                    JsonElement businessAddress1 = businessAddress.getAsJsonObject().get("address1");
                                    JsonElement businessAddress2 = businessAddress.getAsJsonObject().get("address2");
                                    JsonElement businessCity = businessAddress.getAsJsonObject().get("city");
                                    JsonElement businessState = businessAddress.getAsJsonObject().get("state");
                                    JsonElement businessZip = businessAddress.getAsJsonObject().get("zip");
                                    JsonElement businessPhone = businessAddress.getAsJsonObject().get("salonPhone");

                                    loginDto.businessName = businessName != null ? businessName.getAsString() : "";
                                    loginDto.businessAddress1 = businessAddress1 != null ? businessAddress1.getAsString() : "";
                                    loginDto.businessAddress2 = businessAddress2 != null ? businessAddress2.getAsString() : "";
                                    loginDto.businessCity = businessCity != null ? businessCity.getAsString() : "";
                                    loginDto.businessState = businessState != null ? businessState.getAsString() : "";
                                    loginDto.businessZip = businessZip != null ? businessZip.getAsString() : "";
                                    loginDto.businessPhone = businessPhone != null ? businessPhone.getAsString() : "";
                                }
                            }
                        }
                    }

                } else {
                    errorMsg = "We are unable to connect to the Example Salon Supply servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.";
                }
                // errorMsg only matters here when canLogin is false, so in that case it is either
                // the token message or the generic connection error.
                if (canLogin) {
                    listener.onSuccess(loginDto);
                } else {
                    listener.onError(errorMsg);
                }
            }

            @Override
            public void onError(String msg) {
                listener.onError(msg);
            }
        };
    }

    /**
     * Stores the token through PreferencesService; hasSession and clearSession read and wipe the
     * same stored value.
     */
    private void saveSession(String session) {
        PreferencesService.getInstance().saveSession(session);
    }

    /**
     * True only for a non-null, non-empty stored session; it checks storage only and does not
     * verify the session with the server.
     */
    public boolean hasSession() {
        return PreferencesService.getInstance().retrieveSession() != null && !PreferencesService.getInstance().retrieveSession().isEmpty();
    }

    public void clearSession() {
        PreferencesService.getInstance().clearSession();
    }

    /**
     * Local-only logout: clears the stored session and calls onSuccess at once on the calling
     * thread, with no request to the server and no clearing of the saved cookies.
     */
    public void logout(SimpleResponse listener) {
        clearSession();
        listener.onSuccess();
    }

}
