/*
 * Fetches the brand availability result from GET /pravanaBrand/v1/check and hands it to a
 * PravanaApiResponse. A singleton holds a ServerApi proxy built by TextHelper.
 * getPravanaAvailability wraps the caller's callback in a Response<Pravana> and passes on either
 * outcome unchanged, so the Pravana object arrives already typed and this class does no JSON
 * checks.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.PravanaApiResponse;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Pravana;

import retrofit.http.GET;
import retrofit.http.Headers;

public class PravanaAvailabilityService {

    public static PravanaAvailabilityService instance;
    public ServerApi api = init();

    public interface ServerApi {
        @GET("/pravanaBrand/v1/check")
        @Headers({"Accept:application/json"})
        void getPravanaAvailability(
                Response<Pravana> callback
        );
    }

    /**
     * Get instance (Singleton).
     */
    public static synchronized PravanaAvailabilityService getInstance() {
        // Lazily creates the one instance under the class lock. api is rebuilt on every call, so
        // each caller gets the shared instance with a freshly built proxy.
        if (instance == null) {
            instance = new PravanaAvailabilityService();
        }
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    //=============================================================================================
    // Public Methods
    //=============================================================================================

    public void getPravanaAvailability(final PravanaApiResponse callback) {
        api.getPravanaAvailability(new Response<Pravana>() {

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(Pravana pravana) {
                callback.onSuccess(pravana);
            }
        });
    }

}
