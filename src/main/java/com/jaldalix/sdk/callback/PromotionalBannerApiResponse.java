/*
 * Callback that does not read the reply body: a 2xx status calls the no-argument onSuccess after
 * the base check, and this class never calls the PromotionalBanner overload.
 */
package com.jaldalix.sdk.callback;

import com.jaldalix.sdk.object.PromotionalBanner;

public abstract class PromotionalBannerApiResponse extends AbstractResponse {
    @Override
    public void success(retrofit.client.Response response) {
        super.success(response);
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
            onSuccess();
        }
    }

    public void onSuccess(PromotionalBanner promotionalBanner) {
    }

    public abstract void onSuccess();
}
