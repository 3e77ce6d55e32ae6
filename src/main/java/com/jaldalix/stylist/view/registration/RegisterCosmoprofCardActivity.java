/*
 * Collects a card or account number and a billing zip code and checks them against the server
 * before moving on to sign-in. The card number can be typed in, prefilled from an intent extra, or
 * scanned. Scanning runs through a camera permission check that uses request code 3, then starts
 * ScanCosmprofCardActivity for a result, which lands in onActivityResult.
 * checkCosmoprofCardNumberAndZipcode validates the inputs and calls searchByCardOrAccountNumber. A
 * match opens SignInActivity. A 404 offers a link taken from the error callback, and any other
 * error shows the server message. Length rules depend on the Canada flavor in both onCreate and
 * the check.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.login.SignInActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RegisterCosmoprofCardActivity extends CustomAppCompatActivity {

    public static final String TAG = RegisterCosmoprofCardActivity.class.getName();
    /**
     * This request code ties the scan launch in scanCosmoprofCardNumber to its handling in
     * onActivityResult.
     */
    public static final int SCAN_COSMOPROF_CARD_NUMBER = 1;

    public EditText registerCosmoprofCardNumberET;
    public EditText registerCosmoprofCardZipcodeET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_register_cosmoprof_card);

        String cosmoprofCardNumber = getIntent().getStringExtra("cosmoprofCardNumber");
        String cosmoprofZipcode = getIntent().getStringExtra("zipCode");

        registerCosmoprofCardNumberET = findViewById(R.id.registerCosmoprofCardNumberET);
        if (!TextUtils.isEmpty(cosmoprofCardNumber)) {
            registerCosmoprofCardNumberET.setText(cosmoprofCardNumber);
        }

        registerCosmoprofCardZipcodeET = findViewById(R.id.registerCosmoprofCardZipcodeET);
        // Canada caps input at 7 characters and the check requires at least 6, so 6 or 7
        // characters pass. Elsewhere the cap and the minimum are both 5, so exactly 5 characters
        // pass.
        InputFilter inputFilter[] = new InputFilter[1];
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            registerCosmoprofCardZipcodeET.setHint(R.string.five_digit_billing_zip_code_canada);
            inputFilter[0] = new InputFilter.LengthFilter(7);
        } else {
            registerCosmoprofCardZipcodeET.setHint(R.string.five_digit_billing_zip_code);
            inputFilter[0] = new InputFilter.LengthFilter(5);
        }
        registerCosmoprofCardZipcodeET.setFilters(inputFilter);

        if (!TextUtils.isEmpty(cosmoprofZipcode)) {
            registerCosmoprofCardZipcodeET.setText(cosmoprofZipcode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every other outcome, including a cancelled scan or a different request code, shows the
        // scan error dialog.
        if (resultCode == RESULT_OK && requestCode == SCAN_COSMOPROF_CARD_NUMBER && data != null) {
            String cosmoprofCardNumber = data.getStringExtra("cosmoprofCardNumber");
            registerCosmoprofCardNumberET.setText(cosmoprofCardNumber);
            // The cursor moves to the end of the scanned number so that further typing appends to
            // it.
            registerCosmoprofCardNumberET.setSelection(cosmoprofCardNumber.length());
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(RegisterCosmoprofCardActivity.this, R.string.error_while_scanning);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 3 is the request code used when asking for the camera to scan the card
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The button handler ignores its view argument, so null is enough to retry the
                // scan once the camera is granted.
                scanCosmoprofCardNumber(null);
            } else {
                PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.scan_code_permissions_warning));
            }
        }
    }

    public void scanCosmoprofCardNumber(View view) {
        // Request code 3 must match the code checked in onRequestPermissionsResult; the scanner
        // starts only when hasPermission returns true.
        if (PermissionService.getInstance().hasPermission(this, 3, null)) {
            Intent intent = new Intent(RegisterCosmoprofCardActivity.this, ScanCosmprofCardActivity.class);
            startActivityForResult(intent, SCAN_COSMOPROF_CARD_NUMBER);
        }
    }

    /**
     * The card number is checked first, then the zip code. Only the trimmed zip length is
     * compared, so in the US flavor "1234" is rejected with the length message and "12345" goes to
     * the server.
     */
    public void checkCosmoprofCardNumberAndZipcode(View view) {
        String cosmoprofCardNumber = TextHelper.getTrimmedText(registerCosmoprofCardNumberET);
        String zipCode = TextHelper.getTrimmedText(registerCosmoprofCardZipcodeET);
        int zipCodeLength;
        int zicodeLengthMsgResId;
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            zipCodeLength = 6;
            zicodeLengthMsgResId = R.string.zipcode_number_length_canada;
        } else {
            zipCodeLength = 5;
            zicodeLengthMsgResId = R.string.zipcode_number_length;
        }
        if (TextUtils.isEmpty(cosmoprofCardNumber)) {
            LoxaBeautyDialogUtils.showCustomDialog(RegisterCosmoprofCardActivity.this, R.string.enter_a_cosmoprof_card_or_account_number);
        } else if (!TextUtils.isEmpty(zipCode) && zipCode.length() >= zipCodeLength) {
            // Both server callbacks dismiss this dialog before showing anything else.
            final Dialog loading = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            loading.show();
            SessionService.getInstance().searchByCardOrAccountNumber(cosmoprofCardNumber, zipCode, new SimpleResponse() {
                @Override
                public void onSuccess() {
                    loading.dismiss();
                    Intent signInIntent = new Intent(RegisterCosmoprofCardActivity.this, SignInActivity.class);
                    // The alreadySignUp extra tells SignInActivity that the card matched an
                    // existing registration.
                    signInIntent.putExtra("alreadySignUp", true);
                    RegisterCosmoprofCardActivity.this.startActivity(signInIntent);
                }

                @Override
                public void onError(int statusCode, String errorMessage, final String url) {
                    loading.dismiss();

                    // A 404 gets a two-button dialog. "Take me there" opens the URL supplied by
                    // the error callback, and "try again" only closes the dialog.
                    if (statusCode == 404) {
                        LoxaBeautyDialogUtils.showCustomDialog(RegisterCosmoprofCardActivity.this,
                                getString(R.string.error_message),
                                getString(R.string.take_me_there),
                                getString(R.string.try_again),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        // Without an app that can view the URL, the tap silently
                                        // does nothing.
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(RegisterCosmoprofCardActivity.this, errorMessage);
                    }
                }
            });
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(RegisterCosmoprofCardActivity.this, zicodeLengthMsgResId);
        }
    }

    public void findZipcode(View view) {
        LoxaBeautyDialogUtils.getRegistrationHelpDialog(this).show();
    }

    public void goBack(View view) {
        finish();
    }

    public void getCosmoprofCard(View view) {

        String cosmoprofCardUrl;
        // The signup page is chosen by isUsaUser, not by the Canada flavor used for the zip rules.
        if (LoxaBeautyApp.getInstance().isUsaUser()) {
            cosmoprofCardUrl = "https://www.cosmoprofbeauty.com/signup";
        } else {
            cosmoprofCardUrl = "https://www.cosmoprofbeauty.ca/signup";
        }
        Intent cosmoprofCardIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cosmoprofCardUrl));
        // When no browser resolves the intent, an explanatory dialog is shown instead.
        if (cosmoprofCardIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(cosmoprofCardIntent);
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_a_browser_app_installed);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on every
        // view of this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // initApiCallsTiming(1) runs in onStart, before the matching decreaseApiCallsCount in
        // onResume, following the lifecycle order.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }
}
