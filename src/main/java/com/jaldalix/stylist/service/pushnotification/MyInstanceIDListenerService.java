package com.jaldalix.stylist.service.pushnotification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.service.implementation.PushDeviceService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PreferencesService;

/**
 * Registers this device's Firebase token with the server, so the server's push messages reach
 * the signed-in stylist here. The screens that sign in fetch the token and pass it on.
 */
public class MyInstanceIDListenerService {

    public static final String TAG = MyInstanceIDListenerService.class.getName();

    /**
     * Sends the token with the device model and the app version ("versionName.versionCode") to
     * POST /pushdevices/v1/register. Once the server accepts it, the token is stored as the
     * stylist preference googleCloudMessagingRegistrationId; a failure is only logged. An empty
     * token sends nothing.
     */
    public static void sendRegistrationToServer(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Context context = LoxaBeautyApp.getInstance();
        String version;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = context.getString(R.string.version_not_available);
        }
        String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;

        PushDeviceService.getInstance().registerDevice(token, deviceInfo, version, new SimpleResponse() {
            @Override
            public void onSuccess() {
                PreferencesService.getInstance().saveGoogleCloudMessagingRegistrationId(token);
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "Could not register the push token: " + errorMessage);
            }
        });
    }
}
