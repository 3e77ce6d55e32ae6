/*
 * Collects first name, last name, phone and ZIP or postal code, validates them in a fixed order
 * and sends them to CrmService.lookUpCard. The app flavor, read from LoxaBeautyApp, decides the
 * ZIP field's hint and length cap in onCreate and also which postal rule lookUpCard applies, so
 * those two places must change together. A successful reply is put in the intent under
 * ViewConstants.CARD_LOOKUP_DETAILS, and CosmoprofCardActivity opens on top of this screen. This
 * screen stays underneath with its fields still filled.
 */
package com.jaldalix.stylist.view.login;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.dto.CardLookUpDto;
import com.jaldalix.sdk.service.implementation.CrmService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.setting.CosmoprofCardActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Finds a CosmoProf card without an app account, from first and last name, phone and ZIP (postal
 * code in Canada), and shows the card found in CosmoprofCardActivity ("cardLookUpDetails").
 */
public class LookUpCardActivity extends CustomAppCompatActivity {

    public static final String TAG = LookUpCardActivity.class.getName();

    public EditText lookUpCardFirstNameET;
    public EditText lookUpCardLastNameET;
    public EditText lookUpCardPhoneET;
    public EditText lookUpCardZipCodeET;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_up_card);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        lookUpCardFirstNameET = findViewById(R.id.lookUpCardFirstNameET);
        lookUpCardLastNameET = findViewById(R.id.lookUpCardLastNameET);
        lookUpCardPhoneET = findViewById(R.id.lookUpCardPhoneET);
        lookUpCardZipCodeET = findViewById(R.id.lookUpCardZipCodeET);

        // The array holds one length filter, and setFilters replaces any filters the layout gave
        // the field, so only this cap applies.
        InputFilter[] filterArray = new InputFilter[1];
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            lookUpCardZipCodeET.setHint(R.string.zipcode_canada);
            // 6-character postal code with an optional space in between (A1B 1C1)
            filterArray[0] = new InputFilter.LengthFilter(7);
        } else {
            lookUpCardZipCodeET.setHint(R.string.zipcode);
            // The US cap equals ZIPCODE_LENGTH, which lookUpCard also requires as a minimum, so a
            // US entry that passes has exactly that many characters.
            filterArray[0] = new InputFilter.LengthFilter(ViewConstants.ZIPCODE_LENGTH);
        }
        lookUpCardZipCodeET.setFilters(filterArray);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Click handler of the look-up button. Each field is checked in screen order and the first
     * problem is shown in a dialog.
     */
    public void lookUpCard(View view) {
        final String firstName = TextHelper.getTrimmedText(lookUpCardFirstNameET);
        final String lastName = TextHelper.getTrimmedText(lookUpCardLastNameET);
        // Only the digits are sent, so "(555) 123-4567" becomes "5551234567".
        final String phone = TextHelper.getTrimmedText(lookUpCardPhoneET).replaceAll("[^\\d]", "");
        final String zipCode = TextHelper.getTrimmedText(lookUpCardZipCodeET);
        // The flavor is read again here, so the postal rule chosen below follows the same flag
        // that set the field's cap.
        boolean isCanada = LoxaBeautyApp.getInstance().isCanadaFlavor();

        // Only the first failure is shown. For example, with an empty last name and a seven-digit
        // phone, only the last-name message appears; the phone length is reported once the last
        // name is filled in.
        if (TextUtils.isEmpty(firstName)) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_your_first_name);
        } else if (TextUtils.isEmpty(lastName)) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_your_last_name);
        } else if (TextUtils.isEmpty(phone)) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_your_phone_number);
        } else if (phone.length() != ViewConstants.PHONE_NUMBER_LENGTH) {
            // The length is compared after every non-digit has been removed. "(555) 123-4567"
            // counts as ten digits, while "555-1234" counts as seven.
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.phone_number_length);
        } else if (isCanada && (zipCode.replaceAll("\\s+", "").length() < ViewConstants.ZIPCODE_LENGTH_CANADA
                || !LoxaBeautyUtils.isValidPostalCode(zipCode))) {
            // This branch is reached when the length without whitespace is too short or
            // isValidPostalCode rejects the text. Because spaces are removed first, "A1B 1C1" is
            // measured as the six characters "A1B1C1", while the format check still receives the
            // text as typed.
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.postalcode_error);
        } else if (!isCanada && (zipCode.length() < ViewConstants.ZIPCODE_LENGTH
                || !LoxaBeautyUtils.isValidZipCode(zipCode))) {
            // For the US flavor the raw text is measured with any spaces included, and then
            // isValidZipCode must accept it.
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.zip_code_error);
        } else if (!LoxaBeautyUtils.isInternetAvailable()) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.no_internet_connection_available);
        } else {
            hideSoftKeyboard();

            // Each tap creates a new loading dialog. Each callback dismisses the one it captured,
            // so dialogs from earlier taps do not interfere.
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false, false);
            loadingDialog.show();

            // No reCAPTCHA client is part of this build (BuildConfig.IS_GOOGLE_RECAPTCHA_ENABLED
            // is false), so no token is sent and the look-up goes to the v1 endpoint.
            CrmService.getInstance().lookUpCard(firstName, lastName, phone, zipCode, null, new Response<CardLookUpDto>() {
                @Override
                public void onSuccess(CardLookUpDto cardLookUpDto) {
                    loadingDialog.dismiss();

                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Card_Lookup_Success", null);
                    recordCustomUrbanEvent(EventCategory.CARD_LOOKUP.getName(), "Card Lookup Success", 1);

                    // The whole reply object is passed on. This activity is not finished, so Back
                    // from the card screen returns to the filled form.
                    Intent intent = new Intent(LookUpCardActivity.this, CosmoprofCardActivity.class);
                    intent.putExtra(ViewConstants.CARD_LOOKUP_DETAILS, cardLookUpDto);
                    startActivity(intent);
                }

                @Override
                public void onError(String message) {
                    loadingDialog.dismiss();

                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Card_Lookup_Failed", null);
                    recordCustomUrbanEvent(EventCategory.CARD_LOOKUP.getName(), "Card Lookup Failed", 1);

                    // The server's message is shown as received, and the fields stay filled for
                    // another try.
                    LoxaBeautyDialogUtils.showCustomDialog(LookUpCardActivity.this, message);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The count of 1 set here is followed by the single decreaseApiCallsCount call in
        // onResume, because opening this screen makes no request.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }
}
