/*
 * Lets the logged-in stylist edit a card number and a billing postal code, then saves them through
 * StylistService. onCreate fills the number field from the logged-in stylist. The number can also
 * be filled by opening a scanner activity once permission code 3 is granted, and the scanned value
 * comes back through onActivityResult. Saving checks both fields, shows a loading dialog, and
 * sends a new Stylist that holds only the two values. On success the activity finishes with
 * RESULT_OK, and the Canada flavor check sets both the zip field's length cap and the minimum
 * length enforced on save.
 */
package com.jaldalix.stylist.view.setting;

import app.util.TextHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.registration.ScanCosmprofCardActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class EditCosmoprofCardActivity extends CustomAppCompatActivity {

    public static final String TAG = EditCosmoprofCardActivity.class.getName();

    /**
     * Request code passed to startActivityForResult when opening the scanner, and matched again in
     * onActivityResult.
     */
    public static final int SCAN_COSMOPROF_CARD_NUMBER = 1;

    public EditText editCosmoprofCardNumberET;
    public EditText editCosmoprofCardZipcodeET;
    public ToolbarFragment toolbarFragment;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void findZipcode(View view) {
        LoxaBeautyDialogUtils.getRegistrationHelpDialog(this).show();
    }

    public void getCosmoprofCard(View view) {
        // open the browser on the sign-up page
        String cosmprofSignUpUrl;
        // Chooses the regional sign-up page from the app's user region.
        if(LoxaBeautyApp.getInstance().isUsaUser()) {
            cosmprofSignUpUrl = "https://www.beautysupply.example/signup";
        }
        else {
            cosmprofSignUpUrl = "https://ca.beautysupply.example/signup";
        }
        Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(cosmprofSignUpUrl));

        // Without this check, startActivity would throw ActivityNotFoundException when no app
        // handles ACTION_VIEW, so a dialog is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_a_browser_app_installed);
        }
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK shows the scanning error dialog, and so does an unknown
        // request code. This includes the user backing out of the scanner.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCAN_COSMOPROF_CARD_NUMBER:
                    if(data != null) {
                        String cosmoprofCardNumber = data.getStringExtra("cosmoprofCardNumber");
                        editCosmoprofCardNumberET.setText(cosmoprofCardNumber);
                        // The selection index equals the text length, so a 10-character number
                        // puts the cursor at position 10.
                        editCosmoprofCardNumberET.setSelection(cosmoprofCardNumber.length()); //Sets the cursor to the end of text
                    }
                    else {
                        LoxaBeautyDialogUtils.showCustomDialog(this, R.string.error_while_scanning);
                    }
                    break;
                default:
                    LoxaBeautyDialogUtils.showCustomDialog(this, R.string.error_while_scanning);
                    break;
            }
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.error_while_scanning);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cosmoprof_card);

        editCosmoprofCardNumberET = (EditText) findViewById(R.id.editCosmoprofCardNumberET);
        editCosmoprofCardZipcodeET = (EditText) findViewById(R.id.editCosmoprofCardZipcodeET);

        // setFilters replaces every filter already on the field, so this single length filter is
        // the only one left.
        InputFilter[] filterArray = new InputFilter[1];

        if(LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            editCosmoprofCardZipcodeET.setHint(R.string.five_digit_billing_zip_code_canada);
            // Canada allows up to 7 characters while saving needs at least 6, so 6 or 7 pass. The
            // US cap of 5 equals its minimum of 5, so exactly 5 are needed.
            filterArray[0] = new InputFilter.LengthFilter(7);
        }
        else {
            editCosmoprofCardZipcodeET.setHint(R.string.five_digit_billing_zip_code);
            filterArray[0] = new InputFilter.LengthFilter(5);
        }

        editCosmoprofCardZipcodeET.setFilters(filterArray);

        final Stylist stylist;
        LoxaBeautyApp app = LoxaBeautyApp.getInstance();

        // Prefills the number only when a stylist is logged in; the zip field always starts empty.
        if((stylist = app.getLoggedInStylist()) != null) {
            editCosmoprofCardNumberET.setText(stylist.getCpCardNumber());
        }

        FragmentManager fm = getSupportFragmentManager();
        toolbarFragment = (ToolbarFragment) fm.findFragmentById(R.id.editDigitalCardToolbarFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Matches the code 3 given to hasPermission in scanCosmoprofCardNumber. On a grant,
            // scanning is retried with a null view, which that method ignores.
            case 3: // Scan cosmeproof card
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanCosmoprofCardNumber(null);
                }
                else {
                    PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.scan_code_permissions_warning));
                }
                break;
        }
    }

    public void scanCosmoprofCardNumber(View view) {
        // When this returns false the scanner is not opened here; it opens once a grant reaches
        // onRequestPermissionsResult with code 3.
        if(PermissionService.getInstance().hasPermission(this, 3, null)) {
            Intent intent = new Intent(this, ScanCosmprofCardActivity.class);
            startActivityForResult(intent, SCAN_COSMOPROF_CARD_NUMBER);
        }
    }

    public void updateCosmoprofCardNumberAndZipcode(View view) {
        // Both values are trimmed, so input made only of spaces counts as empty.
        String cosmeprofCardNumber = TextHelper.getTrimmedText(editCosmoprofCardNumberET);
        String zipCode = TextHelper.getTrimmedText(editCosmoprofCardZipcodeET);
        int minZipcodeLength;
        int zipcodeLengthErrorRes;

        if(LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            minZipcodeLength = 6;
            zipcodeLengthErrorRes = R.string.zipcode_number_length_canada;
        }
        else {
            minZipcodeLength = 5;
            zipcodeLengthErrorRes = R.string.zipcode_number_length;
        }
        // The card number is checked before the zip, and only the first failing check shows a
        // dialog. For example, with the US flavor a 4-digit zip fails because 4 is less than 5.
        if(TextUtils.isEmpty(cosmeprofCardNumber)) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.enter_a_cosmoprof_card_or_account_number);
        }
        else if (TextUtils.isEmpty(zipCode) || zipCode.length() < minZipcodeLength) {
            LoxaBeautyDialogUtils.showCustomDialog(this, zipcodeLengthErrorRes);
        }
        else {
            // Update the Stylist object with entered data
            final Stylist stylistToBeUpdated = new Stylist();
            // A fresh Stylist carries only the two edited fields to the update call.
            stylistToBeUpdated.setCpCardNumber(cosmeprofCardNumber);
            stylistToBeUpdated.setBillingZip(zipCode);

            // The same dialog is dismissed in both callbacks, so it closes whether the update
            // succeeds or fails.
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);

            loadingDialog.show();

            StylistService.getInstance().update(stylistToBeUpdated, new SimpleResponse() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    // An empty intent with RESULT_OK tells the calling activity the update
                    // succeeded.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(String message) {
                    loadingDialog.dismiss();
                    // Only the exact message "Unauthorized" sends the user to pre-sign-in; any
                    // other message is shown as it is.
                    if (message.equals("Unauthorized")) {
                        goToPreSignInActivity(EditCosmoprofCardActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(EditCosmoprofCardActivity.this, message);
                    }
                }
            });
        }
    }
}
