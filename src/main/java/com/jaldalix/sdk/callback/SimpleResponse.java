package com.jaldalix.sdk.callback;

public abstract class SimpleResponse extends AbstractResponse {
    @Override
    public void success(retrofit.client.Response response) {
        // On 2xx only the no-argument onSuccess runs. The typed overloads are never called here.
        super.success(response);
        if (response.getStatus() >= 200 && response.getStatus() < 300) {
            onSuccess();
        }
    }

    public void onSuccess(int i) {
    }

    public void onSuccess(boolean z) {
    }

    public void onSuccess(String str) {
    }

    public abstract void onSuccess();
}
