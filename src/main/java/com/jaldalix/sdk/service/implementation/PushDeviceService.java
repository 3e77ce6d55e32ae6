/*
 * Registers the device for push messages by POSTing a JSON body to /pushdevices/v1/register.
 * registerDevice builds the body with toJson from the caller's token, device info and app version,
 * plus platform, country and OS values filled in locally. It then reports only success or failure
 * through a SimpleResponse and ignores the response body.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import android.os.Build;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public class PushDeviceService {

    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_DEVICE_INFO = "deviceInfo";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_APP_VERSION = "appVersion";

    public static PushDeviceService instance;
    public ServerApi api = init();

    public interface ServerApi {

        @POST("/pushdevices/v1/register")
        @Headers({"Accept:application/json"})
        void register(
                @Body JsonObject params,
                Callback<retrofit.client.Response> callback
        );

    }

    /**
     * Get instance (Singleton).
     */
    public static synchronized PushDeviceService getInstance() {
        // Same lazy singleton as the other services: the instance is created once under the class
        // lock, but api is rebuilt on every call.
        if (instance == null) {
            instance = new PushDeviceService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    //=============================================================================================
    // Private Methods
    //=============================================================================================

    private JsonObject toJson(String deviceToken, String deviceInfo, String appVersion) {
        // The caller supplies the token, device info and app version. platform is always "android"
        // and osVersion comes from Build.VERSION.RELEASE.
        JsonObject json = new JsonObject();
        json.addProperty(KEY_DEVICE_TOKEN, deviceToken);
        json.addProperty(KEY_PLATFORM, "android");
        json.addProperty(KEY_DEVICE_INFO, deviceInfo);
        // countryCode is "CA" only in the Canada flavor; otherwise addProperty stores JSON null.
        // Whether that key appears in the sent body depends on the Gson setup used for
        // serialization.
        json.addProperty(KEY_COUNTRY_CODE, (LoxaBeautySdk.isCanadaFlavor() ? "CA" : null));
        json.addProperty(KEY_OS_VERSION, Build.VERSION.RELEASE);
        json.addProperty(KEY_APP_VERSION, appVersion);
        return json;
    }

    //=============================================================================================
    // Public Methods
    //=============================================================================================

    /**
     * Register.
     */
    public void registerDevice(String registerId, String deviceInfo, String appVersion, final SimpleResponse callback) {
        // registerId is sent as the deviceToken field.
        JsonObject json = toJson(registerId, deviceInfo, appVersion);
        api.register(json, new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement response) {
                // The registration reply body is ignored.
                callback.onSuccess();
            }
        });
    }

}
