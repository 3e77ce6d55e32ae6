/*
 * Drives the find-account screen. The user enters a card number and either a US ZIP or a Canadian
 * postal code; the card number can also be filled in by a card scan. Text watchers validate both
 * fields and enable the find button only when both pass. The button handler sends the card number
 * and code last captured by enableFindMyAcctBtn to SessionService.findMyAccount. It then branches
 * on the returned account status: it opens sign-in, flags a field, or stacks a confirmation
 * fragment. Country radio buttons reset both fields and re-run the code field setup, and most user
 * actions log a Firebase event plus a custom event under the create-account category.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.createaccount.FindMyAccountModel;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.NavigateToDashBoard;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

/**
 * This class is used to find my cosmoprof account.
 */
public class CreateAccountActivity extends CustomAppCompatActivity implements NavigateToDashBoard, AccountInterface {
    /**
     * Also used as the screen name reported to Firebase in onResume.
     */
    public static final String TAG = CreateAccountActivity.class.getName();
    /**
     * Has the same value as the literal request code 1 that scanCosmoprofCardNumber passes and
     * onActivityResult checks.
     */
    public static final int SCAN_COSMOPROF_CARD_NUMBER = 1;
    /**
     * Static, so a listener set through setOnPravanaSuccessListener is shared by every instance
     * and outlives the activity; navigateToDashboard forwards to it only when it is non-null.
     */
    public static PravanaSuccessListener pravanaSuccessListeners;
    public TextInputLayout zipCodeLayout = null;
    public TextInputEditText zipCodeET = null;
    public FirebaseAnalytics firebaseAnalytics;
    public TextView findMembershipTv = null;
    public TextView createAccInfoTv = null;
    /**
     * Written only by the code field watcher; enableFindMyAcctBtn needs it true, plus a non-empty
     * card number, before it enables the button.
     */
    public boolean isValidZipcode = false;
    /**
     * This and the card number are snapshots taken in enableFindMyAcctBtn; findMyAccount sends
     * these fields rather than reading the inputs, so they hold whatever the inputs contained at
     * the last enableFindMyAcctBtn call.
     */
    public String zipCode;
    public String cosmoprofCardNumber;
    public Button btnFindAcct;
    public TextInputLayout cardNumberLayout;
    public TextInputEditText cardNumberET;
    /**
     * Assigned only when findMyAccount adds the confirmation fragment; close reads it to pop that
     * fragment.
     */
    public FragmentManager mFragmentManager;
    public RadioGroup selectCountryRg;
    public RadioButton selectCountryUsaRb, selectCountryCanadaRb;

    public static void setOnPravanaSuccessListener(PravanaSuccessListener listener) {
        pravanaSuccessListeners = listener;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so view inflation for this activity passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void close(View view) {
        // Pops the top back-stack entry, normally the confirmation fragment added by
        // findMyAccount; with an empty stack nothing happens.
        int mStackLevel = mFragmentManager.getBackStackEntryCount();
        if (mStackLevel > 0) {
            mFragmentManager.popBackStackImmediate();
        }

    }

    public void disableFindMyAcctBtn() {
        btnFindAcct.setBackgroundColor(getResources().getColor(R.color.slate));
        btnFindAcct.setEnabled(false);
    }

    private void enableFindMyAcctBtn() {
        // Re-reads both inputs on every call so the values later sent by findMyAccount match what
        // enabled the button; if the code is not marked valid or the card number is empty, the
        // button is left as it is.
        cosmoprofCardNumber = cardNumberLayout.getEditText().getText().toString();
        zipCode = zipCodeLayout.getEditText().getText().toString();
        if (isValidZipcode && !cosmoprofCardNumber.isEmpty()) {
            btnFindAcct.setBackgroundColor(getResources().getColor(R.color.slate));
            btnFindAcct.setEnabled(true);
        }
    }

    /**
     * This method is used to call the API when user click on find my account button.
     *
     * @param view represents the view.
     */
    public void findMyAccount(View view) {
        // Without a connection no request is sent and a dialog reports it instead.
        if (LoxaBeautyUtils.isInternetAvailable()) {
            // Non-cancellable loading dialog; each callback dismisses it before doing anything
            // else.
            Dialog dialog = LoxaBeautyDialogUtils.getLoadingDialog(CreateAccountActivity.this, false, false);
            dialog.show();
            SessionService.getInstance()
                    .findMyAccount(cosmoprofCardNumber, zipCode, new Response<FindMyAccountModel>() {
                        @Override
                        public void onError(int responseCode, String message) {
                            // A request error gets the same generic failure texts as a failed
                            // status, but no field is marked.
                            dialog.dismiss();

                            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                            firebaseAnalytics.logEvent("Find_My_Account_Failed", null);
                            recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                                    "Find My Account Failed", 1);
                            findMembershipTv.setText(getString(R.string.create_account_error_text));
                            findMembershipTv.setTextColor(ContextCompat.getColor(CreateAccountActivity.this, R.color.sign_in_error));
                            createAccInfoTv.setText(getString(R.string.create_acc_info_error_text));
                        }

                        @Override
                        public void onSuccess(FindMyAccountModel findMyAccountModel) {
                            Bundle bndle = new Bundle();
                            dialog.dismiss();
                            // AccountExists means the card already has an account, so sign-in
                            // opens with alreadySignUp set to true and this screen finishes.
                            if (findMyAccountModel.getAccountStatus() != null && findMyAccountModel.getAccountStatus().equals("AccountExists")) {
                                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                                firebaseAnalytics.logEvent("Find_My_Account_Success", null);
                                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                                        "Find My Account Success", 1);
                                Intent signIn = new Intent(CreateAccountActivity.this, SignInActivity.class);
                                signIn.putExtra("alreadySignUp", true);
                                startActivity(signIn);
                                finish();
                            } else if (findMyAccountModel.getAccountStatus() != null && findMyAccountModel.getAccountStatus().equals("CardNotFound")) {
                                // CardNotFound shows the generic failure texts plus an error on
                                // the card field, which then takes focus.
                                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                                firebaseAnalytics.logEvent("Find_My_Account_Failed", null);
                                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                                        "Find My Account Failed", 1);
                                findMembershipTv.setText(getString(R.string.create_account_error_text));
                                findMembershipTv.setTextColor(ContextCompat.getColor(CreateAccountActivity.this, R.color.sign_in_error));
                                createAccInfoTv.setText(getString(R.string.create_acc_info_error_text));
                                cardNumberLayout.setError(getString(R.string.card_not_valid));
                                cardNumberLayout.requestFocus();
                            } else if (findMyAccountModel.getAccountStatus() != null && findMyAccountModel.getAccountStatus().equals("ZipCodeMissmatch")) {
                                // ZipCodeMissmatch shows the generic texts; the error on the code
                                // field uses postal-code wording when isCanadaFlavor is true and
                                // ZIP wording otherwise.
                                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                                firebaseAnalytics.logEvent("Find_My_Account_Failed", null);
                                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                                        "Find My Account Failed", 1);
                                findMembershipTv.setText(getString(R.string.create_account_error_text));
                                findMembershipTv.setTextColor(ContextCompat.getColor(CreateAccountActivity.this, R.color.sign_in_error));
                                createAccInfoTv.setText(getString(R.string.create_acc_info_error_text));
                                if (LoxaBeautyApp.getInstance().isCanadaFlavor())
                                    zipCodeLayout.setError(getString(R.string.postalcode_error));
                                else
                                    zipCodeLayout.setError(getString(R.string.zip_code_error));
                                zipCodeLayout.requestFocus();
                            } else if (findMyAccountModel.getAccountStatus() != null && findMyAccountModel.getAccountStatus().equals("InvalidEmailException")) {
                                // InvalidEmailException uses the server's message both as the
                                // analytics event name and as the info text shown to the user.
                                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                                firebaseAnalytics.logEvent(findMyAccountModel.getMessage(), null);
                                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                                        findMyAccountModel.getMessage(), 1);
                                findMembershipTv.setText(getString(R.string.create_account_error_text));
                                findMembershipTv.setTextColor(ContextCompat.getColor(CreateAccountActivity.this, R.color.sign_in_error));
                                createAccInfoTv.setText(findMyAccountModel.getMessage());
                            } else {
                                // Any other status, including a null one, counts as success and
                                // stacks CreateAccountConfirmFragment over the form.
                                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                                firebaseAnalytics.logEvent("Find_My_Account_Success", null);
                                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                                        "Find My Account Success", 1);
                                mFragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                                // The fragment receives the card number, a zipCodeState flag that
                                // is always the string true, and the CRM data from the response.
                                bndle.putString("cosmoProfCardNumber", cosmoprofCardNumber);
                                bndle.putString("zipCodeState", "true");
                                bndle.putParcelable("FindMyAccData", findMyAccountModel.getCustomerCRMData());
                                CreateAccountConfirmFragment visitFragment = new CreateAccountConfirmFragment();
                                visitFragment.setArguments(bndle);
                                // Adding the transaction to the back stack is what lets close pop
                                // this fragment later.
                                fragmentTransaction.addToBackStack("createAccountFragment");
                                fragmentTransaction.add(R.id.create_confirmation_fragment, visitFragment);
                                fragmentTransaction.commit();
                            }
                        }
                    });
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.no_internet_connection_available);
        }

    }

    /**
     * This method is used to close this page.
     *
     * @param view represents the view.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * This method is used to move to the sign in page.
     *
     * @param view represents the view.
     */
    public void goToSignIn(View view) {
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Sign_In_Now", null);
        recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                "Sign In Now", 1);
        Intent signinHomeActivityIntent = new Intent(this, SignInActivity.class);
        // Unlike the AccountExists path, this does not finish the current screen, so pressing back
        // returns here.
        startActivity(signinHomeActivityIntent);
    }

    /**
     * This method is used to show the create account help dialog.
     *
     * @param view represents the view.
     */
    public void help(View view) {
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Info_Icon_Tapped_in_Create_Account", null);
        recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                "Info Icon", 1);
        LoxaBeautyDialogUtils.getCreateAccountHelpDialog(this).show();
    }

    @Override
    public void navigateToDashBoard(LoginDto loginDto) {
        // Delegates to the base class's promotional banner check, passing this activity along with
        // fixed false and null arguments.
        fetchPromtionalBannerImageAvailability(loginDto, false, this, false, null);
    }

    @Override
    public void navigateToDashboard(LoginDto loginDto) {
        if (pravanaSuccessListeners != null) {
            pravanaSuccessListeners.onSuccessOrError(loginDto);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 that carries data fills the card field; a cancelled
        // scan or any other result falls to the error branch.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Card_Scan_Success", null);
            recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                    "", 1);
            String scannedCardNumber = data.getStringExtra("cosmoprofCardNumber");
            // Setting the text fires the card watcher, which clears the card error and may enable
            // the button; the selection then puts the cursor at the end.
            cardNumberET.setText(scannedCardNumber);
            cardNumberET.setSelection(scannedCardNumber.length());
        } else {
            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Card_Scan_Failed", null);
            recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                    "", 1);
            cardNumberLayout.setError(getString(R.string.error_while_scanning));
            cardNumberLayout.requestFocus();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_account);
        findMembershipTv = (TextView) findViewById(R.id.find_membership_tv);
        createAccInfoTv = (TextView) findViewById(R.id.create_acc_info_tv);
        zipCodeLayout = (TextInputLayout) findViewById(R.id.zipcode_text_layout);
        zipCodeET = (TextInputEditText) findViewById(R.id.zipCodeET);
        cardNumberLayout = (TextInputLayout) findViewById(R.id.card_no_layout);
        cardNumberET = (TextInputEditText) findViewById(R.id.cardNumberET);
        btnFindAcct = (Button) findViewById(R.id.btn_find_acct);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        selectCountryRg = findViewById(R.id.select_country_rg);
        selectCountryUsaRb = findViewById(R.id.country_us_rb);
        selectCountryCanadaRb = findViewById(R.id.country_canada_rb);
        // Runs before the watchers are attached so the initial hint, key listener and length
        // filter are already in place.
        zipCodeValidateInitialization();
        cardNumberLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty card field shows an error and disables the button; otherwise
                // enableFindMyAcctBtn decides, because the code must also be valid.
                if (editable.toString().isEmpty()) {
                    cardNumberLayout.setError(getString(R.string.please_enter_card_number));
                    disableFindMyAcctBtn();
                } else {
                    enableFindMyAcctBtn();
                    cardNumberLayout.setErrorEnabled(false);
                }
            }
        });
        Objects.requireNonNull(zipCodeLayout.getEditText()).addTextChangedListener(new TextWatcher() {
            // Length of the text before each edit, so afterTextChanged can tell typing, where the
            // text grows, from deleting.
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
                    // When there is a fourth character and it is not a space, whitespace is
                    // stripped and a space is put after the third character, so typing A1B2
                    // becomes A1B 2. The setText call re-enters this watcher, which then finds the
                    // space and only moves the cursor.
                    if (Objects.requireNonNull(zipCodeET.getText()).length() >= 4 && zipCodeET.getText().charAt(3) != ' ') {
                        String postalCode = zipCodeET.getText().toString().replaceAll("\\s+", "");
                        String updatedPostalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3, postalCode.length());
                        zipCodeET.setText(updatedPostalCode);
                        zipCodeET.setSelection(Objects.requireNonNull(zipCodeET.getText()).length());
                    } else if (zipCodeET.getText().length() <= 4 && zipCodeET.getText().toString().contains(" ")) {
                        // Deleting the character after the space leaves A1B followed by a space,
                        // four characters, and trimming turns it back into A1B.
                        zipCodeET.setText(zipCodeET.getText().toString().trim());
                        zipCodeET.setSelection(Objects.requireNonNull(zipCodeET.getText()).length());
                    } else
                        zipCodeET.setSelection(Objects.requireNonNull(zipCodeET.getText()).length());
                    // Needs at least 6 characters and a pass from isValidPostalCode; the
                    // 7-character filter leaves room for a code like A1B 2C3.
                    if (editable.toString().length() < 6 || !LoxaBeautyUtils.isValidPostalCode(editable.toString())) {
                        isValidZipcode = false;
                        zipCodeLayout.setError(getString(R.string.please_enter_your_billing_zip_code_canada));
                        disableFindMyAcctBtn();
                    } else {
                        isValidZipcode = true;
                        enableFindMyAcctBtn();
                        zipCodeLayout.setErrorEnabled(false);
                    }
                } else {
                    // Fewer than 5 characters is always invalid, whatever the validator would say.
                    if (editable.toString().length() < 5) {
                        isValidZipcode = false;
                        zipCodeLayout.setError(getString(R.string.please_enter_your_billing_zip_code));
                        disableFindMyAcctBtn();
                    } else if (!LoxaBeautyUtils.isValidZipCode(editable.toString())) {
                        // Insert the ZIP+4 dash when a sixth digit is typed
                        if ((editable.toString().length() == 6) && (len < editable.toString().length()))
                            editable.insert(5, "-");
                        // Text like 12345-6 stays invalid until enough digits follow. When
                        // deleting back to six characters, len is larger than the new length, so
                        // no dash is re-inserted.
                        isValidZipcode = false;
                        zipCodeLayout.setError(getString(R.string.please_enter_your_billing_zip_code));
                        disableFindMyAcctBtn();
                    } else {
                        isValidZipcode = true;
                        enableFindMyAcctBtn();
                        zipCodeLayout.setErrorEnabled(false);
                    }
                }
            }
        });
        cardNumberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Every editor action is consumed by returning true; only Next moves focus to the
                // code field.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    zipCodeET.requestFocus();
                }
                return true;
            }
        });

        zipCodeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action hides the keyboard, and returning false lets the default
                // handling run as well.
                hideSoftKeyboard();
                return false;
            }
        });

        selectCountryRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button's label text is stored as the selected country.
                RadioButton radioButton = radioGroup.findViewById(i);
                if (radioButton != null)
                    PreferencesService.getInstance().setSelectedCountry(radioButton.getText().toString());
                if (selectCountryUsaRb.isChecked()) {
                    cardNumberET.requestFocus();
                    // Clearing the fields fires both watchers, which set errors on empty input;
                    // disabling errors afterwards hides them again, so this order matters.
                    cardNumberET.setText("");
                    zipCodeET.setText("");
                    cardNumberLayout.setErrorEnabled(false);
                    zipCodeLayout.setErrorEnabled(false);
                    zipCodeLayout.setHint(getString(R.string.five_digit_billing_zip_code));
                    // The card field's input type is changed only in the USA branch.
                    cardNumberET.setInputType(InputType.TYPE_CLASS_NUMBER);
                    zipCodeET.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    cardNumberET.requestFocus();
                    cardNumberET.setText("");
                    zipCodeET.setText("");
                    cardNumberLayout.setErrorEnabled(false);
                    zipCodeLayout.setErrorEnabled(false);
                    zipCodeLayout.setHint(getString(R.string.postal_code_canada));
                    zipCodeET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                }
                // Re-applies the hint, key listener and length filter after setInputType; the
                // choice follows isCanadaFlavor, not which button is checked.
                zipCodeValidateInitialization();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the radio buttons with the app's stored country each time the screen comes back.
        LoxaBeautyApp.getInstance().setSelectedCountryRadioButton(selectCountryUsaRb, selectCountryCanadaRb);
        firebaseAnalytics.setCurrentScreen(this, TAG, null);
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the decreaseApiCallsCount call in onResume.
        initApiCallsTiming(1);
    }

    /**
     * This method is used to move to next page i.e RegisterCardActivity.
     *
     * @param view represents the view.
     */
    public void registerWithCosmoprofCard(View view) {
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Register_For_Card", null);
        recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                "Register For Card", 1);
        Intent intent = new Intent(this, RegisterCardActivity.class);
        startActivity(intent);
    }

    /**
     * This method is used to move to next page i.e ScanCosmprofCardActivity.
     *
     * @param view represents the view.
     */
    public void scanCosmoprofCardNumber(View view) {
        // The scan screen opens only when hasPermission returns true, and its result returns
        // through onActivityResult under request code 1.
        boolean cardCamPermission = PermissionService.getInstance().hasPermission(this, 3, null);
        if (cardCamPermission) {
            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Scanning_CosmoProf_Card", null);
            recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),
                    "Scanning CosmoProf Card", 1);
            startActivityForResult(new Intent(this, ScanCosmprofCardActivity.class), 1);
        }
    }

    public void zipCodeValidateInitialization() {
        InputFilter[] filterArray = new InputFilter[1];
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            zipCodeLayout.setHint(getString(R.string.postal_code_canada));
            // Seven characters leave room for a six-character postal code plus the space the
            // watcher inserts.
            filterArray[0] = new InputFilter.LengthFilter(7);
        } else {
            zipCodeLayout.setHint(getString(R.string.five_digit_billing_zip_code));
            Objects.requireNonNull(zipCodeLayout.getEditText()).setInputType(InputType.TYPE_CLASS_NUMBER);
            // This comes after setInputType because setInputType installs its own key listener,
            // which would reject the dash; digits and a dash within 10 characters fit a ZIP+4 such
            // as 12345-6789.
            Objects.requireNonNull(zipCodeLayout.getEditText()).setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
            filterArray[0] = new InputFilter.LengthFilter(10);
        }
        // setFilters replaces any filters already on the field, so only this length limit applies.
        Objects.requireNonNull(zipCodeLayout.getEditText()).setFilters(filterArray);
    }
}
