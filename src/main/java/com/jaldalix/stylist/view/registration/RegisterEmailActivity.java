/*
 * Asks for an email address and checks with the server whether it already has an account. The
 * title text depends on the Canada flavor. checkEmail rejects empty or invalid addresses locally,
 * then calls SessionService.searchByEmail behind a loading dialog. A match opens SignInActivity
 * with the email prefilled. A 404 shows the server's own message with an option to open the URL it
 * returned, and any other error shows only the message.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.login.SignInActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RegisterEmailActivity extends CustomAppCompatActivity {

    public static final String TAG = RegisterEmailActivity.class.getName();

    public EditText registerEmailET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_register_email);

        TextView registerEmailTitleTV = findViewById(R.id.registerEmailTitleTV);
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            registerEmailTitleTV.setText(R.string.register_email_title_canada);
        } else {
            registerEmailTitleTV.setText(R.string.register_email_title);
        }

        registerEmailET = findViewById(R.id.registerEmailET);
    }

    public void goBack(View view) {
        finish();
    }

    public void checkEmail(View view) {
        // The address is trimmed first, so input made only of spaces counts as empty.
        final String email = TextHelper.getTrimmedText(registerEmailET);

        if (TextUtils.isEmpty(email)) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_email_address);
        } else if (LoxaBeautyUtils.isEmailValid(email)) {

            final Dialog loading = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            loading.show();

            SessionService.getInstance().searchByEmail(email, new SimpleResponse() {
                @Override
                public void onSuccess() {
                    loading.dismiss();

                    Intent signInIntent = new Intent(RegisterEmailActivity.this, SignInActivity.class);
                    signInIntent.putExtra("alreadySignUp", true);
                    // The email is passed along with alreadySignUp, so the sign-in screen can be
                    // prefilled with the confirmed address.
                    signInIntent.putExtra("email", email);
                    RegisterEmailActivity.this.startActivity(signInIntent);
                }

                @Override
                public void onError(int statusCode, String errorMessage, final String url) {
                    loading.dismiss();

                    if (statusCode == 404) {

                        // Unlike the card screen, this dialog shows the server's errorMessage
                        // rather than a fixed string.
                        LoxaBeautyDialogUtils.showCustomDialog(RegisterEmailActivity.this,
                                errorMessage,
                                getString(R.string.take_me_there),
                                getString(R.string.try_again),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        // If no app can open the URL, the user is told that no
                                        // browser was found instead of the tap doing nothing.
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        } else {
                                            LoxaBeautyDialogUtils.showCustomDialog(RegisterEmailActivity.this, R.string.could_not_find_a_browser_app_installed);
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
                        LoxaBeautyDialogUtils.showCustomDialog(RegisterEmailActivity.this, errorMessage);
                    }
                }
            });
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.enter_a_valid_email_address);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // initApiCallsTiming(1) in onStart is matched by decreaseApiCallsCount in onResume, in
        // lifecycle order.
        initApiCallsTiming(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }
}
