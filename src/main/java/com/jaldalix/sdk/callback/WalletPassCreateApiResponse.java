/*
 * Callback that ignores the reply body: a 2xx status calls the no-argument onSuccess after the
 * base check, and this class never calls the CreateWalletPass overload.
 */
package com.jaldalix.sdk.callback;

import com.jaldalix.sdk.object.CreateWalletPass;

public abstract class WalletPassCreateApiResponse extends AbstractResponse {

    @Override
    public void success(retrofit.client.Response response) {
        super.success(response);
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
            onSuccess();
        }
    }

    public void onSuccess(CreateWalletPass walletPass) {
    }

    public abstract void onSuccess();
}
