/*
 * Builds a quick sale from a numeric keypad and charges it through the Square point-of-sale app.
 * Each keypad tap goes to updateServicePrice, which edits the price label, clears input, or on "+"
 * turns the note and price into a Service in the shared cart held by CacheService.
 * updateCurrentSale then redraws the item count and the charge button. checkout checks the total
 * and Square capabilities, saves a transaction built from the cart, and starts the Square charge.
 * onActivityResult takes both picked services and the Square result, and updateTransaction reports
 * the outcome to the server and clears the cart.
 */
package com.jaldalix.stylist.view.service;

import app.util.TextHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.object.Transaction;
import com.jaldalix.sdk.object.TransactionTypeEnum;
import com.jaldalix.sdk.service.implementation.SquareService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.cache.Cart;
import com.jaldalix.stylist.service.util.SquarePaymentUtils;
import com.jaldalix.stylist.view.adapter.DurationArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.PosClient;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QuickPayActivity extends CustomAppCompatActivity {

    /**
     * Also passed to the toolbar fragment in onResume so it can set its icons for this screen.
     */
    public static final String TAG = QuickPayActivity.class.getName();

    /**
     * Request code for picking a service from ServicesByCategoryActivity; matched in
     * onActivityResult.
     */
    public static final int SELECT_SERVICE = 1;

    public FirebaseAnalytics firebaseAnalytics;

    public ToolbarFragment toolbarFragment;

    public TextView quickPayServicePriceTV;
    public TextView quickPayCurrentSaleItemsTV;
    public TextView quickPayCurrentSaleTV;

    public Button quickPayChargeBT;

    public EditText quickPayServiceNoteET;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds, but does not show, the bottom-docked confirm dialog for emptying the cart. The
     * "clear" text forwards to the caller's listener; the cancel text only dismisses.
     */
    private AlertDialog getClearItemsAlertDialog(Context context, final DialogInterface.OnClickListener clearItemsCL) {

        View clearItemsDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_clear_items, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(clearItemsDialogView);
        final AlertDialog clearItemsAlertDialog = alertDialogBuilder.create();
        // Not cancelable, so back or an outside tap cannot close it; only the two text buttons do.
        clearItemsAlertDialog.setCancelable(false);

        Window clearItemsWindow = clearItemsAlertDialog.getWindow();
        clearItemsWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = clearItemsWindow.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Docks the dialog at the bottom of the window, offset 30 pixels from the edge, over a
        // transparent background.
        wlp.y = 30;

        TextView clearItemsTV = (TextView) clearItemsDialogView.findViewById(R.id.clearItemsTV);
        clearItemsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the dialog itself with which 0, so the caller's listener is the one that
                // dismisses it.
                clearItemsCL.onClick(clearItemsAlertDialog, 0);
            }
        });

        TextView clearItemsCancelTV = (TextView) clearItemsDialogView.findViewById(R.id.clearItemsCancelTV);
        clearItemsCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItemsAlertDialog.dismiss();
            }
        });

        return clearItemsAlertDialog;

    }

    /**
     * Adds addedItem to the shared cart when it is non-null, then redraws the sale label, the item
     * count and the charge button from the cart. Pass null to refresh only.
     */
    private void updateCurrentSale(Service addedItem) {

        Cart cart = CacheService.getInstance().getCart();

        if (addedItem != null) {
            cart.addItem(addedItem);
        }

        if (cart.isEmpty()) {
            quickPayCurrentSaleTV.setText(getString(R.string.no_sale));
            quickPayCurrentSaleItemsTV.setVisibility(View.INVISIBLE);
            // An empty cart always shows a zero charge, with the item count hidden rather than set
            // to 0.
            quickPayChargeBT.setText(getString(R.string.charge) + " $0.00");
        } else {

            try {

                quickPayCurrentSaleTV.setText(getString(R.string.current_sale));

                quickPayCurrentSaleItemsTV.setVisibility(View.VISIBLE);
                quickPayCurrentSaleItemsTV.setText(String.valueOf(cart.getItems().size()));

                quickPayChargeBT.setText(getString(R.string.charge) + " " + cart.getStringifiedTotal());

            } catch (Exception e) {
            }

        }

    }

    /**
     * Handles one keypad key, chosen by the key's text. "C" clears the price, or offers to clear
     * the cart when the price is already empty. "+" adds the note and price as a cart item. Any
     * other key is taken as a digit and appended to the price in cents.
     */
    private void updateServicePrice(View numPadEntryView) {

        String entryTypedTextStr = ((TextView) numPadEntryView).getText().toString();

        if (entryTypedTextStr.equals("C")) {

            String currentServicePriceStr = quickPayServicePriceTV.getText().toString();
            // An empty price means there is nothing typed to clear, so "C" offers to empty the
            // whole cart instead. With an empty cart nothing is shown.
            if (TextUtils.isEmpty(currentServicePriceStr)) {
                final Cart cart = CacheService.getInstance().getCart();
                if (!cart.isEmpty()) {
                    getClearItemsAlertDialog(QuickPayActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cart.clear();
                            updateCurrentSale(null);
                        }
                    }).show();
                }
            } else {
                quickPayServicePriceTV.setText("");
            }

            // The note is cleared at once in both branches, before the user answers the
            // clear-items dialog.
            quickPayServiceNoteET.setText("");

        } else if (entryTypedTextStr.equals("+")) {

            String trimmedServiceNote = TextHelper.getTrimmedText(quickPayServiceNoteET);
            String currentServicePriceStr = quickPayServicePriceTV.getText().toString();

            BigDecimal amount = null;

            try {
                // Strips "$", "," and "." and reads the digits as cents: "$12.34" becomes 1234,
                // moved two places to 12.34. An empty label makes the BigDecimal constructor
                // throw, so amount stays null.
                amount = new BigDecimal(currentServicePriceStr.replaceAll("[$,.]", "")).movePointLeft(2);
            } catch (Exception e) {
            }

            // Both a non-blank note and a parseable price are needed. Otherwise a dialog asks for
            // them and the cart is untouched.
            if (TextUtils.isEmpty(trimmedServiceNote) || amount == null) {
                LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this, "Please enter a service note\nand a service price");
                return;
            }

            Service service = new Service();

            service.setName(trimmedServiceNote);
            service.setPrice(amount.doubleValue());
            // Fixed placeholder ids and durations for a keypad-entered item. The typed note
            // becomes its name.
            service.setServiceId(-1);

            // Reset to initial state
            quickPayServiceNoteET.setText("");
            // The inputs are cleared before the item is added, so the next entry starts from an
            // empty label.
            quickPayServicePriceTV.setText("");

            // Set qui pay default values
            service.setInitialDuration(DurationArrayAdapter.DEFAULT_DURATION);
            service.setProcessingDuration(0);
            service.setFinishingDuration(0);
            service.setCategoryId(1);
            service.setBeautyProServiceId(0);

            updateCurrentSale(service);

        } else {

            String currentServicePriceStr =
                    quickPayServicePriceTV.getText().toString().replaceAll("[$,.]", "");

            // Caps the entry at nine digits of cents. A label holding 8 digits can still take one
            // more, so the largest price is 9999999.99, and further taps are ignored.
            if (currentServicePriceStr.length() >= 9) {
                return;
            }

            currentServicePriceStr = TextHelper.concatTwo(currentServicePriceStr, entryTypedTextStr);

            // Example: "$1.23" is stripped to "123", tapping 4 gives "1234", and moving the point
            // two places gives 12.34. The label is rebuilt as "$" plus that amount formatted with
            // two decimals.
            BigDecimal amount = new BigDecimal(currentServicePriceStr).movePointLeft(2);

            String newPriceMessage = "Current service new price: " + amount;

            quickPayServicePriceTV.setText(
                    TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(amount))
                    .toString());

        }

    }

    /**
     * Reports a finished Square charge to the server. A null or empty errorMessage marks success
     * and leads to a cleared cart. A non-empty one is shown to the user and leaves the cart as it
     * was, unless the server call itself fails after a success.
     */
    private void updateTransaction(Transaction transaction, final String errorMessage, Bundle extras) {

        final Cart cart = CacheService.getInstance().getCart();

        // Without a transaction there is nothing to send. A failure is logged to Crashlytics, with
        // the result extras when present, and shown as a dialog.
        if (transaction == null) {
            if (TextUtils.isEmpty(errorMessage)) {
                // No transaction and no error: the cart is simply emptied without any message.
                cart.clear();
            } else {
                if (extras == null) {
                    Crashlytics.log(String.format("Could not retrieve the transaction to update (%s)", errorMessage));
                } else {
                    Crashlytics.log(String.format("Could not retrieve the transaction to update (%s):\n%s", errorMessage,
                            LoxaBeautyUtils.getStringifiedBundle(extras)));
                }
                LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this, errorMessage);
            }
            return;
        }

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(QuickPayActivity.this, false);
        loadingDialog.show();

        SquareService.getInstance().updateTransaction(transaction, new SimpleResponse() {
            @Override
            public void onError(String responseError) {
                loadingDialog.dismiss();
                // An "Unauthorized" response sends the user to sign in and leaves the cart and
                // labels as they are.
                if (responseError.equals("Unauthorized")) {
                    goToPreSignInActivity(QuickPayActivity.this);
                } else {
                    // An empty errorMessage comes only from the successful-charge branch of
                    // onActivityResult. The cart is therefore cleared even though the server
                    // update failed, and the server's error is shown.
                    if (TextUtils.isEmpty(errorMessage)) {
                        cart.clear();
                        LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this, responseError);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this, errorMessage);
                    }
                    // Redraws the summary after any outcome that is not a sign-out, so a cleared
                    // cart shows "no sale".
                    updateCurrentSale(null);
                }
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                // Only a clean Square result clears the cart and shows the success message. A
                // Square error is shown again after it has been stored.
                if (TextUtils.isEmpty(errorMessage)) {
                    cart.clear();
                    LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this,
                            R.string.transaction_successfully_processed_by_square_register);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this, errorMessage);
                }
                updateCurrentSale(null);
            }
        });

    }

    /**
     * Starts a Square charge for the cart total. The steps are a limit check, a POS install check,
     * a capability check, saving the transaction and finally launching Square. The loading dialog
     * is dismissed in every callback branch.
     */
    public void checkout(View view) {

        final Cart cart = CacheService.getInstance().getCart();
        // Captured before the async calls. This value is what is later sent to Square, even if the
        // cart changes in between.
        final BigDecimal amountToCharge = cart.getTotal();

        // compareTo returns 1 only when the total is greater than the limit, so a total exactly
        // equal to the limit still goes on to charge.
        if (amountToCharge.compareTo(SquarePaymentUtils.SQUARE_AMOUNT_LIMIT) == 1) {
            LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this,
                    R.string.maximum_allowed_amount_exceeded);
            return;
        }

        if (!SquarePaymentUtils.isPosInstalled(this)) {
            return;
        }

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(QuickPayActivity.this, false);
        loadingDialog.show();

        SquareService.getInstance().checkCapabilities(new SimpleResponse() {
            @Override
            public void onError(String errorMessage) {

                loadingDialog.dismiss();

                // "Unauthorized" signs the user out. A missing Square token offers to open the
                // authorization page. Any other error text is shown as is.
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(QuickPayActivity.this);
                } else if ("Square access token not found".equals(errorMessage)) {
                    LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this,
                            R.string.square_register_authorization_request,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent autorizeClientIdIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(SquarePaymentUtils.UNAUTHORIZED_CLIENT_ID_URL));
                                    // resolveActivity returns null when no app can handle the view
                                    // intent. In that case a message is shown instead of calling
                                    // startActivity.
                                    if (autorizeClientIdIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(autorizeClientIdIntent);
                                    } else {
                                        LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this,
                                                R.string.could_not_find_a_browser_app_installed);
                                    }
                                }
                            });
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this, errorMessage);
                }

            }

            @Override
            public void onSuccess() {

                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Called_Square", null);

                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.QUICK_PAY.getName(),
                        "Called Square", 1);

                // The transaction is saved to the server before Square is opened. onActivityResult
                // later reads the cart's transaction to attach the Square ids and status.
                Transaction transaction = CacheService.getInstance().getCart()
                        .initTransaction(TransactionTypeEnum.QUICK_PAY);
                SquareService.getInstance().saveTransaction(transaction, new SimpleResponse() {
                    @Override
                    public void onError(String errorMessage) {
                        loadingDialog.dismiss();
                        if (errorMessage.equals("Unauthorized")) {
                            goToPreSignInActivity(QuickPayActivity.this);
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        // Only after the save succeeds is Square launched with the amount captured
                        // at the start.
                        SquarePaymentUtils.startTransaction(QuickPayActivity.this, null, amountToCharge);
                    }
                });

            }

        });

    }

    public void showCurrentSale(View view) {
        startActivity(new Intent(this, CurrentSaleActivity.class));
    }

    public void addService(View view) {
        // The chosen service comes back as the "service" extra under SELECT_SERVICE.
        startActivityForResult(new Intent(this, ServicesByCategoryActivity.class)
                .putExtra("enableSelectMode", true), SELECT_SERVICE);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quick_pay);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        quickPayCurrentSaleTV = (TextView) findViewById(R.id.quickPayCurrentSaleTV);
        quickPayCurrentSaleItemsTV = (TextView) findViewById(R.id.quickPayCurrentSaleItemsTV);
        quickPayChargeBT = (Button) findViewById(R.id.quickPayChargeBT);
        quickPayServiceNoteET = (EditText) findViewById(R.id.quickPayServiceNoteET);
        quickPayServicePriceTV = (TextView) findViewById(R.id.quickPayServicePriceTV);

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.quickPayToolbarFragment);

        LinearLayout quickPayNumPadLL = (LinearLayout) findViewById(R.id.quickPayNumPadLL);
        // Every touchable view inside the keypad layout gets the same listener. Each key's text
        // ("C", "+" or a digit) decides what updateServicePrice does.
        ArrayList<View> quickPayNumPadEntryViews = quickPayNumPadLL.getTouchables();

        for (View numPadEntryView : quickPayNumPadEntryViews) {
            numPadEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateServicePrice(v);
                }
            });
        }

    }

    @Override
    public void onStart() {

        super.onStart();
        // Paired with decreaseApiCallsCount in onResume.
        initApiCallsTiming(1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SELECT_SERVICE && resultCode == RESULT_OK) {

            Service selectedService = (Service) data.getParcelableExtra("service");

            // A picked service with a null beautyProServiceId is logged and given 0 before it is
            // added. If no stylist is signed in, the result is dropped and the cart is left as is.
            if (selectedService != null && selectedService.getBeautyProServiceId() == null) {

                Stylist loggedInStylist = LoxaBeautyApp.getInstance().getLoggedInStylist();

                if (loggedInStylist != null) {

                    Crashlytics.log(
                            String.format(
                                    "User id %d - Service id %d has initialized its beautyProServicesId in null",
                                    loggedInStylist.getId(), selectedService.getServiceId()));

                    selectedService.setBeautyProServiceId(0);

                } else {
                    return;
                }

            }

            updateCurrentSale(selectedService);

        } else if (requestCode == SquarePaymentUtils.CHARGE_REQUEST_CODE) {

            Cart cart = CacheService.getInstance().getCart();

            PosClient posClient = SquarePaymentUtils.getPosClient(QuickPayActivity.this);

            // A null result intent is treated as Square POS being unavailable: the install prompt
            // is shown and no transaction is updated.
            if (data == null) {
                SquarePaymentUtils.showDialogToInstallPos(posClient, QuickPayActivity.this);
                return;
            }

            // Read from the cart that was saved in checkout. It may be null, which
            // updateTransaction handles.
            Transaction transaction = cart.getTransaction();

            if (resultCode == RESULT_OK) {

                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Square_Success", null);

                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.QUICK_PAY.getName(),
                        "Square Success", 1);

                firebaseAnalytics.logEvent("Quick_pay_completed", null);

                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.QUICK_PAY.getName(),
                        "Quick pay completed", 1);

                // Copies Square's client and server transaction ids onto the saved transaction and
                // marks it "ok". A null errorMessage sends it down the success path.
                ChargeRequest.Success chargeSuccess = posClient.parseChargeSuccess(data);
                if (transaction != null) {
                    transaction.setSquareClientTransactionId(chargeSuccess.clientTransactionId);
                    transaction.setSquareTransactionId(chargeSuccess.serverTransactionId);
                    transaction.setSquareStatus("ok");
                    updateTransaction(transaction, null, null);
                }
            } else {

                // Transaction failed to complete.

                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Square_Failure", null);

                recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.QUICK_PAY.getName(),
                        "Square Failure", 1);

                ChargeRequest.Error error = posClient.parseChargeError(data);

                // A charge already open in Square is not recorded as a failure. The dialog button
                // brings the Square app forward instead.
                if (error.code == ChargeRequest.ErrorCode.TRANSACTION_ALREADY_IN_PROGRESS) {

                    LoxaBeautyDialogUtils.showCustomDialog(QuickPayActivity.this,
                            R.string.square_transaction_already_in_progress,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                    posClient.launchPointOfSale();
                                }
                            });

                } else {

                    // Square's debug text becomes both the stored status and the message passed
                    // on. It is still reported through updateTransaction when transaction is null.
                    if (transaction != null) transaction.setSquareStatus(error.debugDescription);
                    updateTransaction(transaction, error.debugDescription, data.getExtras());

                }

            }

        } else {
            // Request codes not handled here go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        toolbarFragment.updateToolbarIcons(TAG);
        // Refreshes the sale summary from the shared cart every time the screen returns to the
        // front.
        updateCurrentSale(null);

        decreaseApiCallsCount();

    }

}
