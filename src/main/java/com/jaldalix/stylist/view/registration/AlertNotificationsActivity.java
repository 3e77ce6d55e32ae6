/*
 * Screen asking the stylist whether to allow push notifications. Either button sends a Stylist
 * update with the message and appointment push flags set to the same value. On success it leaves
 * through the back-press path to the dashboard. On failure it stays open and shows the error
 * message in a dialog.
 */
package com.jaldalix.stylist.view.registration;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AlertNotificationsActivity extends CustomAppCompatActivity {

    public static final String TAG = AlertNotificationsActivity.class.getName();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts API-call timing with a count of one, which onResume then decrements.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_alert_notifications);
    }

    @Override
    public void onBackPressed () {
        // The dashboard is launched first, then the default back handling closes this screen.
        LoxaBeautyUtils.goToDashboard(this);
        super.onBackPressed();
    }

    private void updateOptInPushNotifications(Boolean trueFalse) {
        // The update object carries only the two push flags, both taken from the same argument.
        Stylist stylist = new Stylist();
        stylist.setPushMessages(trueFalse);
        stylist.setPushAppts(trueFalse);

        // Non-cancelable loading dialog, dismissed in both callbacks before anything else happens.
        final Dialog progressDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        progressDialog.show();

        StylistService.getInstance().update(stylist, new SimpleResponse() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                // Success reuses the back-press path, so it opens the dashboard and closes this
                // screen.
                onBackPressed();
            }

            @Override
            public void onError(String errorMsg) {
                progressDialog.dismiss();
                LoxaBeautyDialogUtils.showCustomDialog(AlertNotificationsActivity.this, errorMsg);
            }
        });
    }

    /**
     * Layout click handler: opts in to both push types.
     */
    public void allowNotifications(View view) {
        updateOptInPushNotifications(true);
    }

    /**
     * Layout click handler: opts out of both push types.
     */
    public void notNow(View view) {
        updateOptInPushNotifications(false);
    }

}
