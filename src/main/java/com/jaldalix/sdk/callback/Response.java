/*
 * Callback that parses a 2xx reply body as JSON into T with Gson and passes it to onSuccess(T);
 * statuses outside 200-299 go to the base class's error. T comes from the generic superclass, so
 * the callback must be a direct subclass with a concrete type argument, such as an anonymous
 * Response<User>. A JsonParseException reaches the one-argument onError as the generic message
 * followed by the exception text.
 */
package com.jaldalix.sdk.callback;

import app.util.TextHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;

import retrofit.mime.TypedByteArray;

public abstract class Response<T> extends AbstractResponse {
    private void getEntityResponse(retrofit.client.Response response) {
        try {
            onSuccess(new Gson().fromJson(new String(((TypedByteArray) response.getBody()).getBytes()), ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]));
        } catch (JsonParseException e) {
            onError(TextHelper.newBuilderWith(SERVER_RESPONSE_ERROR + ": ").append(getMessageFromThrowable(e)).toString());
        }
    }

    public abstract void onSuccess(T t);

    @Override
    public void success(retrofit.client.Response response) {
        super.success(response);
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
            getEntityResponse(response);
        }
    }
}
