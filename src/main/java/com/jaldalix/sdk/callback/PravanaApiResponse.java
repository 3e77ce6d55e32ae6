/*
 * Callback that ignores the reply body: after the base status check, a 2xx reply calls the
 * no-argument onSuccess, and this class never calls the Pravana overload.
 */
package com.jaldalix.sdk.callback;

import com.jaldalix.sdk.object.Pravana;

public abstract class PravanaApiResponse extends AbstractResponse {
    @Override
    public void success(retrofit.client.Response response) {
        super.success(response);
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
            onSuccess();
        }
    }

    public void onSuccess(Pravana pravana) {
    }

    public abstract void onSuccess();
}
