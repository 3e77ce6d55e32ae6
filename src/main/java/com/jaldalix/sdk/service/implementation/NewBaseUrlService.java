/*
 * Fetches a URL from /serviceBaseUrl and passes its "serviceUrl" string to the caller. The proxy
 * comes from RestAdapterModule.getNewServiceBaseUrlBuilder rather than the TextHelper builder, and
 * getInstance rebuilds it on every call.
 */
package com.jaldalix.sdk.service.implementation;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.module.RestAdapterModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public class NewBaseUrlService {

    public static final String KEY_SERVICE_URL = "serviceUrl";

    public static NewBaseUrlService instance;
    public ServerApi api = init();

    public static synchronized NewBaseUrlService getInstance() {
        if (instance == null) {
            instance = new NewBaseUrlService();

        }
        instance.api = instance.init();
        return instance;
    }

    /**
     * Public here, so a proxy can be built without going through getInstance.
     */
    public ServerApi init() {
        RestAdapterModule<ServerApi> serviceApi = new RestAdapterModule<>();
        return (ServerApi) serviceApi.getNewServiceBaseUrlBuilder(ServerApi.class);

    }

    public void getServiceBaseUrl(final SimpleResponse callback) {
        api.getServiceBaseUrl(new Response<JsonElement>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                // The reply must be an object with a string "serviceUrl". Any other shape throws
                // inside this callback instead of reaching callback.onError.
                JsonObject jsonObj = (JsonObject) jsonElement;
                String serviceUrl = jsonObj.get(KEY_SERVICE_URL).getAsString();
                callback.onSuccess(serviceUrl);
            }
        });
    }

    public interface ServerApi {

        @GET("/serviceBaseUrl")
        @Headers("Accept:application/json")
        void getServiceBaseUrl(Callback<retrofit.client.Response> callback);
    }

}
