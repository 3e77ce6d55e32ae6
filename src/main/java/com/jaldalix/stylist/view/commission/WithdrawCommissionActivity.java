/*
 * Shows a logged-in stylist's withdrawable commission, lets them link a PayPal email and withdraw
 * either the full balance or a typed amount. onCreate binds the views, and onStart renders them
 * from the cached stylist through updateWithdrawalCommissionAndPaypalEmail without a network call.
 * The connect and withdraw handlers each ask for the password in a dialog, call a remote service,
 * and on success call loadStylist. That method fetches the stylist, stores it in the application
 * singleton and renders the screen again. Every remote error with the message "Unauthorized" sends
 * the user to the pre-sign-in screen.
 */
package com.jaldalix.stylist.view.commission;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.CommissionService;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.MoneyNumberFormattingTextWatcher;
import com.jaldalix.stylist.view.setting.BeautyScriptSettings;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WithdrawCommissionActivity extends CustomAppCompatActivity {
    public static final String TAG = WithdrawCommissionActivity.class.getName();

    /**
     * View references are bound once in onCreate and stay null before it runs, so every handler
     * below assumes onCreate has completed.
     */
    public TextView withdrawCommissionAmountTV, withdrawCommissionDescTV,
            withdrawCommissionCreatePaypalAccountTV, withdrawCommissionChangePaypalEmailTV, withdrawCommissionPaypalDesc;
    public LinearLayout withdrawCommissionConnectedToPaypalLL, withdrawCommissionNotConnectedToPaypalLL;
    public RadioButton withdrawCommissionMaximumAmountRB, withdrawCommissionDifferentAmountRB;
    public EditText withdrawCommissionDifferentAmountET;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation for this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_commission);
        withdrawCommissionAmountTV = findViewById(R.id.withdrawCommissionAmountTV);
        withdrawCommissionDescTV = findViewById(R.id.withdrawCommissionDescTV);
        withdrawCommissionConnectedToPaypalLL = findViewById(R.id.withdrawCommissionConnectedToPaypalLL);
        withdrawCommissionNotConnectedToPaypalLL = findViewById(R.id.withdrawCommissionNotConnectedToPaypalLL);
        withdrawCommissionCreatePaypalAccountTV = findViewById(R.id.withdrawCommissionCreatePaypalAccountTV);
        withdrawCommissionChangePaypalEmailTV = findViewById(R.id.withdrawCommissionChangePaypalEmailTV);
        withdrawCommissionMaximumAmountRB = findViewById(R.id.withdrawCommissionMaximumAmountRB);
        withdrawCommissionDifferentAmountRB = findViewById(R.id.withdrawCommissionDifferentAmountRB);
        withdrawCommissionDifferentAmountET = findViewById(R.id.withdrawCommissionDifferentAmountET);
        // The watcher may reformat the typed amount, so withdraw removes "$" and "," before
        // parsing it.
        withdrawCommissionDifferentAmountET.addTextChangedListener(new MoneyNumberFormattingTextWatcher(withdrawCommissionDifferentAmountET, null));
        withdrawCommissionPaypalDesc = findViewById(R.id.withdrawCommissionPaypalDesc);
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
        // Renders from the locally cached stylist; fresh data is fetched only after a successful
        // connect or withdrawal.
        updateWithdrawalCommissionAndPaypalEmail(LoxaBeautyApp.getInstance().getLoggedInStylist());
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }

    /**
     * Shows a non-cancelable loading dialog, fetches the stylist, caches it in the application
     * singleton and renders the screen from it; the dialog is dismissed on both success and error.
     */
    private void loadStylist() {
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onSuccess(Stylist stylist) {
                LoxaBeautyApp.getInstance().updateLoggedInStylist(stylist);
                updateWithdrawalCommissionAndPaypalEmail(stylist);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                // The literal "Unauthorized" marks an expired session and leads to the pre-sign-in
                // screen instead of an error dialog.
                if (errorMessage.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(WithdrawCommissionActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(WithdrawCommissionActivity.this, errorMessage);
                }
            }

        });
    }

    /**
     * Chooses what the screen shows from two inputs: whether the amount is nonzero and whether a
     * PayPal email is set. A null stylist or a null commission counts as 0.
     */
    private void updateWithdrawalCommissionAndPaypalEmail(Stylist stylist) {
        Double withdrawableAmount;
        String payPalEmail;
        if (stylist == null) {
            withdrawableAmount = 0.d;
            // The placeholder only needs to be non-empty so the branch for a linked account is
            // taken, which hides the connect-to-PayPal form when no stylist is cached.
            payPalEmail = "Some string to avoid displaying Connect To PayPal";
        } else {
            withdrawableAmount = stylist.getAvailableCommission();
            if (withdrawableAmount == null) {
                withdrawableAmount = 0.d;
            }
            payPalEmail = stylist.getPayPalEmail();
        }

        // For example, an available commission of 25.5 shows "$" followed by the two-decimal
        // string and the "available for withdrawal" text; 0 hides the amount and shows "no
        // commissions available".
        if (withdrawableAmount.compareTo(0.d) != 0) {
            withdrawCommissionAmountTV.setText(TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(withdrawableAmount)).toString());
            withdrawCommissionAmountTV.setVisibility(View.VISIBLE);
            withdrawCommissionDescTV.setText(R.string.available_for_withdrawal);
        } else {
            withdrawCommissionAmountTV.setVisibility(View.GONE);
            withdrawCommissionDescTV.setText(R.string.no_commissions_available);
        }
        if (!TextUtils.isEmpty(payPalEmail)) {
            // With an email and a nonzero balance, the amount choice is reset on each render: the
            // maximum option is checked and the custom field hidden, so a leftover custom amount
            // is not carried over.
            if (withdrawableAmount.compareTo(0.d) != 0) {
                withdrawCommissionMaximumAmountRB.setText(LoxaBeautyUtils.fromHtml(String.format(getString(R.string.withdraw_maximum_amount),
                        LoxaBeautyUtils.getTwoFixedDecimalsString(withdrawableAmount))));
                withdrawCommissionMaximumAmountRB.setChecked(true);
                withdrawCommissionDifferentAmountRB.setChecked(false);
                withdrawCommissionDifferentAmountET.setVisibility(View.GONE);
                withdrawCommissionConnectedToPaypalLL.setVisibility(View.VISIBLE);
            } else {
                // With an email but a zero balance, the withdrawal controls stay hidden and only
                // the change-email link shows.
                withdrawCommissionConnectedToPaypalLL.setVisibility(View.GONE);
            }
            withdrawCommissionNotConnectedToPaypalLL.setVisibility(View.GONE);
            withdrawCommissionCreatePaypalAccountTV.setVisibility(View.GONE);
            withdrawCommissionChangePaypalEmailTV.setVisibility(View.VISIBLE);
        } else {
            // Without an email, the withdrawal controls are hidden and the connect form and
            // sign-up link are shown instead.
            withdrawCommissionConnectedToPaypalLL.setVisibility(View.GONE);
            withdrawCommissionNotConnectedToPaypalLL.setVisibility(View.VISIBLE);
            withdrawCommissionCreatePaypalAccountTV.setVisibility(View.VISIBLE);
            withdrawCommissionChangePaypalEmailTV.setVisibility(View.GONE);
        }
        withdrawCommissionPaypalDesc.setText(LoxaBeautyUtils.fromHtml(getString(R.string.paypal_desc)));
    }

    public void createPaypalAccount(View view) {
        Intent openPaypalSignUpPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.create_a_paypal_account_url)));
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app can open the URL; the user gets a dialog instead.
        if (openPaypalSignUpPageIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(openPaypalSignUpPageIntent);
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_a_browser_app_installed);
        }
    }

    public void moreAboutPaypal(View view) {
        Intent openMoreAboutPaypalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_about_paypal_url)));
        if (openMoreAboutPaypalIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(openMoreAboutPaypalIntent);
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_a_browser_app_installed);
        }
    }

    /**
     * The view argument is unused, so the retry path can call this with null; each call reads the
     * email field again and asks for the password again.
     */
    public void connectToPayPal(View view) {
        Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
        if (stylist == null)
            return;

        // The account email is captured before the dialog opens, because the service call sends it
        // with the password as credentials.
        final String email = stylist.getEmail();
        final String paypalEmail = TextHelper.getTrimmedText((EditText) findViewById(R.id.withdrawCommissionPaypalEmailET));
        // An invalid address stops here, before any password prompt or network call.
        if (!LoxaBeautyUtils.isEmailValid(paypalEmail)) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.enter_a_valid_email_address);
        } else {
            LoxaBeautyDialogUtils.getRequestPasswordAlertDialog(getString(R.string.you_must_enter_your_password_to_add_your_paypal_email_address), this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Dialog requestPasswordDialog = (Dialog) dialog;
                    String password = ((EditText) requestPasswordDialog.findViewById(R.id.requestPasswordET)).getText().toString().trim();

                    requestPasswordDialog.dismiss();
                    // A fresh Stylist with only the PayPal email set is sent, so the update
                    // carries just that field rather than the whole cached profile.
                    Stylist stylist = new Stylist();
                    stylist.setPayPalEmail(paypalEmail);

                    final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(WithdrawCommissionActivity.this, false);
                    loadingDialog.show();
                    StylistService.getInstance().updateWithCredentials(stylist, email, password, new SimpleResponse() {
                        @Override
                        public void onSuccess() {
                            loadingDialog.dismiss();
                            // Reloading refreshes the cache and switches the screen to the
                            // linked-account layout.
                            loadStylist();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            loadingDialog.dismiss();
                            if (errorMessage.equals("Unauthorized")) {
                                CustomAppCompatActivity.goToPreSignInActivity(WithdrawCommissionActivity.this);
                            } else {
                                LoxaBeautyDialogUtils.showCustomDialog(WithdrawCommissionActivity.this, errorMessage, R.string.try_again, R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Try again restarts the whole flow, including validation
                                        // and the password prompt.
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
                    });
                }

            }).show();
        }
    }

    /**
     * Email changes are made on the settings screen; this screen picks up the change on its next
     * onStart.
     */
    public void changePaypalEmail(View view) {
        Intent beautyScriptSettingsIntent = new Intent(this, BeautyScriptSettings.class);
        startActivity(beautyScriptSettingsIntent);
    }

    /**
     * Each radio click unchecks the other option, so the two options behave as an exclusive pair.
     * Choosing the custom amount clears the field, so no earlier entry is reused.
     */
    public void selectWithdrawableAmount(View view) {
        switch (view.getId()) {
            case R.id.withdrawCommissionMaximumAmountRB:
                withdrawCommissionDifferentAmountRB.setChecked(false);
                withdrawCommissionDifferentAmountET.setVisibility(View.GONE);
                break;
            case R.id.withdrawCommissionDifferentAmountRB:
                withdrawCommissionMaximumAmountRB.setChecked(false);
                withdrawCommissionDifferentAmountET.setText("");
                withdrawCommissionDifferentAmountET.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Resolves the amount, validates it, then asks for the password before calling the withdrawal
     * service. The amount is the full available commission unless the custom option is checked.
     */
    public void withdraw(View view) {
        Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
        if (stylist == null)
            return;

        Double amount = stylist.getAvailableCommission();
        if (withdrawCommissionDifferentAmountRB.isChecked()) {
            Double differentAmount = null;
            try {
                // Stripping "$" and "," lets formatted text parse; for example "$1,250.00" becomes
                // 1250.0. Empty or other unparseable text leaves differentAmount null.
                differentAmount = Double.parseDouble(withdrawCommissionDifferentAmountET.getText().toString().trim()
                        .replaceAll("[$,]", ""));
            } catch (NumberFormatException ignored) {
            }
            if (differentAmount == null) {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.enter_a_valid_amount);
                return;
            } else if (differentAmount.compareTo(amount) > 0) {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.the_amount_selected_is_greater_than_the_available_for_withdrawal);
                return;
            } else {
                amount = differentAmount;
            }
        }

        // The $10 minimum applies to both choices, checked after the amount is resolved: 9.99 is
        // rejected and 10.00 passes.
        if (amount.compareTo(10.d) < 0) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.the_minimum_withdrawal_amount_is_10);
        } else {
            // The anonymous listener can only capture an effectively final local, and amount is
            // reassigned above, so it is copied here.
            final Double finalAmount = amount;
            LoxaBeautyDialogUtils.getRequestPasswordAlertDialog(getString(R.string.you_must_enter_your_password_to_withdraw_commission), this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Dialog requestPasswordDialog = (Dialog) dialog;
                    String password = ((EditText) requestPasswordDialog.findViewById(R.id.requestPasswordET)).getText().toString().trim();

                    requestPasswordDialog.dismiss();
                    final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(WithdrawCommissionActivity.this, false);
                    loadingDialog.show();
                    // The stylist's email and the entered password go along with the amount as
                    // credentials for the withdrawal.
                    CommissionService.getInstance().withdrawToPaypal(finalAmount, stylist.getEmail(), password, new Response<String>() {
                        @Override
                        public void onSuccess(String successMessage) {
                            loadingDialog.dismiss();
                            // The server's success message is shown first; the stylist reload that
                            // refreshes the balance waits until the user dismisses that dialog.
                            LoxaBeautyDialogUtils.showCustomDialog(WithdrawCommissionActivity.this, successMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    loadStylist();
                                }
                            });
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // The short error form passes status 0 and a null error type, so such
                            // errors can only reach the "Unauthorized" branch or the generic
                            // dialog, never the retry branch.
                            onError(0, null, errorMessage, null);
                        }

                        @Override
                        public void onError(int responseStatus, String errorType, String errorMessage, String errorDetail) {
                            loadingDialog.dismiss();
                            if (errorMessage.equals("Unauthorized")) {
                                CustomAppCompatActivity.goToPreSignInActivity(WithdrawCommissionActivity.this);
                            } else if ("ForbiddenError".equals(errorType)) {
                                LoxaBeautyDialogUtils.showCustomDialog(WithdrawCommissionActivity.this, errorMessage, getString(R.string.try_again),
                                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        withdraw(null);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                LoxaBeautyDialogUtils.showCustomDialog(WithdrawCommissionActivity.this, errorMessage);
                            }
                        }

                    });
                }

            }).show();
        }
    }

    /**
     * Bound from the layout; it just finishes the activity, leaving the previous screen in view.
     */
    public void goBack(View view) {
        finish();
    }

}
