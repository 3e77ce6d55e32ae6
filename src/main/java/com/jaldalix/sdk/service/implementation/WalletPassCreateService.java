/*
 * Requests wallet pass creation data for a platform and country code from GET /walletPass/create
 * and forwards either the CreateWalletPass result or the error message to the caller's callback.
 * The service is a lazily created singleton whose REST client is rebuilt on every getInstance
 * call.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.WalletPassCreateApiResponse;
import com.jaldalix.sdk.object.CreateWalletPass;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public class WalletPassCreateService {

	public static WalletPassCreateService instance;

	public ServerApi api;

	public WalletPassCreateService() {
		api = init();

	}

	private ServerApi init() {
		return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
	}

	/**
	 * Synchronized so that concurrent first calls share one instance; each call replaces api for
	 * every holder of that instance.
	 */
	public static synchronized WalletPassCreateService getInstance() {
		if (instance == null)
			instance = new WalletPassCreateService();

		instance.api = instance.init();
		return instance;
	}

	public void getWalletPassCreate(String platform, String countryCode, final WalletPassCreateApiResponse callback) {
		api.getWalletPassCreate(platform, countryCode, new Response<CreateWalletPass>() {
			@Override
			public void onSuccess(CreateWalletPass walletPassCreate) {
				callback.onSuccess(walletPassCreate);
			}

			@Override
			public void onError(String message) {
				callback.onError(message);
			}
		});
	}

	public interface ServerApi {
		/**
		 * platform and countryCode are sent as query parameters of the same names.
		 */
		@Headers({ "Accept:application/json" })
		@GET("/walletPass/create")
		void getWalletPassCreate(@Query("platform") String platform,
								 @Query("countryCode") String countryCode,
								 Response<CreateWalletPass> callback);

	}

}
