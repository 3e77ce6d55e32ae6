/*
 * Opens legal documents in a browser. Each tapped row picks a string resource holding a URL, with
 * separate resources for the Canada flavor. If no installed app can view the URL, a dialog says no
 * browser was found. onStart sets an API-call count of 1 that onResume decreases.
 */
package com.jaldalix.stylist.view.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LegalActivity extends CustomAppCompatActivity {

  public static final String TAG = LegalActivity.class.getName();

  public ToolbarFragment toolbarFragment;

  @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  public void goBack(View view) {
    finish();
  }

  public void goTo(View view) {
    // 0 means no row matched. Android resource ids are never 0, so this marker cannot collide with
    // a real URL resource.
    int urlStringId = 0;
    // Each case only chooses the resource id; the URL string itself is read once, below the
    // switch.
    switch (view.getId()) {
    case R.id.legalEmailAndTextingTermsOfUseLL:
      urlStringId = LoxaBeautyApp.getInstance().isCanadaFlavor() ? R.string.email_and_texting_terms_of_use_canada_url
          : R.string.email_and_texting_terms_of_use_url;
      break;
    case R.id.legalProfessionalPurchaseAgreementLL:
      urlStringId = LoxaBeautyApp.getInstance().isCanadaFlavor() ? R.string.professional_purchase_agreement_canada_url
          : R.string.professional_purchase_agreement_url;
      break;
    case R.id.legalTermsOfUseLL:
      urlStringId = LoxaBeautyApp.getInstance().isCanadaFlavor() ? R.string.terms_of_use_canada_url
          : R.string.terms_of_use_url;
      break;
    case R.id.legalPrivacyPolicyLL:
      urlStringId = LoxaBeautyApp.getInstance().isCanadaFlavor() ? R.string.privacy_policy_canada_url
          : R.string.privacy_policy_url;
      break;
    }
    if (urlStringId != 0) {
      String url = getString(urlStringId);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // resolveActivity returns null when no installed app handles ACTION_VIEW for this URL.
      // Checking first avoids the exception startActivity would throw.
      if (intent.resolveActivity(getPackageManager()) != null) {
        startActivity(intent);
      } else {
        LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_a_browser_app_installed);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_legal);

    // Looked up from the layout by id. onResume uses it without a null check, so the layout must
    // declare this fragment.
    toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.legalToolbarFragment);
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
}
