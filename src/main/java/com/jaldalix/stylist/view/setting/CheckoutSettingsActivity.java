/*
 * Shows whether the stylist's Square account is linked and lets them unlink it. On create, the
 * views are looked up and checkAccountConnectStatus asks SquareService for the account's
 * capabilities behind a loading dialog. The result picks one of two view states:
 * showAccountConnected or showAccountNotConnected. Each state sets the status text, the revoke
 * icon and the reconnect description together. clearSquareToken asks for confirmation, then asks
 * the service to drop the token and applies the same two states. An "Unauthorized" error from
 * either call sends the user to the pre-sign-in screen instead.
 */
package com.jaldalix.stylist.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.service.implementation.SquareService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CheckoutSettingsActivity extends CustomAppCompatActivity {
    /**
     * Passed to toolbarFragment.updateToolbarIcons in onResume so the toolbar can set its icons
     * for this screen.
     */
    public static final String TAG = CheckoutSettingsActivity.class.getName();
    public TextView checkoutSettingsSquareStatusTV;
    public ImageView checkoutSettingsSquareRevokeIV;
    public TextView checkoutSettingsSquareReconnectDescTV;
    public ToolbarFragment toolbarFragment;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump makes this activity's view inflation go through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_settings);

        checkoutSettingsSquareStatusTV = (TextView) findViewById(R.id.checkoutSettingsSquareStatusTV);

        checkoutSettingsSquareRevokeIV = (ImageView) findViewById(R.id.checkoutSettingsSquareRevokeIV);

        checkoutSettingsSquareReconnectDescTV = (TextView) findViewById(R.id.checkoutSettingsSquareReconnectDescTV);

        // Must be found here: onResume dereferences it, and onResume always follows onCreate.
        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.checkoutSettingsToolbarFragment);

        // Runs once per creation, not on every resume, so the status shown is not refreshed after
        // returning to this screen.
        checkAccountConnectStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, unlike the status check in onCreate.
        toolbarFragment.updateToolbarIcons(TAG);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * initApiCallsTiming(1) counts the one request made here; each callback path ends with exactly
     * one decreaseApiCallsCount, the redirect path included.
     */
    private void checkAccountConnectStatus() {
        initApiCallsTiming(1);

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        SquareService.getInstance().checkCapabilities(new SimpleResponse() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();

                showAccountConnected();

                decreaseApiCallsCount();
            }

            @Override
            public void onError(String illegal) {
                loadingDialog.dismiss();

                // Error handling has three outcomes. "Unauthorized" redirects to sign-in, and
                // "Square access token not found" means no link exists. Any other message, for
                // example a network failure, is treated as still connected, so the revoke icon
                // stays available.
                if (illegal.equals("Unauthorized")) {
                    goToPreSignInActivity(CheckoutSettingsActivity.this);
                } else {
                    if ("Square access token not found".equals(illegal)) {
                        showAccountNotConnected();
                    } else {
                        showAccountConnected();
                    }
                }

                decreaseApiCallsCount();
            }
        });
    }

    /**
     * Click handler for the tapped View; nothing runs until the user confirms, and cancelling only
     * closes the dialog.
     */
    public void clearSquareToken(View view) {
        LoxaBeautyDialogUtils.showCustomDialog(this, R.string.are_you_sure_you_want_to_unlink_your_account_to_square, R.string.yes, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(CheckoutSettingsActivity.this, false);
                loadingDialog.show();

                // Unlike checkAccountConnectStatus, this request does not touch the API call
                // count.
                SquareService.getInstance().clearToken(new SimpleResponse() {
                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();

                        showAccountNotConnected();
                    }

                    @Override
                    public void onError(String illegal) {
                        loadingDialog.dismiss();

                        // Only "Square access token not found" is shown as not connected, the same
                        // as a successful unlink. Any other error keeps the connected state so the
                        // unlink can be retried.
                        if (illegal.equals("Unauthorized")) {
                            goToPreSignInActivity(CheckoutSettingsActivity.this);
                        } else if ("Square access token not found".equals(illegal)) {
                            showAccountNotConnected();
                        } else {
                            showAccountConnected();
                        }
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The two states are exclusive: the revoke icon shows only when connected, the reconnect
     * description only when not.
     */
    private void showAccountConnected() {
        checkoutSettingsSquareStatusTV.setText(R.string.account_connected);

        checkoutSettingsSquareRevokeIV.setVisibility(View.VISIBLE);

        checkoutSettingsSquareReconnectDescTV.setVisibility(View.GONE);
    }

    private void showAccountNotConnected() {
        checkoutSettingsSquareStatusTV.setText(R.string.account_not_connected);

        checkoutSettingsSquareRevokeIV.setVisibility(View.GONE);

        checkoutSettingsSquareReconnectDescTV.setVisibility(View.VISIBLE);
    }
}
