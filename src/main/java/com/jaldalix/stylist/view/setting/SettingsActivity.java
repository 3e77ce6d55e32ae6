/*
 * Shows the main settings menu and turns each row tap into navigation: goTo maps the tapped view's
 * id to an intent for another screen or a web address, hands the store locator row to
 * sendToStoreLocator, and shows a feature-disabled dialog for any other id. The store locator path
 * needs the network location provider and a true result from PermissionService.hasPermission with
 * request code 5, and onRequestPermissionsResult calls sendToStoreLocator again when that code
 * comes back granted. onCreate shows or relabels rows depending on the Canada flavor and a stored
 * preference, and looks up the toolbar fragment that onResume refreshes.
 */
package com.jaldalix.stylist.view.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.appointment.AppointmentHistoryActivity;
import com.jaldalix.stylist.view.commission.WithdrawCommissionActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.ShopWebViewActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.service.ServicesByCategoryActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SettingsActivity extends CustomAppCompatActivity {

    // member variables
    public static final String TAG = SettingsActivity.class.getName();
    /**
     * Set in onCreate from the layout and used without a null check in onResume, so the layout
     * must contain a fragment with id settingsToolbarFragment.
     */
    public ToolbarFragment toolbarFragment;

    /**
     * Shows a dialog telling the user that this feature is disabled.
     */
    private void featureDisabled() {
        LoxaBeautyDialogUtils.showFeatureDisabledDialog(this);
    }

    /**
     * Handles the display of the store locator screen. It first checks if it has the required
     * permissions to display it. If it does, it will start a store locator with the device's
     * current location and a radius of 50 using a web browser.
     */
    private void sendToStoreLocator() {
        // Built before the provider check because both branches open it; the anonymous listener
        // below captures it, so it must be final. If no location is appended, the bare base URL is
        // opened.
        final StringBuilder storeLocatorStringBuilder =
                new StringBuilder(getString(R.string.cosmo_store_locator_url));
        LocationManager locationManager =
                (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // When the network provider is off, the else branch offers either the system location
        // settings or the locator without coordinates. If hasPermission returns false, this method
        // does nothing more here.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // 5 is the request code used for the location permission
            if (PermissionService.getInstance()
                    .hasPermission(this, 5, null)) {
                // Stays null if getLastKnownLocation has no cached fix or throws; either way the
                // locator still opens, just without search parameters.
                Location deviceLocation = null;
                try {
                    deviceLocation =
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    // the locator is opened without a location
                }

                if (deviceLocation != null) {
                    // Example: a fix at latitude 40.5 and longitude -74.2 yields base +
                    // "/search?lat=40.5&lng=-74.2&rad=50", since StringBuilder.append(double)
                    // writes the plain decimal form.
                    storeLocatorStringBuilder.append("/search?lat=");
                    storeLocatorStringBuilder.append(deviceLocation.getLatitude());
                    storeLocatorStringBuilder.append("&lng=");
                    storeLocatorStringBuilder.append(deviceLocation.getLongitude());
                    storeLocatorStringBuilder.append("&rad=50");
                }

                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(storeLocatorStringBuilder.toString()));
                // resolveActivity returns null when no installed app handles ACTION_VIEW for this
                // URI; starting it anyway would throw ActivityNotFoundException, so a dialog is
                // shown instead.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(this,
                            Integer.valueOf(R.string.could_not_find_a_browser_app_installed));
                }
            }
        } else {
            // The first listener sends the user to the system location settings; the second opens
            // the locator without coordinates.
            LoxaBeautyDialogUtils.showCustomDialog(this,
                    Integer.valueOf(R.string.network_location_service_disabled),
                    Integer.valueOf(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Nothing resumes the locator when the user returns from the system
                            // settings, so they must tap the row again.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(storeLocatorStringBuilder.toString()));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                // SettingsActivity.this is needed because inside the anonymous
                                // listener plain this refers to the listener, not a Context.
                                LoxaBeautyDialogUtils.showCustomDialog(SettingsActivity.this,
                                        Integer.valueOf(R.string.could_not_find_a_browser_app_installed));
                            }
                        }
                    });
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Listener of the back arrow button in the left corner of the screen.
     *
     * @param   view    The view that contains the click listener.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Listener for one of the list items in this layout.
     *
     * @param   view    The view that contains the click listener.
     */
    public void goTo(View view) {
        // Stays null for the store locator, the default case and any case that only calls a
        // helper, so the check at the end skips startActivity for them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.settingsAppSettingsLL:
                intent = new Intent(this, AppSettingsActivity.class);
                break;
            case R.id.settingsBeautyscriptSettingsLL:
                intent = new Intent(this, BeautyScriptSettings.class);
                break;
            case R.id.settingsCheckoutSettingsLL:
                intent = new Intent(this, CheckoutSettingsActivity.class);
                break;
            case R.id.settingsCosmoprofCardLL:
                intent = new Intent(this, CosmoprofCardActivity.class);
                break;
            case R.id.settingsHelpLL:
                intent = new Intent(this, HelpActivity.class);
                break;
            case R.id.settingsHistoryLL:
                intent = new Intent(this, AppointmentHistoryActivity.class);
                break;
            case R.id.settingsLegalLL:
                intent = new Intent(this, LegalActivity.class);
                break;
            case R.id.settingsSchedulingSettingsLL:
                intent = new Intent(this, SchedulingSettingsActivity.class);
                break;
            case R.id.settingsServicesLL:
                intent = new Intent(this, ServicesByCategoryActivity.class);
                break;
            case R.id.settingsShopAtPravanaLL:
                intent = new Intent(Intent.ACTION_VIEW);
                PreferencesService preferencesService = PreferencesService.getInstance();
                // The target address is read from PreferencesService at tap time rather than from
                // resources.
                intent.setData(Uri.parse(preferencesService.getPravanaSettingdUrl()));
                break;
            case R.id.settingsShopAtCosmoLL:
                intent = new Intent(this, ShopWebViewActivity.class);
                intent.putExtra("isFromSetting", "SettingsActivity");
                // finish only marks this activity to close once the current call returns, so the
                // startActivity below still runs and the settings screen is dropped from the back
                // stack.
                this.finish();
                break;
            case R.id.settingsStoreLocatorLL:
                sendToStoreLocator();
                break;
            case R.id.settingsWithdrawCommissionLL:
                intent = new Intent(this, WithdrawCommissionActivity.class);
                break;
            default:
                // Any view id not listed above that is wired to goTo falls here and shows the
                // disabled dialog.
                featureDisabled();
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Logs out the user and navigates to the PreSignInActivity
     * @param view The clicked view
     */
    public void logOut(View view) {
        CustomAppCompatActivity.goToPreSignInActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Only show Pravana settings if not Canada and enabled in settings
        if (!LoxaBeautyApp.getInstance().isCanadaFlavor() &&
                PreferencesService.getInstance().isPravanaSettingEnabled()) {
            // The Pravana row and its companion view are made visible only when both conditions
            // hold; otherwise they keep the visibility set by the layout.
            findViewById(R.id.settingsShopAtPravanaLL).setVisibility(View.VISIBLE);
            findViewById(R.id.pravanaView).setVisibility(View.VISIBLE);
        }

        // Change the shop text for the Canada flavor
        TextView shopAtCurrentAppTextView = (TextView) findViewById(R.id.settingsShopAtCosmoTV);
        LinearLayout bssl = (LinearLayout) findViewById(R.id.settingsBeautyScriptSettingsLL);
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            shopAtCurrentAppTextView.setText(R.string.shop_at_cosmo_canada);
        } else {
            shopAtCurrentAppTextView.setText(R.string.shop_at_cosmo);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        toolbarFragment = (ToolbarFragment)
                fragmentManager.findFragmentById(R.id.settingsToolbarFragment);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 5 is the request code used for the location permission
        if (requestCode == 5) {
            // An empty grantResults array is treated as a denial, as is any first result other
            // than PERMISSION_GRANTED.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendToStoreLocator();
            } else {
                PermissionService.getInstance().manageDeniedPermissions(
                        this,
                        permissions,
                        getString(R.string.get_location_permissions_warning));
            }
        }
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
        // Paired with decreaseApiCallsCount in onResume, which the lifecycle always runs after
        // onStart.
        initApiCallsTiming(1);
    }
}
