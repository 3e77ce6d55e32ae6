/*
 * Hosts a shopping page in a custom web view and uses its page callbacks to show or hide a
 * progress bar. onCreate picks the first URL: a product link from the intent extras, given an
 * https prefix when it lacks one, or else a brand listing on a host chosen by whether the user is
 * in the USA. The barcode icon checks camera permission and launches the scanner for a result, and
 * onActivityResult turns the scanned code into a search URL on the same host. Back first walks the
 * web history, then leaves for settings or the dashboard depending on the isFromSetting extra.
 */
package com.jaldalix.stylist.view.custom;

import app.util.TextHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.LoxaBeautyWebView;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.registration.ScanCosmprofCardActivity;
import com.jaldalix.stylist.view.setting.SettingsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.MessageFormat;
import java.util.HashMap;

public class ShopWebViewActivity extends CustomAppCompatActivity implements ShopWebViewListener,
        View.OnClickListener{
    public static final String TAG = ShopWebViewActivity.class.getName();
    /**
     * Request code passed to startActivityForResult from both scan launch paths; onActivityResult
     * acts only on results carrying it.
     */
    public static final int SCAN_PRODUCT = 1;

    public ProgressBar mProgress;
    public LoxaBeautyWebView loxaBeautyWebView;
    public HashMap<String, String> map = new HashMap<>();
    /**
     * Holds the "isFromSetting" intent extra; only the exact value "SettingsActivity" sends back
     * navigation to the settings screen, and any other value or null goes to the dashboard.
     */
    public String isFromSetting;
    /**
     * Set once in onCreate and reused by onActivityResult, so scan searches go to the same
     * regional host as the first page.
     */
    public String usCanadaAppLinkHost;
    public ToolbarFragment toolbarFragment;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_webview);

        final Intent intent = getIntent();
        if (intent != null) {
            isFromSetting = intent.getStringExtra("isFromSetting");
        }
        mProgress = findViewById(R.id.progressBar);
        this.toolbarFragment = (ToolbarFragment) this.getSupportFragmentManager().
                findFragmentById(R.id.shopToolbarFragment);
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mProgress.setVisibility(View.VISIBLE);
        loxaBeautyWebView = findViewById(R.id.shopWebView);

        final ImageView scanBarCodeImageView = findViewById(R.id.barCodeIV);
        scanBarCodeImageView.setOnClickListener(this);

        // Remote web debugging follows the app's debuggable flag, so it is on only in debuggable
        // builds.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mProgress.setProgress(20);
        // Registering this activity as listener lets the web view's page start, finish and error
        // callbacks drive the progress bar below.
        loxaBeautyWebView.setListener(this);
        String mWebviewPop = getString(R.string.webView_userName);
        String mWebviewPw = getString(R.string.webView_password);

        usCanadaAppLinkHost = LoxaBeautyApp.getInstance().isUsaUser() ? getString(R.string.applink_host)
                : getString(R.string.canada_applink_host);

        if (getIntent().getExtras() != null && getIntent().getExtras().getString(
                "shoppingProductLink") != null) {
            String link = getIntent().getExtras().getString("shoppingProductLink");
            if (link != null && !link.contains("https://")) {
                link = TextHelper.concatTwo("https://", link);
            }
            loxaBeautyWebView.loadUrl(link);
        } else
            loxaBeautyWebView.loadUrl(TextHelper.newBuilderWith("https://")
                    .append(usCanadaAppLinkHost)
                    .append("/shop-by-brand?cosmoprof_app=true&utm_source=app_cp")
                    .toString());

        mProgress.setProgress(40);
    }

    @Override
    public void onPageFinished(String url) {
        // The bar is hidden right after the page finishes; onPageStarted shows it again for the
        // next page and onPageError hides it on failure.
        mProgress.setProgress(90);
        mProgress.setVisibility(View.GONE);

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    public void goBack(View v) {
        backPress();
    }

    /**
     * Web history is consumed first, so the screen is left only when the web view has no page to
     * go back to.
     */
    private void backPress() {
        if (loxaBeautyWebView.canGoBack()) {
            loxaBeautyWebView.goBack();
        } else {
            if (isFromSetting != null && isFromSetting.equals(
                    "SettingsActivity")) {
                // This screen is finished and a new settings activity is started in its place.
                finish();
                Intent settingIntent = new Intent(this,
                        SettingsActivity.class);
                startActivity(settingIntent);
            } else {
                Intent intent = new Intent(this,
                        DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The dashboard intent is sent with its declared parent stack, and
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing dashboard; if
                // sending throws CanceledException, the same intent is started directly instead.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(
                        this);
                stackBuilder.addNextIntentWithParentStack(intent);
                try {
                    PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires RESULT_OK, the SCAN_PRODUCT code, non-null data and a non-empty "scanProduct"
        // string; any other result is only logged.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_PRODUCT
                && data != null && data.getStringExtra("scanProduct") != null
                && !data.getStringExtra("scanProduct").isEmpty()) {
            // MessageFormat fills both {0} placeholders with the same scanned code, so a code
            // 012345 gives "/search?q=012345&upc=012345&cosmoprof_app=true&utm_source=app_cp".
            String substringParams = "/search?q={0}&upc={0}&cosmoprof_app=true&utm_source=app_cp";
            MessageFormat messageFormat = new MessageFormat(substringParams);
            Object[] objects = {data.getStringExtra("scanProduct")};

            substringParams = messageFormat.format(objects);
            loxaBeautyWebView.loadUrl(TextHelper.newBuilderWith("https://")
                    .append(usCanadaAppLinkHost)
                    .append(substringParams)
                    .toString());
        } else {
            Log.e(TAG, "------------------->" + requestCode);
            Log.e(TAG, "Invalid barcode result");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.barCodeIV: {
                // 3 is the camera permission request code
                if(PermissionService.getInstance().hasPermission(this, 3, null)) {
                    Intent scanCosmprofCardIntent = new Intent(this, ScanCosmprofCardActivity.class);
                    // The extra is sent as a boolean, while the scanned code comes back under the
                    // same "scanProduct" key as a string.
                    scanCosmprofCardIntent.putExtra("scanProduct", true);
                    startActivityForResult(scanCosmprofCardIntent, SCAN_PRODUCT);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is shown again on every resume and is hidden only by the web view callbacks; the
        // analytics screen and event calls below also run on every resume.
        mProgress.setVisibility(View.VISIBLE);
        this.toolbarFragment.updateToolbarIcons(TAG);

        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Shopping");
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Shopping_CosmoProf_Products", null);

        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(
                EventCategory.SHOP.getName(), "Shopping_CosmoProf_Products", 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Camera permission request
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent scanCosmprofCardIntent = new Intent(this, ScanCosmprofCardActivity.class);
                    scanCosmprofCardIntent.putExtra("scanProduct", true);
                    startActivityForResult(scanCosmprofCardIntent, SCAN_PRODUCT);
                } else {
                    // Denial handling, including the warning text shown, is delegated to
                    // PermissionService.
                    PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.scan_barcode_permissions_warning));
                }
                break;
        }
    }
}
