/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric, class io.fabric.sdk.android.Kit). Fabric is
 * not served, so this stand-in was written from the app's calls: a kit is what Fabric.with
 * takes, and is told the application context when Fabric starts it.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A component started by Fabric.with.
 */
public abstract class Kit {

    private Context context;

    /**
     * Called by Fabric.with with the application context.
     */
    void start(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
