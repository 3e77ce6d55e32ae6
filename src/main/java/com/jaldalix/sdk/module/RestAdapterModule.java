/*
 * Builds Retrofit 1 service proxies for an API interface, each sending the stored session as a
 * Bearer token. getBuilder takes the endpoint from the base URL saved in PreferencesService and
 * falls back to getFixedEndpoint; getNewServiceBaseUrlRestBuilder always uses getFixedEndpoint.
 * When BuildConfig.TLS12_ONLY_KITKAT_ENABLED is set, the adapter gets an OkHttp 3 client wrapped
 * in Ok3Client: the TLS 1.2 client for stored-URL adapters, the plain one for fixed-endpoint
 * adapters. If that client is null, Retrofit keeps its own default client.
 */
package com.jaldalix.sdk.module;

import android.text.TextUtils;

import com.jaldalix.sdk.BuildConfig;
import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.service.PreferencesService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * E is the API interface type; create(apiInterface) returns E, so an instance only produces
 * proxies of that one type.
 */
public class RestAdapterModule<E> {
	
	/**
	 * Returns an OkHttp client whose HTTPS sockets come from a TLS 1.2 SSLContext, with 45-second
	 * connect, write and read timeouts, no response cache, redirects followed and retry on
	 * connection failure. Any exception while building is printed and turned into a null return,
	 * including the IllegalStateException from getSystemDefaultTrustManager.
	 */
	public static OkHttpClient getEnabledTLS12Client() {
		
		try {
			
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.followRedirects(true)
					.followSslRedirects(true)
					.retryOnConnectionFailure(true)
					.cache(null)
					.connectTimeout(45, TimeUnit.SECONDS)
					.writeTimeout(45, TimeUnit.SECONDS)
					.readTimeout(45, TimeUnit.SECONDS)
					.hostnameVerifier(new HostnameVerifier() {
						@Override public boolean verify(String hostname, SSLSession session) {
							// Only the SDK host is accepted, and its certificate must still match the host name
							return Objects.equals(LoxaBeautySdk.getHostname(), hostname)
									&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					});
			
			SSLContext sslContext;
			
			sslContext = SSLContext.getInstance("TLSv1.2");
			// Null key managers, trust managers and random source make the context use the
			// platform defaults for each.
			sslContext.init(null, null, null);
			// OkHttp needs the trust manager that matches the socket factory. The system default
			// is what an SSLContext initialised with null trust managers uses.
			builder.sslSocketFactory(new TLS12SocketFactory(sslContext.getSocketFactory()), getSystemDefaultTrustManager());
			
			ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					.tlsVersions(TlsVersion.TLS_1_2)
					.build();
			
			// OkHttp picks the first spec in this list that the socket supports, so the TLS
			// 1.2-only spec comes before COMPATIBLE_TLS. CLEARTEXT must be present for plain http
			// URLs to be allowed at all.
			List<ConnectionSpec> specs = new ArrayList<>();
			specs.add(cs);
			specs.add(ConnectionSpec.COMPATIBLE_TLS);
			specs.add(ConnectionSpec.CLEARTEXT);
			
			builder.connectionSpecs(specs);
			
			return builder.build();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Always targets the fixed endpoint (the system property jaldalix.newServiceBaseUrl overrides it)
	 * and ignores any base URL stored in preferences.
	 */
	private RestAdapter.Builder getNewServiceBaseUrlRestBuilder() {
		
		RestAdapter.Builder restBuilder = new RestAdapter.Builder()
				.setEndpoint(getFixedEndpoint());
		
		if (BuildConfig.TLS12_ONLY_KITKAT_ENABLED) {
			
			// This path takes its client from getOkHttpClient, so it keeps the platform's default
			// socket factory and connection specs rather than the TLS 1.2 setup of
			// getEnabledTLS12Client.
			OkHttpClient httpClient = getOkHttpClient();
			if (httpClient != null) {
				
				restBuilder.setClient(new Ok3Client(httpClient));
			}
			
		}
		
		return restBuilder;
	}
	
	/**
	 * Has the same timeouts, redirect, cache and host-check settings as getEnabledTLS12Client, but
	 * no custom socket factory or connection specs. Returns null if building throws.
	 */
	public static OkHttpClient getOkHttpClient() {
		
		try {
			
			return new OkHttpClient.Builder()
					.followRedirects(true)
					.followSslRedirects(true)
					.cache(null)
					.connectTimeout(45, TimeUnit.SECONDS)
					.writeTimeout(45, TimeUnit.SECONDS)
					.readTimeout(45, TimeUnit.SECONDS)
					.hostnameVerifier(new HostnameVerifier() {
						@Override public boolean verify(String hostname, SSLSession session) {
							// Only the SDK host is accepted, and its certificate must still match the host name
							return Objects.equals(LoxaBeautySdk.getHostname(), hostname)
									&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					})
					.build();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Initialising the factory with a null KeyStore loads the platform's default CA store. Exactly
	 * one X509TrustManager is required; anything else throws IllegalStateException listing what
	 * was found.
	 */
	public static X509TrustManager getSystemDefaultTrustManager()
			throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException("Unexpected default trust managers:" +
					Arrays.toString(trustManagers));
		}
		return (X509TrustManager) trustManagers[0];
	}
	
	/**
	 * Creates a proxy against the stored or fixed endpoint chosen by getBuilder, using Retrofit's
	 * default Gson converter.
	 */
	public E getBuilder(Class<E> apiInterface) {
		return getBuilder().setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// The session is read on every request, not when the proxy is built, so a login or
				// logout after creation reaches proxies already handed out. A null or empty
				// session sends no Authorization header.
				String session = PreferencesService.getInstance().retrieveSession();
				
				if (session != null && !session.isEmpty()) {
					request.addHeader("Authorization", "Bearer " + session);
				}
			}
		}).build().create(apiInterface);
	}
	
	public E getBuilderWithDisabledHtmlEscaping(Class<E> apiInterface) {
		Gson gson = new GsonBuilder()
				.disableHtmlEscaping()
				.create();
		
		return getBuilder().setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				String session = PreferencesService.getInstance().retrieveSession();
				
				if (session != null && !session.isEmpty()) {
					request.addHeader("Authorization", "Bearer " + session);
				}
			}
		}).setConverter(new GsonConverter(gson)).build().create(apiInterface);
	}
	
	/**
	 * Creates a proxy from getNewServiceBaseUrlRestBuilder, with the same Bearer interceptor and
	 * Retrofit's default converter.
	 */
	public E getNewServiceBaseUrlBuilder(Class<E> apiInterface) {
		return getNewServiceBaseUrlRestBuilder().setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				String session = PreferencesService.getInstance().retrieveSession();
				
				if (session != null && !session.isEmpty()) {
					request.addHeader("Authorization", "Bearer " + session);
				}
			}
		}).build().create(apiInterface);
	}
	
	/** The fixed endpoint; the system property jaldalix.newServiceBaseUrl overrides it. */
	private static String getFixedEndpoint() {
		// The second argument is the value returned when the property is unset.
		return System.getProperty("jaldalix.newServiceBaseUrl", "https://stylist-api.example");
	}
	
	/**
	 * Each call builds a new RestAdapter.Builder and, when the flag is set, a new OkHttp client,
	 * so proxies created here share no OkHttp client.
	 */
	private RestAdapter.Builder getBuilder() {
		String apiBaseUrl = PreferencesService.getInstance().getServiceBaseUrl();
		
		// A null or empty stored URL falls back to the fixed endpoint (the system property
		// jaldalix.newServiceBaseUrl overrides it).
		if (TextUtils.isEmpty(apiBaseUrl)) {
			apiBaseUrl = getFixedEndpoint();
		}
		
		RestAdapter.Builder restBuilder = new RestAdapter.Builder()
				.setEndpoint(apiBaseUrl);
		
		if (BuildConfig.TLS12_ONLY_KITKAT_ENABLED) {
			
			// A null client means the TLS setup failed; the builder is then left without a client,
			// so Retrofit uses its own default.
			OkHttpClient httpClient = getEnabledTLS12Client();
			if (httpClient != null) {
				restBuilder.setClient(new Ok3Client(httpClient));
			}
			
		}
		
		return restBuilder;
	}
	
}
