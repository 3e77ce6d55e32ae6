/*
 * Email and password sign-in screen. TextWatchers flag field errors as the user types. signIn
 * validates the form and then calls loginOperation, which shows the loading dialog and calls
 * SessionService.login. onError dismisses the dialog and switches the headings to error text.
 * onSuccess encrypts the credentials, stamps the login time and hands the result and this activity
 * on. navigateToDashboard dismisses the dialog, creates the salon on a first login, routes to
 * verification or the dashboard, registers the push token and finishes. The userName and password
 * fields carry the values read before the login call into its success callback.
 */
package com.jaldalix.stylist.view.login;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.SalonService;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.security.SecurityUtils;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.service.UrbanAirshipUtilService;
import com.jaldalix.stylist.service.pushnotification.MyInstanceIDListenerService;
import com.jaldalix.stylist.service.util.GoogleServiceUtils;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.NavigateToDashBoard;
import com.jaldalix.stylist.view.registration.CreateAccountActivity;
import com.jaldalix.stylist.view.registration.RegisterCardActivity;
import com.jaldalix.stylist.view.registration.VerifyAccountActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

public class SignInActivity extends CustomAppCompatActivity implements NavigateToDashBoard {

    public static final String TAG = SignInActivity.class.getName();

    public TextInputLayout signInUserNameET, signInPasswordET;
    public String userName, password;
    public Dialog loadingDialog;
    public FirebaseAnalytics firebaseAnalytics;

    public RadioGroup selectCountryRg;
    public RadioButton selectCountryUsaRb;
    public RadioButton selectCountryCanadaRb;
    public Button      signInBtn;
    public TextView    signIn_tv;
    public TextView    signIn_info_tv;


    /**
     * Re-reads both fields. The username is trimmed but the password is kept as typed, so a
     * password of only spaces counts as non-empty here.
     */
    private void enableSignInBtn() {

        userName = signInUserNameET.getEditText().getText().toString().trim();
        password = signInPasswordET.getEditText().getText().toString();

        if (!userName.isEmpty() && !password.isEmpty()) {

            // The enabled and disabled states both use the slate color, so only the enabled flag
            // tells them apart.
            signInBtn.setBackgroundColor(getResources().getColor(R.color.slate));
            signInBtn.setEnabled(true);

        }

    }

    private void validateEmailAddress(Editable s) {

        // Runs on every keystroke, so partial input such as "ann@" shows the email error until the
        // address passes LoxaBeautyUtils.isEmailValid.
        if (!LoxaBeautyUtils.isEmailValid(s.toString())) {
            signInUserNameET.setError(getString(R.string.enter_a_valid_email_address));
        } else {
            // setErrorEnabled(false) clears the message and collapses the error area under the
            // field.
            signInUserNameET.setErrorEnabled(false);
        }

    }

    private void validatePassword(Editable s) {

        // The password is not trimmed here, unlike in signIn, so typing spaces clears the error
        // while the field is being edited.
        if (s.toString().isEmpty()) {
            signInPasswordET.setError(getString(R.string.please_enter_password));
        } else {
            signInPasswordET.setErrorEnabled(false);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    public void disableSignInBtn() {
        signInBtn.setBackgroundColor(getResources().getColor(R.color.slate));
        signInBtn.setEnabled(false);
    }

    public void forgotPassword(View v) {

        // Both fields and their errors are cleared before leaving, so returning to this screen
        // shows an empty form. requireNonNull throws if a layout has no EditText.
        Objects.requireNonNull(signInUserNameET.getEditText()).getText().clear();
        Objects.requireNonNull(signInPasswordET.getEditText()).getText().clear();
        signInUserNameET.setErrorEnabled(false);
        signInPasswordET.setErrorEnabled(false);

        // The country property is set before each event so the event is logged against the current
        // country.
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");

        firebaseAnalytics.logEvent("Forgot_Password", null);

        recordCustomUrbanEvent(EventCategory.WELCOME.getName(), "Forgot Password", 1);
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    public void goBack(View v) {
        finish();
    }

    public void goToCreateAccount(View v) {

        Objects.requireNonNull(signInUserNameET.getEditText()).getText().clear();
        Objects.requireNonNull(signInPasswordET.getEditText()).getText().clear();
        signInUserNameET.setErrorEnabled(false);
        signInPasswordET.setErrorEnabled(false);

        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");

        firebaseAnalytics.logEvent("Create_Account", null);
        recordCustomUrbanEvent(EventCategory.WELCOME.getName(), "Create Account", 1);
        startActivity(new Intent(this, CreateAccountActivity.class));
    }

    public void goToRegisterCard(View v) {
        Objects.requireNonNull(signInUserNameET.getEditText()).getText().clear();
        Objects.requireNonNull(signInPasswordET.getEditText()).getText().clear();
        signInUserNameET.setErrorEnabled(false);
        signInPasswordET.setErrorEnabled(false);
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Register_For_Card", null);
        recordCustomUrbanEvent(EventCategory.WELCOME.getName(), "Register For Card", 1);
        startActivity(new Intent(this, RegisterCardActivity.class));
    }

    /**
     * Reads the form into the shared fields, builds a version string, shows the loading dialog and
     * starts the login. When there is no connection, only a dialog is shown and nothing is sent.
     */
    public void loginOperation() {
        userName = signInUserNameET.getEditText().getText().toString().trim();
        password = signInPasswordET.getEditText().getText().toString();

        if (LoxaBeautyUtils.isInternetAvailable()) {

            String version;
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                // For example, versionName "2.3" and versionCode 45 give "2.3.45".
                version = pInfo.versionName + "." + pInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, a localized placeholder is sent as the version, so
                // the login still goes ahead.
                version = getString(R.string.version_not_available);
            }

            // The dialog is shown before the asynchronous call. onError dismisses it, and on the
            // success path navigateToDashboard dismisses it.
            loadingDialog.show();
            SessionService.getInstance().login(userName, password, version, new Response<LoginDto>() {
                @Override
                public void onError(String message) {
                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Sign_In_Failed", null);
                    recordCustomUrbanEvent(EventCategory.WELCOME.getName(), "Sign In Failed", 1);
                    loadingDialog.dismiss();
                    // The form is left filled and the user stays on this screen to retry. Only the
                    // heading, its color and the explanatory text change.
                    signIn_tv.setText(R.string.signin_error_text);
                    signIn_tv.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.sign_in_error));
                    signIn_info_tv.setText(R.string.signin_maincopy_error_text);
                }

                @Override
                public void onSuccess(LoginDto loginDto) {

                    // Each credential is passed to SecurityUtils.encryptText under its own alias,
                    // using the values read at the start of loginOperation.
                    SecurityUtils.encryptText("ALIAS_USERNAME", userName);
                    SecurityUtils.encryptText("ALIAS_PASSWORD", password);
                    // Stored in a static field on the application class, in milliseconds since the
                    // epoch.
                    LoxaBeautyApp.loginTimeStamp = System.currentTimeMillis();
                    // The login result and this activity are passed on. The loading dialog is
                    // still showing at this point.
                    fetchPromtionalBannerImageAvailability(loginDto, false, SignInActivity.this, false, null);

                    SecurityUtils.scheduleBackgroundServiceJob(SignInActivity.this);
                    // Push messaging is set up for the country held in PreferencesService, which
                    // the radio group listener updates.
                    UrbanAirshipUtilService.getInstance().setUAMessageAddPush(PreferencesService.getInstance().getSelectedCountry());
                }
            });

        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.no_internet_connection_available);
        }
    }

    @Override
    public void navigateToDashboard(LoginDto loginDto) {

        // Logs the successful sign-in, then closes the loading dialog opened by loginOperation.
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");

        firebaseAnalytics.logEvent("Sign_In_Success", null);
        recordCustomUrbanEvent(EventCategory.WELCOME.getName(), "Sign In Success", 1);

        loadingDialog.dismiss();

        // On a first login, a Salon is built from the business fields of the login result and sent
        // to SalonService.
        if (loginDto.firstLogin) {
            Salon salon = new Salon();

            salon.setName(loginDto.businessName);
            salon.setAddress1(loginDto.businessAddress1);
            salon.setAddress2(loginDto.businessAddress2);
            salon.setCity(loginDto.businessCity);
            salon.setState(loginDto.businessState);
            salon.setZip(loginDto.businessZip);
            salon.setPhone(loginDto.businessPhone);

            // Both callbacks are empty, so a failed salon creation is ignored and navigation below
            // does not depend on its outcome.
            SalonService.getInstance().add(salon, new SimpleResponse() {
                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }

        // Forwards the "appLinkId" extra this activity was started with. It is null when the extra
        // is absent. A first login goes through account verification, which ends on the dashboard.
        if (loginDto.firstLogin) {
            // The verification screen gets the stylist's name, phone and the whole LoginDto, so it
            // can carry on to the dashboard without another login.
            startActivity(new Intent(this, VerifyAccountActivity.class)
                    .putExtra(VerifyAccountActivity.FIRST_NAME, loginDto.stFirstName)
                    .putExtra(VerifyAccountActivity.LAST_NAME, loginDto.stLastName)
                    .putExtra(VerifyAccountActivity.PHONE, loginDto.stPhone)
                    .putExtra(VerifyAccountActivity.LOGIN_INFO, loginDto)
                    .putExtra("appLinkId", getIntent().getStringExtra("appLinkId")));
        } else {
            LoxaBeautyUtils.goToDashboard(SignInActivity.this, getIntent().getStringExtra("appLinkId"));
        }

        // Fetches the Firebase instance ID and sends its token to the server through
        // MyInstanceIDListenerService. No failure listener is attached, so a failed fetch is
        // ignored. The success listener is bound to this activity.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(SignInActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        MyInstanceIDListenerService.sendRegistrationToServer(newToken);
                    }
                });

        // Removes the sign-in screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_new);
        firebaseAnalytics = FirebaseAnalytics.getInstance(SignInActivity.this);


        signIn_tv = findViewById(R.id.signIn_tv);
        signIn_info_tv = findViewById(R.id.signIn_info_tv);
        signInUserNameET = findViewById(R.id.email_text_layout);
        signInPasswordET = findViewById(R.id.pwd_text_layout);
        signInBtn = findViewById(R.id.btn_signin);
        selectCountryRg = findViewById(R.id.select_country_rg);
        selectCountryUsaRb = findViewById(R.id.country_us_rb);
        selectCountryCanadaRb = findViewById(R.id.country_canada_rb);

        // The loading dialog is created once and reused by every login attempt.
        loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false, false);

        // Extras read from the launching intent: alreadySignUp, email, alreadyRegistered and
        // registeredMsg. Absent booleans read as false and absent strings as null.
        boolean alreadySignUp = getIntent().getBooleanExtra("alreadySignUp", false);
        String email = getIntent().getStringExtra("email");
        boolean alreadyRegistered = getIntent().getBooleanExtra("alreadyRegistered", false);
        String registeredUserMsg = getIntent().getStringExtra("registeredMsg");

        // This runs before the radio group listener is attached, so setting the initial selection
        // cannot clear the fields or overwrite the help text.
        LoxaBeautyApp.getInstance().setSelectedCountryRadioButton(selectCountryUsaRb, selectCountryCanadaRb);

        // alreadySignUp takes precedence, and the registeredMsg extra is kept only when
        // alreadyRegistered is true. For example, a non-Canada flavor with alreadySignUp false and
        // alreadyRegistered true shows the passed message unchanged, which may be null.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            if (alreadySignUp) {
                registeredUserMsg = getString(R.string.tutorial_already_signed_up_canada);
            } else if (!alreadyRegistered) {
                registeredUserMsg = getString(R.string.signin_help_text_ca);
            }
        } else {
            if (alreadySignUp) {
                registeredUserMsg = getString(R.string.tutorial_already_signed_up);
            } else if (!alreadyRegistered) {
                registeredUserMsg = getString(R.string.signin_help_text);
            }
        }

        signIn_info_tv.setText(registeredUserMsg);

        // The prefill happens before the TextWatchers are attached, so a prefilled email is not
        // validated until the user edits it.
        if (!TextUtils.isEmpty(email)) {
            Objects.requireNonNull(signInUserNameET.getEditText()).setText(email);
        }

        GoogleServiceUtils.checkPlayServices(SignInActivity.this);

        signInUserNameET.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateEmailAddress(editable);
            }
        });

        signInPasswordET.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validatePassword(editable);
            }
        });

        TextInputEditText signInUserNameEditText = findViewById(R.id.signInUserNameET);
        // Returning true consumes every editor action on the username field. The NEXT action moves
        // focus to the password layout.
        signInUserNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    signInPasswordET.requestFocus();
                }

                return true;
            }
        });

        TextInputEditText signInPasswordEditText = findViewById(R.id.signInPasswordET);
        signInPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Returning false leaves any editor action free for default handling after the
                // keyboard is hidden.
                hideSoftKeyboard();

                return false;
            }
        });

        selectCountryRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label is stored as the selected country, and the null check
                // skips the store when no button is found for the id.
                RadioButton chechedButton = group.findViewById(checkedId);

                if (chechedButton != null) {
                    PreferencesService.getInstance().setSelectedCountry(chechedButton.getText().toString());
                }

                // Any change of country clears both fields and their errors and refocuses the
                // username. Any button other than USA is treated as Canada and gets the Canadian
                // help text.
                if (selectCountryUsaRb.isChecked()) {
                    signInUserNameEditText.requestFocus();
                    signInUserNameEditText.setText("");
                    signInPasswordEditText.setText("");
                    signInUserNameET.setErrorEnabled(false);
                    signInPasswordET.setErrorEnabled(false);
                    signIn_info_tv.setText(getString(R.string.signin_help_text));
                } else{
                    signInUserNameEditText.requestFocus();
                    signInUserNameEditText.setText("");
                    signInPasswordEditText.setText("");
                    signInUserNameET.setErrorEnabled(false);
                    signInPasswordET.setErrorEnabled(false);
                    signIn_info_tv.setText(getString(R.string.signin_help_text_ca));
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The country selection is re-applied on every resume. Because the listener is attached by
        // now, a changed selection clears the form.
        LoxaBeautyApp.getInstance().setSelectedCountryRadioButton(selectCountryUsaRb, selectCountryCanadaRb);
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }

    /**
     * Empty-field checks trim both values, so a password of only spaces is rejected here. For
     * example, an empty username with password "abc" marks only the username, and a filled but
     * malformed email marks only the email. loginOperation runs only when both fields are
     * non-empty and the email is valid.
     */
    public void signIn(View v) {

        if (TextUtils.isEmpty(signInUserNameET.getEditText().getText().toString().trim()) ||
                TextUtils.isEmpty(signInPasswordET.getEditText().getText().toString().trim())) {

            if (TextUtils.isEmpty(signInUserNameET.getEditText().getText().toString().trim())) {
                signInUserNameET.setError(getString(R.string.enter_a_valid_email_address));
            }

            if (TextUtils.isEmpty(signInPasswordET.getEditText().getText().toString().trim())) {
                signInPasswordET.setError(getString(R.string.please_enter_password));
            }
        } else {
            if (!LoxaBeautyUtils.isEmailValid(signInUserNameET.getEditText().getText().toString().trim())) {
                signInUserNameET.setError(getString(R.string.enter_a_valid_email_address));
            } else {
                loginOperation();
            }
        }

    }

}
