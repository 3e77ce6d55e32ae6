/*
 * Loads, saves and uploads pictures for the beauty professional profile served at /beautypros/v1,
 * through the REST interface declared in ServerApi. load fetches JSON and maps it by hand into a
 * Stylist, using toObject and its helpers for gallery, salon, business hours and professions.
 * update and updateWithCredentials go the other way: they serialize a Stylist with Gson and add a
 * country code before a PUT. The two picture methods check the file and its picture MIME type
 * locally before posting a multipart upload. Every public operation reports through a callback
 * object rather than a return value, and the shared instance's api is rebuilt each time
 * getInstance is called.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.BusinessHour;
import com.jaldalix.sdk.object.Professions;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.object.StylistMedia;
import com.jaldalix.sdk.utils.Helper;
import com.jaldalix.sdk.utils.MimeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public class StylistService {

    /**
     * Shared instance, created lazily by getInstance; it is public, so callers can also read or
     * replace it directly.
     */
    public static StylistService instance;

    /**
     * Names of members in the profile JSON; toObject, its helpers and updateWithCredentials look
     * members up through these constants.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_PROFESSION_LIST = "professionList";
    public static final String KEY_JOB = "job";
    public static final String KEY_SALON_NAME = "salonName";
    public static final String KEY_SPECIALITIES = "specialities";
    public static final String KEY_REVIEW_RANGE = "reviewRange";
    public static final String KEY_RATING_COUNT = "ratingCount";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_DOB = "dob";
    public static final String KEY_AGE = "age";
    public static final String KEY_FACEBOOK = "facebook";
    public static final String KEY_TWITTER = "twitter";
    public static final String KEY_PINTEREST = "pinterest";
    public static final String KEY_GOOGLE_PLUS = "googlePlus";
    public static final String KEY_YOUTUBE = "youTube";
    public static final String KEY_INSTAGRAM = "instagram";
    public static final String KEY_BUSINESS_WEBSITE = "businessWebsite";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_PAYPAL_EMAIL = "payPalEmail";
    public static final String KEY_PRICE_RANGE = "priceRange";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_PROFILE_IS_VISIBLE = "profileIsVisible";
    public static final String KEY_COVER_PICTURE_URL = "coverPictureUrl";
    public static final String KEY_SHOP_WITH_URL = "shopWithUrl";
    public static final String KEY_ABOUT = "about";
    public static final String KEY_LICENSE = "license";
    public static final String KEY_HAIRSCRIPTION_TEMPLATE = "hairscriptionTemplate";
    public static final String KEY_BEAUTYSCRIPT_TEMPLATE = "beautyscriptTemplate";
    public static final String KEY_IS_SHARED = "isShared";
    public static final String KEY_AVAILABLE_COMMISSION = "availableCommission";
    public static final String KEY_PROFILE_COMPLETION = "profileCompletion";
    public static final String KEY_UNREAD_MESSAGES_COUNT = "unreadMessagesCount";
    public static final String KEY_UNREAD_NOTIFICATIONS_COUNT = "unreadNotificationsCount";
    public static final String KEY_SUBSCRIBED = "isSubscribed";
    public static final String KEY_SMS = "isSms";

    //Push Notification setting
    public static final String KEY_IS_PUSH_MESSAGES = "isPushMessages";
    public static final String KEY_IS_PUSH_APPTS = "isPushAppts";
    public static final String KEY_BUSINESS_HOURS = "businessHours";
    public static final String KEY_TIME_ZONE = "timeZone";

    public static final String KEY_PROFILE_URL = "profileUrl";
    public static final String KEY_PROFILE_PICTURE_URL = "profilePictureUrl";

    // Business Hour
    public static final String KEY_DAY_OF_THE_WEEK = "day";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";

    public static final String KEY_APPT_REMINDER = "appointmentReminder";

    public static final String KEY_COSMOPROF_CARD_NUMBER = "cpCardNumber";

    /**
     * Members of the gallery object, read by toGalleryObject.
     */
    public static final String KEY_PROFILE_MEDIA_ID = "beauty_pro_media_id";
    public static final String KEY_PROFILE_MEDIA_URL = "media_relative_url";
    public static final String KEY_PROFILE_MEDIA_FILE_TYPE = "filetype";

    /**
     * Members added to the outgoing PUT body, by addCountryCode and updateWithCredentials
     * respectively.
     */
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    
    // JSON key
    // Job Status
    public static final String KEY_BARBER = "barber";
    public static final String KEY_NAIL_TECH = "nailTech";
    public static final String KEY_ESTHETICIAN = "esthetician";
    public static final String KEY_COSMETOLOGIST = "cosmetologist";
    public static final String KEY_MASSAGE_THERAPIST = "massageTherapist";

    public static final String KEY_GALLERY = "gallery";
    /**
     * setProfilePicture treats the presence of this member in the upload response as proof that
     * the upload succeeded.
     */
    public static final String KEY_MEDIA_ID = "mediaId";

    /**
     * Member holding an array of salons, of which toSalonObject uses only the first.
     */
    public static final String KEY_SALON_LIST = "salonList";

    public static final String KEY_COSMOPROF_GUID = "cpguid";
    public static final String KEY_COSMOPROF_ACCOUNT_NUMBER = "cpAccountNumber";

    /**
     * REST client used by every request; getInstance overwrites it with a fresh one on each call.
     */
    public ServerApi api;

    public StylistService() {
        this.api = init();
    }

    public ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The client is rebuilt
     * even when the instance already exists, so any caller still holding that instance also starts
     * using the new client.
     */
    public static synchronized StylistService getInstance() {
        if (instance == null)
            instance = new StylistService();

        instance.api = instance.init();
        return instance;
    }

    /**
     * Fetches the profile and hands a Stylist to the callback; a null body becomes an error
     * carrying the generic connection message.
     */
    public void load(final Response<Stylist> callback) {
        api.get(new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement je) {
                // toObject runs before the null check and itself returns null for anything that is
                // not a JSON object, so a body such as an array still reaches onSuccess, as a null
                // Stylist.
                Stylist stylist = toObject(je);

                if (je == null)
                    callback.onError("We are unable to connect to the Acme servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                else
                    callback.onSuccess(stylist);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Serializes every field Gson handles on obj, adds the country code and PUTs the result. obj
     * must not be null, since toJson casts the resulting tree to JsonObject.
     */
    public void update(Stylist obj, final SimpleResponse callback) {
        JsonObject jsonObject = toJson(obj);

        jsonObject = addCountryCode(jsonObject);

        api.update(jsonObject, new SimpleResponse() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Same PUT as update, with username and password added as top-level members. They are added
     * after serialization, so they replace any members of the same name from the Stylist;
     * countryCode is added last.
     */
    public void updateWithCredentials(Stylist obj, String username, String password, final SimpleResponse callback){
        JsonObject jsonObject = toJson(obj);
        jsonObject.addProperty(KEY_USERNAME, username);
        jsonObject.addProperty(KEY_PASSWORD, password);
        jsonObject = addCountryCode(jsonObject);
        api.update(jsonObject, new SimpleResponse() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });

    }

    /**
     * Uploads a new profile picture. A missing file, or one for which MimeHelper gives no picture
     * MIME type, is rejected through the callback before any request is made, and the method
     * returns at once.
     */
    public void setProfilePicture(File file, final SimpleResponse callback) {
        if (file == null || !file.exists()) {
            callback.onError("File not found");
            return;
        }

        String mimeType = MimeHelper.getMediaPictureMimeType(file);

        if (mimeType == null) {
            callback.onError("Not valid file type");
            return;
        }

        TypedFile typedFile = new TypedFile(mimeType, file);

        api.setProfilePicture(typedFile, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement je) {
                // Success requires the response to be a JSON object containing mediaId; any other
                // body, null included, is reported as the generic connection error.
                if (je instanceof JsonObject && ((JsonObject) je).has(KEY_MEDIA_ID))
                    callback.onSuccess();
                else
                    callback.onError("We are unable to connect to the Acme servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Replaces the picture stored under mediaId and applies the same local checks as
     * setProfilePicture. Unlike that method, it passes any successful response on without
     * inspecting the body.
     */
    public void updateProfilePicture(Integer mediaId, File file, final SimpleResponse callback) {
        if (file == null || !file.exists()) {
            callback.onError("File not found");
            return;
        }

        String mimeType = MimeHelper.getMediaPictureMimeType(file);

        if (mimeType == null) {
            callback.onError("Not valid file type");
            return;
        }

        TypedFile typedFile = new TypedFile(mimeType, file);

        api.updateProfilePicture(mediaId, typedFile, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement je) {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Retrofit interface built by init; every endpoint asks for a JSON response, and both
     * multipart uploads send the picture as the part named file. The id of updateProfilePicture
     * goes into the URL path, so mediaId 42 posts to /beautypros/v1/media/42.
     */
    public interface ServerApi {
        @Headers({"Accept:application/json"})
        @Multipart
        @POST("/beautypros/v1/media")
        void setProfilePicture(@Part("file") TypedFile file, Callback<retrofit.client.Response> callback);

        @Headers({"Accept:application/json"})
        @GET("/beautypros/v1")
        void get(Callback<retrofit.client.Response> callback);

        @Headers({"Accept:application/json"})
        @PUT("/beautypros/v1")
        void update(@Body JsonObject jsonObject, Callback<retrofit.client.Response> callback);
        
        @Headers({"Accept:application/json"})
        @Multipart
        @POST("/beautypros/v1/media/{id}")
        void updateProfilePicture(@Path("id") Integer id, @Part("file") TypedFile pictureFile, Callback<retrofit.client.Response> callback);
    }

    /**
     * Sets countryCode to CA in the Canada flavor; otherwise Gson's addProperty stores a JSON null
     * for the member. It mutates the given object and returns that same object.
     */
    private JsonObject addCountryCode(JsonObject jsonObject){
        String countryCode = LoxaBeautySdk.isCanadaFlavor()?"CA":null;
        jsonObject.addProperty(KEY_COUNTRY_CODE, countryCode);
        return jsonObject;
    }

    /**
     * Gson builds the tree from the object's fields, not from the KEY_ constants, so outgoing
     * member names come from how Gson maps Stylist rather than from the names used when reading.
     */
    private JsonObject toJson(Stylist stylist) {
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(stylist);
        return jsonObject;
    }

    /**
     * Builds Professions from the professionList object, or returns null when that member is
     * absent or JSON null. A present value must be a JSON object, because getAsJsonObject casts
     * it.
     */
    private Professions toProfessions(JsonObject jsonObject){
        if (jsonObject.has(KEY_PROFESSION_LIST) && !jsonObject.get(KEY_PROFESSION_LIST).isJsonNull()) {
            JsonObject professionJson = jsonObject.getAsJsonObject(KEY_PROFESSION_LIST);
            Professions professions = new Professions();
            professions.setBarber(Helper.getBoolean(professionJson, KEY_BARBER));
            professions.setNailTech(Helper.getBoolean(professionJson, KEY_NAIL_TECH));
            professions.setEsthetician(Helper.getBoolean(professionJson, KEY_ESTHETICIAN));
            professions.setCosmetologist(Helper.getBoolean(professionJson, KEY_COSMETOLOGIST));
            professions.setMassageTherapist(Helper.getBoolean(professionJson, KEY_MASSAGE_THERAPIST));
            return professions;
        }else{
            return null;
        }
    }

    /**
     * Maps a profile JSON object into a Stylist member by member, returning null for null or any
     * non-object element. Scalars go through the Helper getters, while gallery, salon, business
     * hours and professions use the nested converters below.
     */
    private Stylist toObject(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject))
            return null;

        JsonObject jsonObject = (JsonObject) jsonElement;
        Stylist stylist = new Stylist();

        stylist.setId(Helper.getInteger(jsonObject, KEY_ID));
        stylist.setFirstName(Helper.getString(jsonObject, KEY_FIRST_NAME));
        stylist.setLastName(Helper.getString(jsonObject, KEY_LAST_NAME));
        stylist.setGender(Helper.getString(jsonObject, KEY_GENDER));
        // The job string sets the profession text; the separate professionList flags are parsed by
        // toProfessions further down.
        stylist.setProfession(Helper.getString(jsonObject, KEY_JOB));
        stylist.setSalonName(Helper.getString(jsonObject, KEY_SALON_NAME));
        stylist.setReviewRange(Helper.getInteger(jsonObject, KEY_REVIEW_RANGE));
        stylist.setRatingCount(Helper.getInteger(jsonObject, KEY_RATING_COUNT));
        stylist.setEmail(Helper.getString(jsonObject, KEY_EMAIL));
        stylist.setDob(Helper.getString(jsonObject, KEY_DOB));
        stylist.setAge(Helper.getString(jsonObject, KEY_AGE));
        stylist.setFacebook(Helper.getString(jsonObject, KEY_FACEBOOK));
        stylist.setTwitter(Helper.getString(jsonObject, KEY_TWITTER));
        stylist.setPinterest(Helper.getString(jsonObject, KEY_PINTEREST));
        stylist.setGooglePlus(Helper.getString(jsonObject, KEY_GOOGLE_PLUS));
        stylist.setYouTube(Helper.getString(jsonObject, KEY_YOUTUBE));
        stylist.setInstagram(Helper.getString(jsonObject, KEY_INSTAGRAM));
        stylist.setBusinessWebsite(Helper.getString(jsonObject, KEY_BUSINESS_WEBSITE));
        stylist.setPhoneNumber(Helper.getString(jsonObject, KEY_PHONE_NUMBER));
        stylist.setPayPalEmail(Helper.getString(jsonObject, KEY_PAYPAL_EMAIL));
        stylist.setPriceRange(Helper.getString(jsonObject, KEY_PRICE_RANGE));
        stylist.setGroupId(Helper.getInteger(jsonObject, KEY_GROUP_ID));
        stylist.setProfileIsVisible(Helper.getBoolean(jsonObject, KEY_PROFILE_IS_VISIBLE));
        stylist.setCoverPictureUrl(Helper.getString(jsonObject, KEY_COVER_PICTURE_URL));
        stylist.setProfileUrl(Helper.getString(jsonObject, KEY_PROFILE_URL));
        stylist.setShopWithUrl(Helper.getString(jsonObject, KEY_SHOP_WITH_URL));
        stylist.setAbout(Helper.getString(jsonObject, KEY_ABOUT));
        stylist.setLicense(Helper.getString(jsonObject, KEY_LICENSE));
        stylist.setHairscriptionTemplate(Helper.getString(jsonObject, KEY_HAIRSCRIPTION_TEMPLATE));
        stylist.setSpecialities(Helper.getString(jsonObject, KEY_SPECIALITIES));
        stylist.setIsShared(Helper.getInteger(jsonObject, KEY_IS_SHARED));
        stylist.setUnreadNotificationsCount(Helper.getInteger(jsonObject, KEY_UNREAD_NOTIFICATIONS_COUNT));
        stylist.setUnreadMessagesCount(Helper.getInteger(jsonObject, KEY_UNREAD_MESSAGES_COUNT));
        stylist.setAvailableCommission(Helper.getDouble(jsonObject, KEY_AVAILABLE_COMMISSION));
        stylist.setProfileCompletion(Helper.getInteger(jsonObject, KEY_PROFILE_COMPLETION));
        stylist.setProfilePictureUrl(Helper.getString(jsonObject, KEY_PROFILE_PICTURE_URL));
        stylist.setCpCardNumber(Helper.getString(jsonObject, KEY_COSMOPROF_CARD_NUMBER));
        // Gallery and salon may come back null when their members are missing, whereas business
        // hours become an empty list instead.
        stylist.setGallery(toGalleryObject(jsonObject));
        stylist.setSalon(toSalonObject(jsonObject));

        stylist.setSubscribed(Helper.getBoolean(jsonObject, KEY_SUBSCRIBED));
        stylist.setSms(Helper.getBoolean(jsonObject, KEY_SMS));
        stylist.setBeautyscriptTemplate(Helper.getString(jsonObject, KEY_BEAUTYSCRIPT_TEMPLATE));

        stylist.setPushMessages(Helper.getBoolean(jsonObject, KEY_IS_PUSH_MESSAGES));
        stylist.setPushAppts(Helper.getBoolean(jsonObject, KEY_IS_PUSH_APPTS));

        stylist.setBusinessHours(toBusinessHoursList(jsonObject));
        stylist.setTimeZone(Helper.getString(jsonObject, KEY_TIME_ZONE));

        stylist.setApptReminder(Helper.getBoolean(jsonObject, KEY_APPT_REMINDER));
        stylist.setProfessionList(toProfessions(jsonObject));

        // account info
        stylist.setCpAccountNumber(Helper.getString(jsonObject, KEY_COSMOPROF_ACCOUNT_NUMBER));
        stylist.setCpGuid(Helper.getString(jsonObject, KEY_COSMOPROF_GUID));

        return stylist;
    }

    /**
     * Returns a new list in array order. When businessHours is missing, not an array or empty, it
     * returns an empty list rather than null.
     */
    private List<BusinessHour> toBusinessHoursList(JsonObject jo) {

        JsonArray array = null;

        if (jo.has(KEY_BUSINESS_HOURS) && jo.get(KEY_BUSINESS_HOURS).isJsonArray())
            array = jo.get(KEY_BUSINESS_HOURS).getAsJsonArray();

        if (array == null || array.size() == 0)
            return new ArrayList<BusinessHour>();

        int len = array.size();

        List<BusinessHour> objList = new ArrayList<BusinessHour>();

        for (int i = 0; i < len; i++) {
            // Each entry must be an object with day, start_time and end_time; a missing member
            // makes get return null and the getAsString call throw. For example,
            // {"day":"Mon","start_time":"09:00","end_time":"17:00"} becomes BusinessHour("Mon",
            // "09:00", "17:00").
            JsonObject e = (JsonObject) array.get(i);

            String day = e.get(KEY_DAY_OF_THE_WEEK).getAsString();
            String startTime = e.get(KEY_START_TIME).getAsString();
            String endTime = e.get(KEY_END_TIME).getAsString();

            objList.add(new BusinessHour(day, startTime, endTime));
        }

        return objList;
    }

    /**
     * Only the first element of salonList becomes the Stylist's salon, converted by SalonService;
     * a missing, non-array or empty list gives null.
     */
    private Salon toSalonObject(JsonObject jo) {
        if (jo.has(KEY_SALON_LIST) && jo.get(KEY_SALON_LIST).isJsonArray()) {

            JsonArray salonList = jo.getAsJsonArray(KEY_SALON_LIST);

            if (!salonList.isJsonNull() && salonList.size() > 0) {
                return SalonService.getInstance().fromJson(salonList.get(0));
            }
        }

        return null;
    }

    /**
     * Reads the single gallery object into a StylistMedia, or returns null when the member is
     * absent or JSON null; a present value must be an object.
     */
    private StylistMedia toGalleryObject(JsonObject jo) {
        if(jo.has(KEY_GALLERY) && !jo.get(KEY_GALLERY).isJsonNull()) {
            JsonObject galleryJson = jo.getAsJsonObject(KEY_GALLERY);
            StylistMedia media = new StylistMedia();
            media.setId(Helper.getInteger(galleryJson, KEY_PROFILE_MEDIA_ID));
            media.setMediaRelativeUrl(Helper.getString(galleryJson, KEY_PROFILE_MEDIA_URL));
            media.setFileType(Helper.getString(galleryJson, KEY_PROFILE_MEDIA_FILE_TYPE));
            return media;
        }else{
            return null;
        }
    }
}
