/*
 * Fetches the promotional banner for a platform and country and hands it straight to a
 * PromotionalBannerApiResponse. Unlike the JSON-parsing services, this ServerApi method takes a
 * Response<PromotionalBanner>, so the reply reaches the wrapper already converted into the banner
 * object. The wrapper only forwards success and error to the caller.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.PromotionalBannerApiResponse;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.PromotionalBanner;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public class CosmoProfPromotionalBannerService {

    public static CosmoProfPromotionalBannerService instance;
    public ServerApi api = init();

    public static synchronized CosmoProfPromotionalBannerService getInstance() {
        if (instance == null) {
            instance = new CosmoProfPromotionalBannerService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * The isLoggedIn argument is sent as the "platform" query parameter and countryCode as
     * "countryCode". No other value reaches the request.
     */
    public void getPromotionalBanner(String isLoggedIn, String countryCode, final PromotionalBannerApiResponse callback) {
        api.getPromotionalBanner(isLoggedIn, countryCode, new Response<PromotionalBanner>() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(PromotionalBanner promotionalBanner) {
                callback.onSuccess(promotionalBanner);
            }
        });
    }

    public interface ServerApi {

        @Headers("Accept:application/json")
        @GET("/beautypros/v2/getPromotionalBanner")
        void getPromotionalBanner(@Query("platform") String isLoggedIn, @Query("countryCode") String countryCode, Response<PromotionalBanner> response);
    }
}
