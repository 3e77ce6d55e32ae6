package com.jaldalix.stylist.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * A singleton class providing methods to read/write data from shared preferences of Loxa Beauty.
 */
public class PreferencesService {

    /**
     * A shared preference identifier for last saved API call time.
     */
    public static final String API_CALL_REQUEST_TIME = "apiCallRequestTime";

    /**
     * A shared preference identifier for time interval
     */
    public static final String TIME_INTERVAL = "timeInterval";

    public static final String PREFERENCES = "stylist";

    public static final String APP_RATING_FLAG = "appRatingFlag";

    public static final String GOOGLE_CLOUD_MESSAGING_REGISTRATION_ID = "googleCloudMessagingRegistrationId";

    /** A shared preference identifier for the last logged in stylist identifier */
    public static final String LAST_LOGGED_IN_STYLIST_ID = "lastLoggedInStylistId";

    /** A shared preference identifier for the last Profile Updated */
    public static final String PROFILE_UPDATED_PHOTO = "updatedProfilePhoto";

    /**
     * A key for the selected country
     */
    public static final String SELECTED_COUNTRY_KEY = "SELECTED_COUNTRY_KEY";

    /**
     * An instance of the class.
     */
    public static PreferencesService instance;

    /**
     * Opens the private "stylist" preferences file through the application instance. LoxaBeautyApp
     * must already exist before the first getInstance call.
     */
    public SharedPreferences sharedPreferences = LoxaBeautyApp.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

    /**
     * Provides an instance of the class.
     *
     * @return An instance of the class.
     */
    public static synchronized PreferencesService getInstance() {
        if (instance == null) {
            instance = new PreferencesService();
        }

        return instance;
    }

    public String getApiCallRequestTime() {
        return sharedPreferences.getString(API_CALL_REQUEST_TIME, null);
    }

    public void setApiCallRequestTime(String time) {
        // Every setter in this class uses apply(). The in-memory value changes at once, and the
        // disk write happens asynchronously.
        sharedPreferences.edit().putString(API_CALL_REQUEST_TIME, time).apply();
    }

    /**
     * Saves a flag for the first time app rating request.
     *
     * @param isRated Whether the user provided an app rating.
     */
    public void saveAppRatingFlag(boolean isRated) {
        sharedPreferences.edit().putBoolean(APP_RATING_FLAG, isRated).apply();
    }

    /**
     * Gets the flag for the first time app rating request.
     * @return A boolean indicating whether the user provided an app rating.
     */
    public boolean getAppRatingFlag() {
        return sharedPreferences.getBoolean(APP_RATING_FLAG, false);
    }

    /**
     * Returns cache associated with the logged in stylist.
     *
     * @return Cache associated with the logged in stylist and a null if there are not cached data.
     */
    public CacheService getCache() {
        // A simple check if a stylist is still logged in.
        String userIdentifier = com.jaldalix.sdk.service.PreferencesService.getInstance().retrieveSession();

        // Gets latest logged in stylist identifier
        String stylistId = getLastLoggedInStylistId();

        // Both an SDK session and a stored stylist id are required. If either is missing, the
        // method returns null, the same as when nothing is cached.
        if (TextUtils.isEmpty(userIdentifier) || TextUtils.isEmpty(stylistId)) {
            return null;
        }

        // Deserializes stylist object
        String serializedCache = sharedPreferences.getString(stylistId, null);

        CacheService cache = null;


        if (serializedCache != null) {
            Gson gson = new Gson();
            try {
                // Malformed JSON is only logged. The method then returns null, just as when no
                // entry exists.
                cache = gson.fromJson(serializedCache, CacheService.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return cache;
    }

    /**
     * Gets the last logged in stylist identifier.
     *
     * @return Last logged in stylist identifier.
     */
    public String getLastLoggedInStylistId() {
        return sharedPreferences.getString(LAST_LOGGED_IN_STYLIST_ID, null);
    }

    /**
     * Returns the raw value stored by saveEncryptedPreferenceKeyValue under the same key, or null
     * if there is none.
     */
    public String getDecryptTxt(String key)
    {
        return sharedPreferences.getString(key, null);
    }
    /**
     * Gets profile photo URL
     *
     * @return profile photo URL for current user
     */
    public String getUpdatedProfilePhoto() {
        return sharedPreferences.getString(PROFILE_UPDATED_PHOTO, null);
    }

    /**
     * Saves encrypted information passed as the second parameter, simple key/value to the preference service.
     *
     * @param key id key value for encrypted value
     * @param encrypted string to save
     *
     */
    public void saveEncryptedPreferenceKeyValue(String key, String encrypted) {
        sharedPreferences.edit().putString(key, encrypted).apply();
    }

    public boolean isLoginEncryptionEnabled(String key)
    {
       // True whenever the key exists, whatever value is stored under it.
       return sharedPreferences.contains(key);
    }
    /**
     * Caches current cache (Cache instance).
     */
    public void saveCache() {
        // A simple check if a stylist is still logged in.
        String userIdentifier = com.jaldalix.sdk.service.PreferencesService.getInstance().retrieveSession();

        // Gets latest logged in stylist identifier
        String stylistId = getLastLoggedInStylistId();

        // Without a session or a stylist id, nothing is written and no error is raised.
        if (TextUtils.isEmpty(userIdentifier) || TextUtils.isEmpty(stylistId)) {
            return;
        }

        // Serializes the stylist
        CacheService cache = CacheService.getInstance();
        Gson gson = new Gson();

        // Serializes the whole CacheService singleton. getCache reads it back under the same
        // stylist id key.
        String serializedCache = gson.toJson(cache);

        sharedPreferences.edit().putString(stylistId, serializedCache).apply();
    }

    /**
     * Sets logged in stylist.
     *
     * @param stylistId Logged in stylist identifier.
     */
    public void saveLastLoggedInStylistId(String stylistId) {
        sharedPreferences.edit().putString(LAST_LOGGED_IN_STYLIST_ID, stylistId).apply();
    }

    /**
     * Sets profile photo URL
     */
    public void saveUpdatedProfilePhoto(String profilePhotoURL) {
        sharedPreferences.edit().putString(PROFILE_UPDATED_PHOTO, profilePhotoURL).apply();
    }

    /**
     * Returns the time interval. Returns null if not set.
     *
     * @return The time interval.
     */
    public String getTimeInterval() {
        return sharedPreferences.getString(TIME_INTERVAL, null);
    }

    /**
     * Sets the time interval.
     *
     * @param timeInterval Time interval
     */
    public void setTimeInterval(String timeInterval) {
        sharedPreferences.edit().putString(TIME_INTERVAL, timeInterval).apply();
    }


    /**
     * Searches for any stored google cloud messaging id/token.
     * @return The stored google cloud messaging id/token, or null if none is stored.
     */
    public String getGoogleCloudMessagingRegistrationId() {
        return sharedPreferences.getString(GOOGLE_CLOUD_MESSAGING_REGISTRATION_ID, null);
    }

    /**
     * Stores provided google cloud messaging id/token.
     * @param registrationId The google cloud messaging id/token to be stored.
     */
    public void saveGoogleCloudMessagingRegistrationId(String registrationId) {
        sharedPreferences.edit().putString(GOOGLE_CLOUD_MESSAGING_REGISTRATION_ID, registrationId).apply();
    }

    /**
     * Gets Selected Country
     *
     * @return selected country
     */
    public String getSelectedCountry() {
        // When no country has been saved yet, "USA" is returned.
        return sharedPreferences.getString(SELECTED_COUNTRY_KEY, "USA");
    }

    public void setSelectedCountry(String country) {
        // Only an exact "USA" clears the Canada flavor. Any other value sets it, and a null
        // country throws. The flag is set here only, before the value is saved, and
        // getSelectedCountry never updates it.
        if (country.equals("USA")) {
            LoxaBeautySdk.setIsCanadaFlavor(false);
        } else {
            LoxaBeautySdk.setIsCanadaFlavor(true);
        }
        sharedPreferences.edit().putString(SELECTED_COUNTRY_KEY, country).apply();
    }
}
