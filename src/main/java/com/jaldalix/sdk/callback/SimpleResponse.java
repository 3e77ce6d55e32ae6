/*
 * Callback for replies whose body is not read: a 2xx status calls the no-argument onSuccess, and
 * success never calls the empty int, boolean and String overloads.
 */
package com.jaldalix.sdk.callback;

public abstract class SimpleResponse extends AbstractResponse {
    @Override
    public void success(retrofit.client.Response response) {
        super.success(response);
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
            onSuccess();
        }
    }

    public void onSuccess(int value) {
    }

    public void onSuccess(boolean value) {
    }

    public void onSuccess(String value) {
    }

    public abstract void onSuccess();
}
