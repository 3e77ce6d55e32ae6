/*
 * Base Retrofit callback that routes each reply either to a chain of onError overloads or to
 * subclasses' success handling. failure splits errors into network, 401 and other cases, and reads
 * the error body for code, message, url and account status. Each onError overload passes down to
 * the next shorter one, dropping details, from five arguments to one. A subclass therefore
 * overrides only the arity it needs, and errors reported with more arguments still reach it.
 */
package com.jaldalix.sdk.callback;

import app.util.TextHelper;

import android.text.TextUtils;

import com.jaldalix.sdk.BuildConfig;
import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.SessionService;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;

public abstract class AbstractResponse extends ResponseCallback {
    public static final String FORBIDDEN_ERROR = "ForbiddenError";
    public static final String REQUEST_ERROR = "Invalid params";
    public static final String SERVER_RESPONSE_ERROR = "We are unable to connect to the Salonhub servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.";

    @Override
    public void failure(RetrofitError retrofitError) {
        int httpCode = 0;
        // A network failure has no HTTP reply, so it is reported with code 0 and the generic
        // message; onError(0, msg, null) then falls through to onError(0, msg) and onError(msg).
        if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            retrofitError.printStackTrace();
            retrofitError.getCause().toString();
            onError(0, SERVER_RESPONSE_ERROR, null);
            return;
        }
        String code;
        String bodyText;
        String url;
        String accountStatus;
        String message;
        try {
            // A null body object leaves code, url and account status empty and uses the generic
            // message; a RuntimeException during conversion gets the same defaults but keeps the
            // exception text for the log line.
            RetrofitErrorBody retrofitErrorBody = (RetrofitErrorBody) retrofitError.getBodyAs(RetrofitErrorBody.class);
            code = retrofitErrorBody != null ? retrofitErrorBody.getCode() : "";
            message = retrofitErrorBody != null ? retrofitErrorBody.getMessage() : SERVER_RESPONSE_ERROR;
            bodyText = retrofitErrorBody != null ? retrofitErrorBody.toString() : "";
            url = retrofitErrorBody != null ? retrofitErrorBody.getUrl() : "";
            accountStatus = retrofitErrorBody != null ? retrofitErrorBody.getAccountStatus() : "";
        } catch (RuntimeException e) {
            bodyText = getMessageFromThrowable(e);
            code = "";
            url = "";
            accountStatus = "";
            message = SERVER_RESPONSE_ERROR;
        }
        // httpCode stays 0 when the error carries no response.
        if (retrofitError.getResponse() != null) {
            httpCode = retrofitError.getResponse().getStatus();
        }
        // Any 401 clears the session. Only a 401 from the customer auth URL under the base URL
        // passes the server's message on; every other 401 reports the UNAUTHORIZED constant
        // instead.
        if (httpCode == 401) {
            // The base URL is read before clearSession, which wipes it with the session.
            String serviceBaseUrl = PreferencesService.getInstance().getServiceBaseUrl();
            SessionService.getInstance().clearSession();
            if (TextUtils.isEmpty(serviceBaseUrl)) {
                serviceBaseUrl = BuildConfig.NEW_SERVER_URL;
            }
            if (TextHelper.concatTwo(serviceBaseUrl, "/ocapi/customers/auth").equals(retrofitError.getUrl())) {
                onError(httpCode, message);
                return;
            } else {
                onError(httpCode, LoxaBeautySdk.UNAUTHORIZED);
                return;
            }
        }
        // Other statuses go to the five-argument overload, and then the status and body text are
        // printed to standard output, such as "Server response (500): <body>"; the 401 and network
        // paths return before this print.
        onError(httpCode, code, message, url, accountStatus);
        System.out.print("Server response");
        System.out.print(" (" + httpCode + "): ");
        System.out.println(bodyText);
    }

    public String getMessageFromThrowable(Throwable th) {
        if (th != null) {
            // With no message it falls back to the simple class name, so new
            // IllegalStateException() gives "IllegalStateException"; a null throwable gives
            // "{null}".
            if (th.getMessage() == null || th.getMessage().isEmpty()) {
                return th.getClass().getSimpleName();
            }
            return th.getMessage();
        }
        return "{null}";
    }

    public void onError(String message) {
    }

    public void onError(int httpCode, String message) {
        onError(message);
    }

    public void onError(int httpCode, String message, String url) {
        onError(httpCode, message);
    }

    public void onError(int httpCode, String code, String message, String url) {
        onError(httpCode, message, url);
    }

    public void onError(int httpCode, String code, String errorMessage, String url, String accountStatus) {
        onError(httpCode, code, errorMessage, url);
    }

    @Override
    public void success(retrofit.client.Response response) {
        // A status outside 200-299, such as 404, becomes onError(404, "HTTP status 404"). The
        // subclasses here call this first and then check the same range, so each reply leads to
        // either this error or their success handling.
        if (response.getStatus() < 200 || response.getStatus() >= 300) {
            onError(response.getStatus(), TextHelper.newBuilderWith("HTTP status ").append(response.getStatus()).toString());
        }
    }
}
