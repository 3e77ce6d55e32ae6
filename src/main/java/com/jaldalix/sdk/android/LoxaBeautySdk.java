/*
 * Holds SDK settings in static fields: the application Context stored by sdkInitialize and a
 * Canada flag set through setIsCanadaFlavor. Neither is set until those methods run, so
 * getApplicationContext returns null before sdkInitialize, and the flag starts false.
 */
package com.jaldalix.sdk.android;

import android.content.Context;

public class LoxaBeautySdk {
    public static final String PROD_FLAVOR = "prod";
    public static final String STAGE_FLAVOR = "stage";
    public static final String UNAUTHORIZED = "Unauthorized";
    public static Context applicationContext;
    public static Boolean isCanadaFlavor = false;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean getIsCanadaFlavor() {
        return isCanadaFlavor;
    }

    public static boolean isCanadaFlavor() {
        return getIsCanadaFlavor();
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context;
    }

    public static void setIsCanadaFlavor(boolean canadaFlavor) {
        isCanadaFlavor = Boolean.valueOf(canadaFlavor);
    }

    public static String getHostname() {
        return "stylist-api.salonapp.example";
    }
}
