/*
 * Collects a subject and message from two text fields and sends them as feedback through
 * RatingAndFeedbackService, together with the app's version. sendFeeback checks the trimmed fields
 * in order and stops with a dialog at the first empty one. It then shows a loading dialog that
 * both callbacks dismiss. On success the server's message is shown, and the activity finishes once
 * that dialog is clicked. An "Unauthorized" error sends the user to the pre-sign-in screen, and
 * any other error is only shown; onStart sets an API-call count of 1 that onResume, which Android
 * runs after it, decreases.
 */
package com.jaldalix.stylist.view.setting;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.RatingAndFeedback;
import com.jaldalix.sdk.service.implementation.RatingAndFeedbackService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FeedbackActivity extends CustomAppCompatActivity {

  public static final String TAG = FeedbackActivity.class.getName();

  public EditText feedbackSubjectET;
  public EditText feedbackMessageET;

  public ToolbarFragment toolbarFragment;

  @Override
  public void attachBaseContext(Context newBase) {
    // Wraps the base context with ViewPump so that view inflation in this activity passes through
    // its interceptors.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  public void goBack(View view) {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);

    feedbackSubjectET = (EditText) findViewById(R.id.feedbackSubjectET);
    feedbackMessageET = (EditText) findViewById(R.id.feedbackMessageET);
    // The toolbar is a fragment declared in the layout, so it is looked up by id rather than added
    // here. onResume uses it without a null check.
    toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.feedbackToolbarFragment);
  }

  @Override
  public void onResume() {
    super.onResume();
    toolbarFragment.updateToolbarIcons(TAG);
    decreaseApiCallsCount();
  }

  @Override
  public void onStart() {
    super.onStart();
    initApiCallsTiming(1);
  }

  /**
   * Takes a View so it can act as a click handler. Nothing is sent unless both trimmed fields are
   * non-empty.
   */
  public void sendFeeback(View view) {
    String version;

    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      // Joins name and code: versionName "2.4" with versionCode 37 gives "2.4.37". If the package
      // lookup fails, a localized placeholder string is sent instead.
      version = packageInfo.versionName + "." + packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      version = getString(R.string.version_not_available);
    }

    String subject = TextHelper.getTrimmedText(feedbackSubjectET);
    // The subject is checked before the message, so when both are empty only the subject prompt
    // appears.
    if (TextUtils.isEmpty(subject)) {
      LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_subject);
      return;
    }

    String message = TextHelper.getTrimmedText(feedbackMessageET);
    if (TextUtils.isEmpty(message)) {
      LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_message);
      return;
    }

    RatingAndFeedback ratingAndFeedback = new RatingAndFeedback();
    ratingAndFeedback.setVersion(version);

    // The Feedback object is taken from ratingAndFeedback and filled in place, which is how
    // subject and message end up in the request.
    RatingAndFeedback.Feedback feedback = ratingAndFeedback.getFeedback();
    feedback.setSubject(subject);
    feedback.setMessage(message);

    final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
    loadingDialog.show();

    RatingAndFeedbackService.getInstance().sendRatingAndFeedback(ratingAndFeedback, new Response<String>() {

      @Override
      public void onSuccess(String message) {
        loadingDialog.dismiss();
        // FeedbackActivity.this is needed because a plain this here would refer to the anonymous
        // Response.
        LoxaBeautyDialogUtils.showCustomDialog(FeedbackActivity.this, message, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
          }
        });
      }

      @Override
      public void onError(String message) {
        loadingDialog.dismiss();
        // The literal "Unauthorized" marks a rejected session, so the user is sent to sign in
        // again instead of being shown the text.
        if (message.equals("Unauthorized")) {
          goToPreSignInActivity(FeedbackActivity.this);
        } else {
          LoxaBeautyDialogUtils.showCustomDialog(FeedbackActivity.this, message);
        }
      }
    });
  }
}
