/*
 * Offers help actions: dialing customer service, opening the about screen or the feedback screen,
 * or opening an FAQ page in a browser. The phone number and FAQ address depend on whether the app
 * runs as the Canada flavor. An EndCallListener is built in onCreate with an intent back to this
 * activity. It is registered for call-state changes only when the user taps to call, and set to
 * LISTEN_NONE in onCreate and onDestroy. onStart sets an API-call count of 1 that onResume
 * decreases.
 */
package com.jaldalix.stylist.view.setting;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.EndCallListener;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.product.AboutLoxaBeautyActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HelpActivity extends CustomAppCompatActivity {

  public static final String TAG = HelpActivity.class.getName();

  public TelephonyManager telephonyManager;
  public EndCallListener endCallListener;
  public ToolbarFragment toolbarFragment;

  @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  public void contactCustomerService(View view) {
    // Registers for call-state changes just before the dialer opens, so the listener receives the
    // state changes of the call that follows.
    telephonyManager.listen(endCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    String phoneUri = TextHelper.concatTwo("tel:",
        LoxaBeautyApp.getInstance().isCanadaFlavor() ? getString(R.string.customer_service_phone_number_canada)
            : getString(R.string.customer_service_phone_number));
    // ACTION_DIAL only opens the dialer with the number filled in. The user still places the call,
    // so no call permission is involved.
    startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(phoneUri)));
  }

  public void goBack(View view) {
    finish();
  }

  /**
   * Maps the tapped view's id to a destination. An id with no matching case leaves intent null,
   * and nothing starts.
   */
  public void goTo(View view) {
    Intent intent = null;
    switch (view.getId()) {
    case R.id.helpWhatIsALoxaScriptLL:
      intent = new Intent(this, AboutLoxaBeautyActivity.class);
      break;
    case R.id.helpSendFeedbackLL:
      intent = new Intent(this, FeedbackActivity.class);
      break;
    case R.id.helpFaqLL:
      String helpFaqURL = LoxaBeautyApp.getInstance().isCanadaFlavor() ? getString(R.string.help_faq_canada_url)
          : getString(R.string.help_faq_url);
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpFaqURL));
      // Without an app that can handle the URL, startActivity would throw, so the dialog is shown
      // and the method returns before that point.
      if (intent.resolveActivity(getPackageManager()) == null) {
        LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_a_browser_app_installed);
        return;
      }
      break;
    }
    if (intent != null) {
      startActivity(intent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);

    Intent intent = new Intent(this, HelpActivity.class);
    // When this intent is started, FLAG_ACTIVITY_CLEAR_TOP returns to HelpActivity and closes any
    // activities above it in the task, instead of stacking another copy on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    endCallListener = new EndCallListener(this, intent);

    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // LISTEN_NONE keeps the listener unregistered, so call events arrive only after
    // contactCustomerService registers it.
    telephonyManager.listen(endCallListener, PhoneStateListener.LISTEN_NONE);

    toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.helpToolbarFragment);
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

  @Override
  public void onDestroy() {
    // Unregisters before destruction so the telephony service stops calling a listener that holds
    // a reference to this activity.
    telephonyManager.listen(endCallListener, PhoneStateListener.LISTEN_NONE);
    super.onDestroy();
  }
}
