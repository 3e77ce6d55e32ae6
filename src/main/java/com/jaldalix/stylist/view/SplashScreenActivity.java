package com.jaldalix.stylist.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.NewBaseUrlService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.login.PreSignInActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Launcher. Resolves the service base URL when none is stored (the base class skips that fetch on
 * this screen), then, after SPLASH_DISPLAY_TIME, opens the dashboard when a session is stored or
 * the entry screen otherwise. An app link the launch intent carries (its data URI) is handed to the
 * dashboard as the "appLinkId" extra.
 */
public class SplashScreenActivity extends CustomAppCompatActivity {

    /**
     * Must stay the fully-qualified class name: CustomAppCompatActivity.onResume compares it with
     * getClass().getName().
     */
    public static final String TAG = SplashScreenActivity.class.getName();

    public Handler handler;
    public Runnable goToNextScreenRunnable = new Runnable() {
        @Override
        public void run() {
            goToNextScreen();
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        handler = new Handler();

        if (TextUtils.isEmpty(PreferencesService.getInstance().getServiceBaseUrl())) {
            NewBaseUrlService.getInstance().getServiceBaseUrl(new SimpleResponse() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onSuccess(String baseUrl) {
                    // An empty result leaves the default base URL in use.
                    if (!TextUtils.isEmpty(baseUrl)) {
                        PreferencesService.getInstance().saveServiceBaseUrl(baseUrl);
                    }
                    handler.postDelayed(goToNextScreenRunnable, ViewConstants.SPLASH_DISPLAY_TIME);
                }

                @Override
                public void onError(String errorMessage) {
                    // Without a fetched URL the default one is used, and the next screen retries
                    // the fetch in its onResume.
                    handler.postDelayed(goToNextScreenRunnable, ViewConstants.SPLASH_DISPLAY_TIME);
                }
            });
        } else {
            handler.postDelayed(goToNextScreenRunnable, ViewConstants.SPLASH_DISPLAY_TIME);
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the splash screen early (back) must not open the next screen afterwards.
        handler.removeCallbacks(goToNextScreenRunnable);
        super.onDestroy();
    }

    private void goToNextScreen() {
        if (isFinishing()) {
            return;
        }

        if (!TextUtils.isEmpty(PreferencesService.getInstance().retrieveSession())) {
            // The SDK's country flag lives in memory only, so a stored session starts with it
            // matching the stored country again.
            LoxaBeautySdk.setIsCanadaFlavor(LoxaBeautyApp.getInstance().isCanadaUser());

            String appLinkId = getIntent().getDataString();
            if (TextUtils.isEmpty(appLinkId)) {
                LoxaBeautyUtils.goToDashboard(this);
            } else {
                LoxaBeautyUtils.goToDashboard(this, appLinkId);
            }
        } else {
            startActivity(new Intent(this, PreSignInActivity.class));
        }

        finish();
    }
}
