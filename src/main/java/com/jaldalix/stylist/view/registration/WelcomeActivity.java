/*
 * Entry screen of registration that offers two sign-up routes. Each route starts its own activity
 * and leaves this one on the back stack, so back from either route returns here.
 */
package com.jaldalix.stylist.view.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WelcomeActivity extends CustomAppCompatActivity
{
    public static final String TAG = WelcomeActivity.class.getName();

    @Override
    public void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goBack(View view)
    {
        // Only closes this screen; unlike VerifyAccountActivity, it does not route to the
        // dashboard.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_welcome);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        decreaseApiCallsCount();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sets the API-call timing count to 1, and onResume decrements it.
        initApiCallsTiming(1);
    }

    public void registerWithCosmoprofCard(View view)
    {
        startActivity(new Intent(WelcomeActivity.this, RegisterCosmoprofCardActivity.class));
    }

    public void registerWithEmail(View view)
    {
        startActivity(new Intent(WelcomeActivity.this, RegisterEmailActivity.class));
    }
}
