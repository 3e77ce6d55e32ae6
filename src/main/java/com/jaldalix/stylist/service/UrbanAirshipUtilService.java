/*
 * Links the stylist app to the Urban Airship push SDK through one shared instance created on first
 * use. It turns on network-based location updates once coarse location is granted and the network
 * provider is on, binds a named user, and edits the device's push tags. Location methods need an
 * AppCompatActivity for permission requests and dialogs, while the tag and named-user methods act
 * on UAirship.shared() directly.
 */
package com.jaldalix.stylist.service;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;

public class UrbanAirshipUtilService {


    public static UrbanAirshipUtilService mUrbanAirshipUtils;

    public static UrbanAirshipUtilService getInstance() {
        if (mUrbanAirshipUtils == null) {
            mUrbanAirshipUtils = new UrbanAirshipUtilService();
        }
        return mUrbanAirshipUtils;
    }

    public static final String TAG = "com.jaldalix.stylist.service.UrbanAirshipUtilService";

    /**
     * If permission is missing, the request is only started and the method returns. The result
     * arrives later in the activity's onRequestPermissionsResult with code GET_LOCATION, so the
     * caller must call this again to finish.
     */
    public void sendLocationToUA(final AppCompatActivity activity) {

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (hasLocationPermission(activity, PermissionService.GET_LOCATION)) {
            // Only the network provider is checked; if it is off, the stylist is offered the
            // system location settings and nothing is enabled on this call.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                UAirship.shared().getLocationManager().setLocationUpdatesEnabled(true);
                // Location updates are allowed only while the app is in the foreground.
                UAirship.shared().getLocationManager().setBackgroundLocationAllowed(false);
            } else {
                LoxaBeautyDialogUtils.showCustomDialog(activity, Integer.valueOf(R.string.network_location_service_disabled), Integer.valueOf(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Checks only ACCESS_COARSE_LOCATION and passes the given code as the request code so the
     * activity can match the result; returns true only when already granted.
     */
    public boolean hasLocationPermission(AppCompatActivity activity, int locationReqCode) {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, locationReqCode);
            return false;
        } else {
            return true;
        }
    }

    public void setUANamedUser(String data) {
        UAirship.shared().getNamedUser().setId(data);
        // forceUpdate sends the new id to the server now instead of waiting.
        UAirship.shared().getNamedUser().forceUpdate();
    }

    /**
     * Reads the whole current tag set, adds one tag and writes the set back; adding a tag that is
     * already present leaves it unchanged.
     */
    public void setUAMessageAddPush(String stylistAppointment) {
        Set<String> tags = new HashSet<>();
        tags = UAirship.shared().getPushManager().getTags();
        tags.add(stylistAppointment);

        UAirship.shared().getPushManager().setTags(tags);
    }

    /**
     * The same read-modify-write; removing an absent tag writes the set back as it was.
     */
    public void setUAMessageRemovePush(String stylistAppointment) {
        Set<String> tags = new HashSet<>();
        tags = UAirship.shared().getPushManager().getTags();
        tags.remove(stylistAppointment);
        UAirship.shared().getPushManager().setTags(tags);
    }

    /**
     * The tag editor changes only this one tag, and apply commits the edit.
     */
    public void setUAMessageOptInTag() {
        UAirship.shared().getPushManager().editTags().addTag("messages_push_opted").apply();
    }

    public void removeUAMessageOptInTag() {
        UAirship.shared().getPushManager().editTags().removeTag("messages_push_opted").apply();
    }
}
