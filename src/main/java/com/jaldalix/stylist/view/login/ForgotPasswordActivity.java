/*
 * Lets a user ask the server for a password reset e-mail. onCreate attaches a text watcher that
 * re-checks the address on every edit. The send button's handler checks the address again, then
 * the connection, and only then calls SessionService.forgotPassword with the loading dialog
 * showing. Both replies dismiss the dialog and log a Firebase event and a custom event under
 * FORGOT_PASSWORD. Only the success path closes the screen, through the OK button of its message
 * dialog.
 */
package com.jaldalix.stylist.view.login;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Password reset request. The e-mail is validated as on the sign-in screen; the server's reply
 * message is shown and OK returns to sign-in.
 */
public class ForgotPasswordActivity extends CustomAppCompatActivity {

    public static final String TAG = ForgotPasswordActivity.class.getName();

    public TextInputLayout forgotPasswordEmailTIL;
    /**
     * Created once in onCreate and reused by every send; whichever server reply arrives dismisses
     * it.
     */
    public Dialog loadingDialog;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        forgotPasswordEmailTIL = findViewById(R.id.forgotPasswordEmailTIL);
        loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false, false);

        forgotPasswordEmailTIL.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed so that leading or trailing spaces do not mark an address
                // invalid while typing. The send handler trims the same way, so both checks see
                // the same text.
                validateEmailAddress(editable.toString().trim());
            }
        });
    }

    /**
     * Same rule and message as the sign-in screen. Returns whether the address is valid.
     */
    private boolean validateEmailAddress(String email) {
        if (!LoxaBeautyUtils.isEmailValid(email)) {
            // setError shows the message under the field and also turns the error display on.
            forgotPasswordEmailTIL.setError(getString(R.string.enter_a_valid_email_address));
            return false;
        }

        // Turning the error display off clears the message and the space kept for it, so no blank
        // error line is left behind.
        forgotPasswordEmailTIL.setErrorEnabled(false);
        return true;
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Click handler of the send button.
     */
    public void resetPassword(View view) {
        final String email = forgotPasswordEmailTIL.getEditText().getText().toString().trim();

        // The watcher only runs after an edit, so a field that was never touched is checked here
        // before anything is sent.
        if (!validateEmailAddress(email)) {
            return;
        }

        // The connection is checked after the address, so an invalid address is reported first
        // even when the device is offline.
        if (!LoxaBeautyUtils.isInternetAvailable()) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.no_internet_connection_available);
            return;
        }

        hideSoftKeyboard();
        loadingDialog.show();

        SessionService.getInstance().forgotPassword(email, new Response<String>() {
            @Override
            public void onSuccess(String message) {
                loadingDialog.dismiss();

                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Forgot_Password_Success", null);
                recordCustomUrbanEvent(EventCategory.FORGOT_PASSWORD.getName(), "Forgot Password Success", 1);

                // OK closes the dialog and finishes the activity, which returns to the screen
                // underneath.
                LoxaBeautyDialogUtils.showCustomDialog(ForgotPasswordActivity.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onError(String message) {
                loadingDialog.dismiss();

                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Forgot_Password_Failed", null);
                recordCustomUrbanEvent(EventCategory.FORGOT_PASSWORD.getName(), "Forgot Password Failed", 1);

                // This dialog has no listener, so the screen stays open with the address kept and
                // the user can correct it and send again.
                LoxaBeautyDialogUtils.showCustomDialog(ForgotPasswordActivity.this, message);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart passes 1 to initApiCallsTiming. onResume runs after it and calls
        // decreaseApiCallsCount once, and no server request is made when the screen opens.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }
}
