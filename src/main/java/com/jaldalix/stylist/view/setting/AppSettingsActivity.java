/*
 * Lets the logged-in stylist switch push messages and appointment push notifications on or off,
 * and shows the app version. Each toggle click builds a Stylist holding only the changed flag and
 * passes it to updatePushNotification. That method first checks that the system allows
 * notifications for the app, then sends the update, and on success copies the flag into the app's
 * cached logged-in stylist. The toggle has already changed state when its click arrives, so every
 * failure path flips it back to match the stored value. onStart calls initApiCallsTiming(1) and
 * onResume answers it with decreaseApiCallsCount.
 */
package com.jaldalix.stylist.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationManagerCompat;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.UrbanAirshipUtilService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AppSettingsActivity extends CustomAppCompatActivity {
    public static final String TAG = AppSettingsActivity.class.getName();

    public ToolbarFragment toolbarFragment;

    /**
     * Returns true when the system allows notifications for this app. Otherwise it shows a dialog,
     * where one button opens this app's system details screen and the other only dismisses, and
     * returns false at once without waiting for the user's answer.
     */
    private boolean areNotificationsEnabled() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            LoxaBeautyDialogUtils.showCustomDialog(this, "It seems you have disabled notifications for this app from Android settings.\nWould you like to change that?", getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI points the details screen at this app instead of a general
                    // settings list.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return false;
        }

        return true;
    }

    private void updatePushNotification(final ToggleButton toggleButton, final Stylist stylist) {
        if (!areNotificationsEnabled()) {
            // The click already flipped the toggle, so flipping it again restores the previous
            // state when nothing is sent.
            toggleButton.setChecked(!toggleButton.isChecked());
            return;
        }

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        StylistService.getInstance().update(stylist, new SimpleResponse() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();

                // Each call carries only one flag, so these null checks pick out the field this
                // update changed and leave the other untouched in the cached stylist.
                if (stylist.getPushMessages() != null) {
                    LoxaBeautyApp.getInstance().getLoggedInStylist().setPushMessages(stylist.getPushMessages());

                    // The push opt-in tag follows the messages flag, while the appointments flag
                    // only updates the cached stylist.
                    if (stylist.getPushMessages()) {
                        UrbanAirshipUtilService.getInstance().setUAMessageOptInTag();
                    } else {
                        UrbanAirshipUtilService.getInstance().removeUAMessageOptInTag();
                    }
                }

                if (stylist.getPushAppts() != null) {
                    LoxaBeautyApp.getInstance().getLoggedInStylist().setPushAppts(stylist.getPushAppts());
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                // Undoes the user's flip so the toggle shows the value the server still holds.
                toggleButton.setChecked(!toggleButton.isChecked());

                if (error.equals("Unauthorized")) {
                    goToPreSignInActivity(AppSettingsActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AppSettingsActivity.this, error);
                }
            }
        });
    }

    //region CustomAppCompatActivity methods
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goBack(View v) {
        finish();
    }
    //endregion

    //region AppCompatActivity methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        final Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
        // Without a logged-in stylist there is nothing to show, so the screen goes to the
        // dashboard and closes before any view is wired.
        if (stylist == null) {
            LoxaBeautyUtils.goToDashboard(AppSettingsActivity.this);
            finish();
            return;
        }

        ToggleButton enableNotificationMessagesTB = (ToggleButton)findViewById(R.id.enableNotificationsMessagesTB);
        // A null flag is shown as off.
        enableNotificationMessagesTB.setChecked(stylist.getPushMessages() != null ? stylist.getPushMessages() : false);
        enableNotificationMessagesTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton toggleButton = (ToggleButton)v;
                // A blank Stylist with only the new messages flag set, so the update sends just
                // that one change.
                Stylist newStylist = new Stylist();
                newStylist.setPushMessages(toggleButton.isChecked());
                updatePushNotification(toggleButton, newStylist);
            }
        });

        ToggleButton enableNotificationAppointmentsTB = (ToggleButton)findViewById(R.id.enableNotificationsAppointmentsTB);
        enableNotificationAppointmentsTB.setChecked(stylist.getPushAppts() != null ? stylist.getPushAppts() : false);
        enableNotificationAppointmentsTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton toggleButton = (ToggleButton)v;
                Stylist newStylist = new Stylist();
                newStylist.setPushAppts(toggleButton.isChecked());
                updatePushNotification(toggleButton, newStylist);
            }
        });

        TextView versionTV = (TextView) findViewById(R.id.appSettingsMessagesVersionTV);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Builds the label from versionName and versionCode, so versionName "2.3" with
            // versionCode 45 gives "Version 2.3.45-prod".
            versionTV.setText(new StringBuilder()
                    .append("Version ").append(pInfo.versionName).append(".").append(pInfo.versionCode)
                    .append("-").append("prod"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // If this package's own info can't be found, the error is logged and a fixed string is
            // shown instead of a version.
            versionTV.setText(getString(R.string.version_not_available));
        }

        toolbarFragment = (ToolbarFragment)getSupportFragmentManager().findFragmentById(R.id.appSettingsToolbarFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this screen's TAG so the toolbar can set its icons for this screen.
        toolbarFragment.updateToolbarIcons(TAG);
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }
    //endregion
}
