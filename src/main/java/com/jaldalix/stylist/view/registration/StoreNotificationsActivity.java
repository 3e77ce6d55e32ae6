/*
 * Registration step asking whether the stylist wants store notifications. Both buttons call
 * updateStoreNotifications, with true or false. That method puts the value in both the sms and
 * subscribed fields of a new Stylist request and sends it through StylistService.update while a
 * loading dialog is shown. On success the flow moves on to AlertNotificationsActivity and this
 * screen closes. On error the message is shown and the screen stays, so either button can be
 * pressed again.
 */
package com.jaldalix.stylist.view.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class StoreNotificationsActivity extends CustomAppCompatActivity {

    public static final String TAG = StoreNotificationsActivity.class.getName();

    private void updateStoreNotifications(Boolean allowNotifications) {
        // Only sms and subscribed are set on the request. Every other field keeps whatever the
        // Stylist constructor gives it.
        Stylist request = new Stylist();
        // Set the Sms as allowNotifications
        request.setSms(allowNotifications);

        // Set the Subscribed as allowNotifications
        request.setSubscribed(allowNotifications);

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        //progress dialog
        loadingDialog.show();

        // Update the Stylist with the above request Object.
        StylistService.getInstance().update(request, new SimpleResponse() {
            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                // The loading dialog is dismissed before the error dialog opens, so the two never
                // overlap.
                LoxaBeautyDialogUtils.showCustomDialog(StoreNotificationsActivity.this, errorMessage);
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                startActivity(new Intent(StoreNotificationsActivity.this, AlertNotificationsActivity.class));
                // Finishing removes this screen, so going back from the alert notifications screen
                // does not return here.
                finish();
            }
        });
    }

    public void allowNotifications(View view) {
        // Set the allowNotifications as true
        updateStoreNotifications(true);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void notNow(View view) {
        // Set the allowNotifications as false
        updateStoreNotifications(false);
    }

    @Override
    public void onBackPressed() {
        // Back asks for the dashboard first, and the default back handling still runs afterwards.
        LoxaBeautyUtils.goToDashboard(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_store_notifications);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the initApiCallsTiming(1) call made in onStart.
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }
}
