/*
 * Shows and edits the stylist's PayPal email and default BeautyScript message, switching between
 * read-only text views and edit fields through the mEditMode flag and switchViews. onEdit enters
 * edit mode and back leaves it. connectToPayPal validates the email, asks for the account
 * password, then sends the new values together with those credentials. A successful save reloads
 * the stylist through loadStylist, which refreshes the cached stylist, leaves edit mode and fills
 * both sets of views through loadCurrentSettings. onStart and onResume pair initApiCallsTiming(1)
 * with decreaseApiCallsCount.
 */
package com.jaldalix.stylist.view.setting;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

public class BeautyScriptSettings extends CustomAppCompatActivity {


    public Button mSaveButton;
    public TextView mEditActionText;
    /**
     * True while the edit fields are shown, and every change to it is followed by switchViews so
     * the views match.
     */
    public boolean mEditMode;

    public View mLayoutPaypalReadOnly;
    public TextView mPaypalEmailRO;

    public EditText mPaypalEmailWrite;
    public TextView defaultBeautyScriptMessageTV;
    public EditText defaultBeautyScriptMessageET;

    public ToolbarFragment toolbarFragment;

    public static final String TAG = BeautyScriptSettings.class.getName();


    private void loadCurrentSettings() {
        Stylist loggedInStylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
        // Leaves every field as it is when no stylist is logged in.
        if (loggedInStylist == null) {
            return;
        }

        // Null values become empty strings so the views and the cursor positions below always get
        // a real length.
        String email = loggedInStylist.getPayPalEmail() != null ? loggedInStylist.getPayPalEmail() : "";
        String message = loggedInStylist.getBeautyscriptTemplate() != null ? loggedInStylist.getBeautyscriptTemplate() : "";

        mPaypalEmailRO.setText(email);
        mPaypalEmailWrite.setText(email);
        // Puts the cursor after the last character, for example at position 14 for a 14-character
        // email, or at 0 when the field is empty.
        mPaypalEmailWrite.setSelection(email.length());

        defaultBeautyScriptMessageTV.setText(message);
        defaultBeautyScriptMessageET.setText(message);
        defaultBeautyScriptMessageET.setSelection(message.length());
    }

    /**
     * Reuses the dialog from the save so one spinner covers both the update and the reload. On
     * success it is dismissed only after the views are refreshed.
     */
    private void loadStylist(final Dialog loadingDialog) {
        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();

                if (error.equals("Unauthorized")) {
                    goToPreSignInActivity(BeautyScriptSettings.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptSettings.this, error);
                }
            }

            @Override
            public void onSuccess(Stylist stylist) {
                // Stores the fresh copy first, because loadCurrentSettings reads the cached
                // stylist and not this argument.
                LoxaBeautyApp.getInstance().updateLoggedInStylist(stylist);
                mEditMode = false;
                loadCurrentSettings();
                switchViews();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Each of the three pairs shows exactly one member. Edit mode shows the save button and the
     * edit fields, and read mode shows the edit action and the read-only texts.
     */
    private void switchViews() {
        if (mEditMode) {
            mSaveButton.setVisibility(View.VISIBLE);
            mEditActionText.setVisibility(View.GONE);

            mPaypalEmailWrite.setVisibility(View.VISIBLE);
            mLayoutPaypalReadOnly.setVisibility(View.GONE);

            defaultBeautyScriptMessageET.setVisibility(View.VISIBLE);
            defaultBeautyScriptMessageTV.setVisibility(View.GONE);
        } else {
            mSaveButton.setVisibility(View.GONE);
            mEditActionText.setVisibility(View.VISIBLE);

            mPaypalEmailWrite.setVisibility(View.GONE);
            mLayoutPaypalReadOnly.setVisibility(View.VISIBLE);

            defaultBeautyScriptMessageET.setVisibility(View.GONE);
            defaultBeautyScriptMessageTV.setVisibility(View.VISIBLE);
        }
    }

    public void connectToPayPal(View v) {
        Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
        if (stylist == null) {
            return;
        }

        // The account email, not the PayPal email, is the user name for the credential check.
        final String userName = stylist.getEmail();
        final String paypalEmail = TextHelper.getTrimmedText(mPaypalEmailWrite);
        final String beautyScriptTemplate = TextHelper.getTrimmedText(defaultBeautyScriptMessageET);
        // An empty PayPal email skips validation, and only a non-empty, malformed one stops the
        // save before the password prompt.
        if (!TextUtils.isEmpty(paypalEmail) && !LoxaBeautyUtils.isEmailValid(paypalEmail)) {
            LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptSettings.this, R.string.enter_a_valid_email_address);
            return;
        }

        Dialog passwordDialog;

        passwordDialog = LoxaBeautyDialogUtils.getRequestPasswordAlertDialog(getString(R.string.you_must_enter_your_password_to_update_your_paypal_email_address), BeautyScriptSettings.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dialog inputDialog = (Dialog) dialog;
                EditText password = (EditText) inputDialog.findViewById(R.id.requestPasswordET);

                // The typed password is trimmed and the dialog is closed before the request
                // starts.
                final String pw = password.getText().toString().trim();
                inputDialog.dismiss();

                Stylist stylist = new Stylist();
                // An empty email is left unset on the outgoing stylist, while the template is
                // always set, even to an empty string.
                if (!TextUtils.isEmpty(paypalEmail)) {
                    stylist.setPayPalEmail(paypalEmail);
                }
                stylist.setBeautyscriptTemplate(beautyScriptTemplate);

                final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(BeautyScriptSettings.this, false);

                loadingDialog.show();

                StylistService.getInstance().updateWithCredentials(stylist, userName, pw, new SimpleResponse() {
                    @Override
                    public void onError(String error) {
                        loadingDialog.dismiss();

                        if (error.equals("Unauthorized")) {
                            goToPreSignInActivity(BeautyScriptSettings.this);
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptSettings.this, error, R.string.try_again, R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Retry reruns the whole flow with a null view. It rereads the
                                    // fields, which still show the typed values because edit mode
                                    // stays on after an error, and asks for the password again.
                                    connectToPayPal(null);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // No dismiss here, because loadStylist takes over the dialog.
                        loadStylist(loadingDialog);
                    }
                });
            }
        });

        passwordDialog.show();
    }

    // region XML onClick methods

    public void goBack(View v) {
        // Goes through onBackPressed so the toolbar back button also leaves edit mode first.
        onBackPressed();
    }

    // endregion

    //region AppCompatActivity methods
    @Override
    public void onBackPressed() {
        // Back while editing only returns to the read-only views. Nothing is sent, and the edit
        // fields keep their typed text until the next load.
        if (mEditMode) {
            mEditMode = false;
            switchViews();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautyscript_settings);

        mSaveButton = (Button) findViewById(R.id.buttonSave);
        mEditActionText = (TextView) findViewById(R.id.textEditAction);

        mLayoutPaypalReadOnly = findViewById(R.id.layoutPaypalReadOnly);
        mPaypalEmailRO = (TextView) findViewById(R.id.paypalEmail);

        mPaypalEmailWrite = (EditText) findViewById(R.id.editTextPaypal);

        defaultBeautyScriptMessageTV = (TextView)findViewById(R.id.defaultBeautyScriptMessageTV);
        LoxaBeautyUtils.makeContentScrollable(defaultBeautyScriptMessageTV);

        defaultBeautyScriptMessageET = (EditText)findViewById(R.id.defaultBeautyScriptMessageET);

        // Starts in read mode with whatever the cached stylist holds, and no fetch happens here.
        mEditMode = false;
        loadCurrentSettings();
        switchViews();

        toolbarFragment = (ToolbarFragment)getSupportFragmentManager().findFragmentById(R.id.beautyscriptSettingsToolbarFragment);
    }
    //endregion

    public void onEdit(View v) {
        // Refuses edit mode without a logged-in stylist, since connectToPayPal returns early
        // without one.
        if (LoxaBeautyApp.getInstance().getLoggedInStylist() == null) {
            return;
        }

        mEditMode = true;
        switchViews();
    }

    //region AppCompatActivity methods
    @Override
    public void onResume() {
        super.onResume();
        toolbarFragment.updateToolbarIcons(TAG);
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }
    //endregion
}
