/*
 * Entry screen shown before sign-in. It shows the pre-sign-in layout and checks Google Play
 * services. The Canada and USA flavors get a different background. Click handlers wired from the
 * layout send the user on to account creation, sign-in or card lookup. The create-account and
 * sign-in handlers first set the country user property and log a Firebase event and a custom
 * event, so firebaseAnalytics must be set in onCreate before any click arrives.
 */
package com.jaldalix.stylist.view.login;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.util.GoogleServiceUtils;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.registration.WelcomeActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PreSignInActivity extends CustomAppCompatActivity {

    public static final String TAG = PreSignInActivity.class.getName();
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void attachBaseContext(Context context) {
        // Wrapping the base context with ViewPump here, before any view is inflated, lets its
        // interceptors see every inflation in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    public void goToCreateAccount(View v) {

        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");

        firebaseAnalytics.logEvent("Create_Account", null);
        recordCustomUrbanEvent(EventCategory.MAIN.getName(), "Create Account", 1);

        startActivity(new Intent(this, WelcomeActivity.class));
    }

    public void goToSignIn(View v) {

        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");

        firebaseAnalytics.logEvent("Login", null);
        recordCustomUrbanEvent(EventCategory.MAIN.getName(), "Login", 1);

        startActivity(new Intent(this, SignInActivity.class));
    }

    public void goToLookUpCard(View v) {
        startActivity(new Intent(this, LookUpCardActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_sign_in);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        LinearLayout llPreSignInActivity = findViewById(R.id.preSignInActivityLL);


        // Every other flavor keeps the background declared in the layout.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor() || LoxaBeautyApp.getInstance().isUsaFlavor()) {
            llPreSignInActivity.setBackgroundResource(R.drawable.pre_sign_in_screen_canada);
        }

        GoogleServiceUtils.checkPlayServices(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // initApiCallsTiming(1) runs here and decreaseApiCallsCount runs in onResume. Android
        // always calls onStart before onResume, so each return to this screen runs them in that
        // order.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }
}
