/*
 * Shows an introductory screen with a YouTube video, two HTML-formatted descriptions and a badge
 * counting the items in the cached bag, plus navigation methods to checkout, the product list or
 * back. onCreate binds the views, starts player initialization, whose outcome comes back through
 * onInitializationSuccess or onInitializationFailure, and records in the cached tutorial info that
 * this page was shown. onStart stamps a start time, and onResume subtracts it to report loading
 * time, after logging the screen to Firebase Analytics and refreshing the badge.
 */
package com.jaldalix.stylist.view.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalix.stylist.BuildConfig;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.TextHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AboutLoxaBeautyActivity extends YouTubeBaseActivity implements YouTubePlayer
        .OnInitializedListener {

    public static final String TAG = AboutLoxaBeautyActivity.class.getName();

    /**
     * Request code given to the player's error dialog, so that dialog's result comes back to
     * onActivityResult tagged with this value.
     */
    public static final int RECOVERY_DIALOG_REQUEST = 1;

    public TextView aboutLoxaBeautyMyBagCountTV;
    public YouTubePlayerView aboutLoxaBeautyPlayerYTPV;

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Set in onStart and read in onResume, so each reported loading time is measured from the most
     * recent onStart.
     */
    public long startScreenLoadingTime;

    /**
     * Runs on every resume, so a bag changed on another screen is reflected when the user returns;
     * INVISIBLE keeps the badge's layout space while hiding it.
     */
    private void updateMyBagCount() {
        int myBagCount = CacheService.getInstance().getMyBag().size();
        if (myBagCount > 0) {
            aboutLoxaBeautyMyBagCountTV.setText(String.valueOf(myBagCount));
            aboutLoxaBeautyMyBagCountTV.setVisibility(View.VISIBLE);
        } else {
            aboutLoxaBeautyMyBagCountTV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library intercept view inflation for this
        // activity's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The View parameter fits the signature Android requires for a handler named in a layout
     * onClick attribute, so renaming this method also means changing any layout that refers to it.
     */
    public void checkoutMyBag(View view) {
        Intent intent = new Intent(this, BeautyScriptActivity.class);
        startActivity(intent);

        // Finishing after the launch removes this screen from the back stack, so Back from the
        // checkout does not return here.
        finish();
    }

    public void createLoxaScript(View view) {
        Intent intent = new Intent(this, ProductsV2Activity.class);

        // If ProductsV2Activity is already in the task, the activities above it are cleared and
        // that instance comes to the front instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_loxa_beauty);

        aboutLoxaBeautyMyBagCountTV = (TextView) findViewById(R.id.aboutLoxaBeautyMyBagCountTV);
        aboutLoxaBeautyPlayerYTPV = (YouTubePlayerView) findViewById(R.id.aboutLoxaBeautyPlayerYTPV);
        // Initialization is asynchronous, and this activity receives the outcome as its listener.
        aboutLoxaBeautyPlayerYTPV.initialize(BuildConfig.GOOGLE_DEVELOPER_KEY, this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        String html = getString(R.string.what_is_loxa_beauty_desc);
        TextView textView = (TextView) findViewById(R.id.aboutLoxaBeautyWhatIsLoxaBeautyDescTV);
        textView.setText(LoxaBeautyUtils.fromHtml(html));

        html = getString(R.string.recommend_products_and_earn_commission_desc);
        textView = (TextView) findViewById(R.id.aboutLoxaBeautyRecommendAndEarnDescTV);
        textView.setText(LoxaBeautyUtils.fromHtml(html));

        // mark the Introduction To Loxa page as displayed
        if (!CacheService.getInstance().getTutorialInfo().isTutorialDisplayed(
                "introductionToLoxaPage")) {
            CacheService.getInstance().getTutorialInfo().saveTutorialDisplayed(
                    "introductionToLoxaPage");
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        // show the recovery dialog if the user can fix the error, otherwise show the error
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            // The result's name is put into the resource's format placeholder, so the toast shows
            // which initialization error happened.
            String errorMessage = String.format(getString(R.string.error_youtube_player),
                    result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // set the video id to be played in the YouTube player
        if (!wasRestored) {
            player.cueVideo(getString(R.string.youtube_video_id));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // track screen activity
        firebaseAnalytics.setCurrentScreen(this, TAG, null);

        updateMyBagCount();

        // track the screen loading time
        LoxaBeautyApp.getInstance().trackScreenLoadingTime(TAG, null, TextHelper
                .getCurrentTimeMillis() - startScreenLoadingTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        // remember the start time to compute the screen loading time in onResume()
        startScreenLoadingTime = TextHelper.getCurrentTimeMillis();
    }

}
