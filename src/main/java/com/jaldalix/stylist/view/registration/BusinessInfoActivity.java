/*
 * Collects a salon's business details during registration, checks them and creates the salon
 * through SalonService. onCreate binds the fields, sets the zip length limit by app flavor and
 * installs a state spinner adapter. It then loads the states and prefills the text fields from a
 * LoginDto passed in the intent under LOGIN_INFO. next() validates the input and posts the salon.
 * On success it opens the alert or store notification screen, depending on the marketing opt-in,
 * and finishes.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.SalonService;
import com.jaldalix.sdk.service.implementation.StateService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class BusinessInfoActivity extends CustomAppCompatActivity {

    public static final String TAG = BusinessInfoActivity.class.getName();
    /**
     * Intent extra key for the LoginDto used to prefill the form.
     */
    public static final String LOGIN_INFO = "logininfo";

    /**
     * Null when the intent carries no login extra; it is read again after the salon is created to
     * pick the next screen.
     */
    public LoginDto loginInfo;

    public EditText businessInfoNameET;
    public EditText businessInfoPhoneET;
    public EditText businessInfoAddressET;
    public EditText businessInfoSuiteAptET;
    public EditText businessInfoCityET;
    public EditText businessInfoZipcodeET;
    public Spinner businessInfoStateSP;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_business_info);

        businessInfoPhoneET = findViewById(R.id.businessInfoPhoneET);
        // Formats the number while typing; next() strips the formatting characters again before
        // checking the length.
        businessInfoPhoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        businessInfoNameET = findViewById(R.id.businessInfoNameET);
        businessInfoAddressET = findViewById(R.id.businessInfoAddressET);
        businessInfoSuiteAptET = findViewById(R.id.businessInfoSuiteAptET);
        businessInfoCityET = findViewById(R.id.businessInfoCityET);
        businessInfoZipcodeET = findViewById(R.id.businessInfoZipcodeET);
        // A single length filter; setFilters replaces any filters the field already had.
        InputFilter[] FilterArray = new InputFilter[1];
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            businessInfoZipcodeET.setHint(R.string.zipcode_canada);
            FilterArray[0] = new InputFilter.LengthFilter(7); // 6-character canadian postal code with an additional space in between (ie: A1B 1C1)
        } else {
            businessInfoZipcodeET.setHint(R.string.zipcode);
            FilterArray[0] = new InputFilter.LengthFilter(5); // zipcode common length
        }
        businessInfoZipcodeET.setFilters(FilterArray);
        businessInfoStateSP = findViewById(R.id.businessInfoStateSP);

        // The closed spinner draws position 0 in gray like a hint and any other item in black.
        // Dropdown rows use the platform layout set below and are not recolored.
        ArrayAdapter<State> adapter = new ArrayAdapter<State>(this, R.layout.spinner_item) {

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView,parent);
                if (position == 0) view.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_184));
                else view.setTextColor(Color.BLACK);
                return view;
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        businessInfoStateSP.setAdapter(adapter);

        loadStates();

        loginInfo = getIntent().getParcelableExtra(LOGIN_INFO);
        if (loginInfo != null) {
            // Only text fields are filled here; the state is selected once the state list arrives.
            preloadInfo();
        }
    }

    @Override
    public void onBackPressed() {
        LoxaBeautyUtils.goToDashboard(this);
        super.onBackPressed();
    }

    private void loadStates() {
        // One pending call is counted for the state request.
        initApiCallsTiming(1);

        final Dialog progressDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        progressDialog.show();

        StateService.getInstance().getListWithLabel(new Response<List<State>>() {
            @Override
            public void onError(String errorMsg) {
                progressDialog.dismiss();
                // An "Unauthorized" message sends the user to the pre-sign-in screen; any other
                // message is shown in a dialog.
                if (errorMsg.equals("Unauthorized")) {
                    goToPreSignInActivity(BusinessInfoActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(BusinessInfoActivity.this, errorMsg);
                }
                decreaseApiCallsCount();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(List<State> stateList) {
                progressDialog.dismiss();

                ((ArrayAdapter<State>) businessInfoStateSP.getAdapter()).addAll(stateList);

                // Selects the first state whose region code equals the saved businessState. For
                // example, a match at index 2 calls setSelection(2). With no match the selection
                // is left unchanged.
                if (loginInfo != null && loginInfo.businessState != null) {
                    for (int i = 0; i < stateList.size(); i++) {
                        State state = stateList.get(i);
                        if (loginInfo.businessState.equals(state.getRegionCode())) {
                            businessInfoStateSP.setSelection(i);
                            break;
                        }
                    }
                    decreaseApiCallsCount();
                }
            }
        });
    }

    /**
     * Copies the saved business fields into the inputs; the state spinner is handled in
     * loadStates.
     */
    private void preloadInfo() {
        businessInfoNameET.setText(loginInfo.businessName);
        businessInfoPhoneET.setText(loginInfo.businessPhone);
        businessInfoAddressET.setText(loginInfo.businessAddress1);
        businessInfoSuiteAptET.setText(loginInfo.businessAddress2);
        businessInfoCityET.setText(loginInfo.businessCity);
        businessInfoZipcodeET.setText(loginInfo.businessZip);
    }

    public void next(View view) {
        String name = TextHelper.getTrimmedText(businessInfoNameET);
        // Removes parentheses, slash, hyphen, the letter N, comma, period, asterisk, semicolon,
        // hash, plus and spaces. "(555) 555-0100" becomes "5555550100", 10 characters, and passes.
        // "+1 (555) 555-0100" becomes "15555550100", 11 characters, and is rejected.
        String phone = businessInfoPhoneET.getText().toString().trim().replaceAll("[(/)\\-N,.*;#+ ]", "");
        String address1 = TextHelper.getTrimmedText(businessInfoAddressET);
        // The suite/apartment line is optional and is not part of the required-field check.
        String address2 = TextHelper.getTrimmedText(businessInfoSuiteAptET);
        String city = TextHelper.getTrimmedText(businessInfoCityET);
        String zipcode = TextHelper.getTrimmedText(businessInfoZipcodeET);
        // Null when the spinner has no items, in which case the state check below fails.
        State state = (State) businessInfoStateSP.getSelectedItem();
        String stateString = "";
        int stateError = R.string.select_a_state;
        // Despite the name, this is the minimum accepted length; the input filter sets the
        // maximum. The US field therefore needs exactly 5 characters. In Canada, "A1B1C1" (6) and
        // "A1B 1C1" (7) both pass.
        int MAX_ZIP_CODE = 5;
        int ZIP_CODE_ERROR_TEXT = R.string.zipcode_number_length;

        if (state != null) {
            stateString = state.getRegionCode();
        }

        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            MAX_ZIP_CODE = 6;
            stateError = R.string.select_a_state_canada;
            ZIP_CODE_ERROR_TEXT = R.string.zipcode_number_length_canada;
        }

        // Empty required fields are reported first. After that come the phone length, the state
        // and the zip length, and only the first failure is shown.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address1) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(zipcode)) {
            if (phone.length() != 10) {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.phone_number_length);
            } else if (TextUtils.isEmpty(stateString)) {
                LoxaBeautyDialogUtils.showCustomDialog(this, stateError);
            } else if (zipcode.length() < MAX_ZIP_CODE) {
                LoxaBeautyDialogUtils.showCustomDialog(this, ZIP_CODE_ERROR_TEXT);
            } else {
                // Built from the trimmed values and the digits-only phone; address2 may be an
                // empty string.
                Salon salon = new Salon();
                salon.setName(name);
                salon.setPhone(phone);
                salon.setAddress1(address1);
                salon.setAddress2(address2);
                salon.setCity(city);
                salon.setState(stateString);
                salon.setZip(zipcode);

                final Dialog progressDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
                progressDialog.show();

                // The button only triggers the request; the screen stays open until a callback
                // runs.
                SalonService.getInstance().add(salon, new SimpleResponse() {
                    @Override
                    public void onError(String errorMsg) {
                        progressDialog.dismiss();
                        if (errorMsg.equals("Unauthorized")) {
                            goToPreSignInActivity(BusinessInfoActivity.this);
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(BusinessInfoActivity.this, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        // check if user opted-in marketing emails
                        if (loginInfo != null && loginInfo.marketingEmailsOptin) {
                            // show alert for notifications
                            startActivity(new Intent(BusinessInfoActivity.this, AlertNotificationsActivity.class));
                        } else {
                            // show app store notifications
                            startActivity(new Intent(BusinessInfoActivity.this, StoreNotificationsActivity.class));
                        }
                        // Closes this screen so that going back from the notification screen does
                        // not return here.
                        finish();
                    }
                });
            }
        } else {
            // Shown when name, phone after stripping, address, city or zip is empty.
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_fill_in_all_the_fields);
        }
    }
}
