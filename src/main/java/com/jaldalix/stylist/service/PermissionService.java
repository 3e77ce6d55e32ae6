package com.jaldalix.stylist.service;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;

/**
 * A Singleton class that handles all enquiries on whether a certain permission is granted or not.
 */

public class PermissionService {
    /**
     * Feature codes. hasPermission also passes the code as the request code to requestPermissions,
     * so the activity's permission result callback can tell which feature asked.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int PICKUP_IMAGE = 2;
    public static final int SCAN_CODE = 3;
    public static final int SYNC_CALENDAR = 4;
    public static final int GET_LOCATION = 5;
    public static final int GET_CONTACTS = 6;

    public static PermissionService instance;

    public static synchronized PermissionService getInstance() {

        if (instance == null) {
            instance = new PermissionService();
        }

        return instance;
    }

    /**
     * Opens this app's own details page, built from its package name. Permissions the system will
     * no longer prompt for can only be re-enabled there.
     */
    private void goToSettings(AppCompatActivity activity) {
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(myAppSettings);
    }

    /**
     * Gets whether the given feature permission is granted or not.
     *
     * @param activity                       The activity requesting the permission
     * @param featurePermission              The feature for which the enquiry is being done
     * @param warningMessageOnPermissionDeny A message to be displayed if the permission is denied
     * @return true/false based on the requested permission
     */
    public boolean hasPermission(AppCompatActivity activity, int featurePermission,
                                 String warningMessageOnPermissionDeny) {
        // Any code not handled below leaves this null, and the method returns false without asking
        // the user for anything.
        String[] permissions = null;
        switch (featurePermission) {
            case TAKE_PHOTO:
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case PICKUP_IMAGE:
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case SCAN_CODE:
                permissions = new String[]{Manifest.permission.CAMERA};
                break;
            case SYNC_CALENDAR:
                permissions = new String[]{Manifest.permission.GET_ACCOUNTS};
                break;
            case GET_LOCATION:
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
            case GET_CONTACTS:
                permissions = new String[]{Manifest.permission.READ_CONTACTS};
                break;
        }

        if (permissions == null) {
            return false;
        }

        boolean permissionsGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            // The &= operator does not short-circuit, so every permission is checked. The feature
            // counts as granted only when all of its permissions are granted.
            permissionsGranted &= ContextCompat.checkSelfPermission(activity, permissions[i])
                    == PackageManager.PERMISSION_GRANTED;
        }

        // This returns false while the system prompt is still open. The user's answer arrives
        // later through the activity's permission result callback, so the caller has to retry from
        // there.
        if (!permissionsGranted) {
            // At least one permission is missing, so request them from the user.
            ActivityCompat.requestPermissions(activity, permissions, featurePermission);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the custom warning message based on permission denying the same more than once (Displays the "Never ask again" option).
     *
     * @param permissions        List of permissions
     * @param deniedWarningResId Warning message to display
     */
    public void manageDeniedPermissions(final AppCompatActivity activity, String[] permissions, String deniedWarningResId) {
        // Starts true and is ANDed for each permission. The settings dialog is shown only when no
        // permission would show a rationale. An empty array also counts as never ask again.
        boolean neverAskAgain = true;
        for (int i = 0; i < permissions.length; i++) {
            neverAskAgain &= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
        }

        if (neverAskAgain) {
            // User has marked the 'Never ask again' option
            LoxaBeautyDialogUtils.showCustomDialog(activity, activity.getString(R.string.never_ask_again_permissions_warning), activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Redirect to application settings for enabling the permissions
                    goToSettings(activity);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // User has just denied the permissions for the first time
            String warningMessage = (TextUtils.isEmpty(deniedWarningResId)) ?
                    activity.getString(R.string.default_permissions_warning) : deniedWarningResId;

            LoxaBeautyDialogUtils.showCustomDialog(activity, warningMessage);
        }
    }
}
