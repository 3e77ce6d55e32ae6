/*
 * Stores and reads the SDK's settings in one private SharedPreferences file named by PREFERENCES,
 * reached through a lazily created shared instance. Each value sits under a fixed key: the session
 * string, an encrypted cookie, two promotion banner URL and image pairs, the service base URL, and
 * the Pravana dashboard and setting URLs with their enabled flags. Writes use apply(), so they are
 * queued to disk in the background while reads see the new values at once. Missing values come
 * back as an empty string, null or false, depending on the getter.
 */
package com.jaldalix.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.utils.EncryptionUtils;

public class PreferencesService {

    public static final String TAG = PreferencesService.class.getCanonicalName();
    public static final String PREFERENCES = "stylist_sdk";
    public static final String SESSION = "session";

    public static final String PROMOTION_BANNER_URL = "promotionBannerURL";
    public static final String PROMOTION_BANNER_IMAGE_URL = "promotionBannerImageURL";

    public static final String SECOND_PROMOTION_BANNER_URL = "promotionBannerURL1";
    public static final String SECOND_PROMOTION_BANNER_IMAGE_URL = "promotionBannerImageURL1";

    public static final String SERVICE_BASE_URL = "serviceBaseUrl";

    public static final String PRAVANA_DASHBOARD_URL = "pravanaDashboardUrl";
    public static final String PRAVANA_DASHBOARD_ENABLED = "pravanaDashboardEnabled";

    public static final String PRAVANA_SETTING_URL = "pravanaSettingdUrl";
    public static final String PRAVANA_SETTING_ENABLED = "pravanaSettingEnabled";


    /**
     * Created on the first getInstance call; the field is public and not final, so other code can
     * replace or reset it.
     */
    public static PreferencesService instance;
    public SharedPreferences sharedPreferences;

    /**
     * Reads the application context from LoxaBeautySdk at construction, so that context must be
     * set before the first getInstance call.
     */
    public PreferencesService()
    {
        sharedPreferences = LoxaBeautySdk.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances.
     */
    public static synchronized PreferencesService getInstance()
    {
        if(instance==null)
        {
            instance = new PreferencesService();
        }

        return instance;
    }

    public Void saveSession(String session){
        final SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(SESSION, session);
        editor.apply();
        return null;
    }

    public String retrieveSession()
    {
        // Returns an empty string, not null, when no session has been saved.
        String session = this.sharedPreferences.getString(SESSION, "");
        return session;
    }

    public Void clearSession(){
        final SharedPreferences.Editor editor = this.sharedPreferences.edit();
        // clear() removes every key in the file, so the cookie, banners, base URL and Pravana
        // values are lost along with the session.
        editor.clear();
        editor.apply();
        return null;
    }

    /**
     * Key under which saveCookies stores its value; callers pass this same key to retrieveCookies.
     */
    public final String DW_Cookie = "dwsCookie";

    public Void saveCookies(String cookies){
        final SharedPreferences.Editor editor = this.sharedPreferences.edit();
        // Stores the output of EncryptionUtils.encrypt rather than the cookie string as given.
        editor.putString(this.DW_Cookie, EncryptionUtils.encrypt(LoxaBeautySdk.getApplicationContext(), cookies));
        editor.apply();
        return null;
    }

    public String retrieveCookies(String cookie)
    {
        // The parameter is the key to read, so passing DW_Cookie returns what saveCookies wrote.
        String encryptedCookies = this.sharedPreferences.getString(cookie, "");

        // A missing key and a stored empty string both give null here, and decrypt is not called.
        if(encryptedCookies.equalsIgnoreCase("")) {
            return null;
        }
        else {
            return EncryptionUtils.decrypt(LoxaBeautySdk.getApplicationContext(), encryptedCookies);
        }
    }

    public void savePromotionBanner(String promotionURL, String imageURL){
        // Both keys go through one editor, so the URL and image are applied together.
        this.sharedPreferences.edit()
                .putString(PROMOTION_BANNER_URL, promotionURL)
                .putString(PROMOTION_BANNER_IMAGE_URL, imageURL)
                .apply();
    }

    public void saveSecondPromotionBanner(String promotionURL, String imageURL){
        this.sharedPreferences.edit()
                .putString(SECOND_PROMOTION_BANNER_URL, promotionURL)
                .putString(SECOND_PROMOTION_BANNER_IMAGE_URL, imageURL)
                .apply();
    }

    /**
     * Expects one of the four banner key constants; returns null when nothing was saved under that
     * key.
     */
    public String getPromotionBannerDetail(String promotionBannerKey){

        return this.sharedPreferences.getString(promotionBannerKey, null);
    }

    public void saveServiceBaseUrl(String url){
        this.sharedPreferences.edit()
                .putString(SERVICE_BASE_URL, url)
                .apply();
    }

    public String getServiceBaseUrl(){
        return this.sharedPreferences.getString(SERVICE_BASE_URL, null);
    }

    /**
     * All four values are written in one edit; the setting URL key keeps the spelling
     * pravanaSettingdUrl, and changing it would stop values already stored from being found.
     */
    public void savePravanaUrl(String url, boolean enabled, String settingUrl, boolean settingEnabled){
        this.sharedPreferences.edit()
                .putString(PRAVANA_DASHBOARD_URL, url)
                .putBoolean(PRAVANA_DASHBOARD_ENABLED, enabled)
                .putString(PRAVANA_SETTING_URL, settingUrl)
                .putBoolean(PRAVANA_SETTING_ENABLED, settingEnabled)
                .apply();
    }

    public String getPravanaDashboardUrl(){
        return this.sharedPreferences.getString(PRAVANA_DASHBOARD_URL, null);
    }

    public String getPravanaSettingdUrl(){
        return this.sharedPreferences.getString(PRAVANA_SETTING_URL, null);
    }

    public boolean isPravanaDashboardEnabled(){
        // Both flags read false until savePravanaUrl has run.
        return this.sharedPreferences.getBoolean(PRAVANA_DASHBOARD_ENABLED, false);
    }

    public boolean isPravanaSettingEnabled(){
        return this.sharedPreferences.getBoolean(PRAVANA_SETTING_ENABLED, false);
    }

}
