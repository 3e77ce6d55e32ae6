package com.jaldalix.stylist.service.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Google Play services helpers. Push messages (Firebase) need Play services on the device.
 */
public class GoogleServiceUtils {

    public static final String TAG = GoogleServiceUtils.class.getCanonicalName();

    /**
     * Request code of the screen that installs, updates or enables Play services.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Whether Google Play services is usable on this device. When it is missing, out of date or
     * disabled and the user can fix that, a dialog says so and its OK opens the screen that does
     * it; an unfixable state is only logged.
     */
    public static boolean checkPlayServices(final Activity activity) {
        final GoogleApiAvailabilityLight availability = GoogleApiAvailabilityLight.getInstance();
        final int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(resultCode)) {
            LoxaBeautyDialogUtils.showCustomDialog(activity, R.string.google_play_services_required,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            Intent resolutionIntent = availability.getErrorResolutionIntent(activity, resultCode, null);
                            if (resolutionIntent != null && resolutionIntent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivityForResult(resolutionIntent, PLAY_SERVICES_RESOLUTION_REQUEST);
                            }
                        }
                    });
        } else {
            Log.i(TAG, "Google Play services is not supported on this device: " + availability.getErrorString(resultCode));
        }
        return false;
    }
}
