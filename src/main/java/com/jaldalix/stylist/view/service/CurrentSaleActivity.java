/*
 * Shows the shared cached cart for a quick-pay sale (client, items and total), lets the user pick
 * a client, edit the sale on another screen, and charge the total through Square Point of Sale.
 * onCreate binds the views to the cart singleton from CacheService and starts loading clients, and
 * onResume redraws the total and item list. checkout checks the total against a limit, then checks
 * Square capabilities, saves a transaction, and only then launches Square, in that order.
 * onActivityResult handles both the edit screen's result and Square's charge result, and
 * updateTransaction reports the charge outcome to the server and clears the cart when there is no
 * error. Every method reads and changes the same cart instance instead of keeping its own copy.
 */
package com.jaldalix.stylist.view.service;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Transaction;
import com.jaldalix.sdk.object.TransactionTypeEnum;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.sdk.service.implementation.SquareService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.cache.Cart;
import com.jaldalix.stylist.service.util.SquarePaymentUtils;
import com.jaldalix.stylist.view.adapter.ClientArrayAdapter;
import com.jaldalix.stylist.view.adapter.CurrentSaleArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.PosClient;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CurrentSaleActivity extends CustomAppCompatActivity {

    public static final String TAG = CurrentSaleActivity.class.getName();
    /**
     * Request code used by edit() and matched in onActivityResult; it is tested before
     * SquarePaymentUtils.CHARGE_REQUEST_CODE there, so if the two were equal, Square results would
     * be handled as edit results.
     */
    public static final int EDIT_CURRENT_SALE = 1;
    public FirebaseAnalytics firebaseAnalytics;

    public TextView currentSaleTitleTV;
    public AutoCompleteTextView currentSaleClientACTV;
    public ListView currentSaleProductsLV;
    public TextView currentSaleTotalTV;

    /**
     * Filled asynchronously by getClients and used as the backing list of clientArrayAdapter;
     * created as an ArrayList so edit() can cast it when putting it into the Bundle.
     */
    public List<Client> availableClients;
    public ClientArrayAdapter clientArrayAdapter;
    public CurrentSaleArrayAdapter currentSaleArrayAdapter;

    public ToolbarFragment toolbarFragment;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so every view inflated by this
        // activity passes through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_current_sale);

        // Setup toolbar
        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.currentSaleToolbarFragment);

        // Get Cart
        final Cart cart = CacheService.getInstance().getCart();

        currentSaleTitleTV = findViewById(R.id.currentSaleTitleTV);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Setup client list
        currentSaleClientACTV = findViewById(R.id.currentSaleClientACTV);
        // The text is pre-filled before the adapter and the TextWatcher are attached, so this
        // setText neither opens a suggestion dropdown nor runs the watcher's client-clearing
        // check.
        if (cart.getClient() != null) {
            String clientFullName = cart.getClient().getFullName();
            currentSaleClientACTV.setText(clientFullName);
            currentSaleClientACTV.setSelection(clientFullName.length());
        }
        availableClients = new ArrayList<>();
        clientArrayAdapter = new ClientArrayAdapter(this, 0, availableClients);
        currentSaleClientACTV.setAdapter(clientArrayAdapter);
        // When a suggestion is picked, the widget replaces the text first and then calls this
        // listener, so the watcher may clear the old client, and then the picked client is stored
        // in the cart.
        currentSaleClientACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Client client = (Client) parent.getItemAtPosition(position);
                cart.setClient(client);
            }
        });
        currentSaleClientACTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // User freely types a client text
                Client client = cart.getClient();
                // Any edit that makes the text differ from the stored client's full name unlinks
                // the client. For example, deleting one character of the shown name sets the cart
                // client to null, so checkout then sends no client id. Typing a name without
                // picking a suggestion never sets a client.
                if (client != null && !s.toString().equals(client.getFullName())) {
                    cart.setClient(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        // Setup products
        currentSaleProductsLV = findViewById(R.id.currentSaleProductsLV);
        // The item list is refreshed in updateCurrentSale, which runs on every onResume, through
        // notifyDataSetChanged.
        currentSaleArrayAdapter = new CurrentSaleArrayAdapter(this, 0, cart.getItems());
        currentSaleProductsLV.setAdapter(currentSaleArrayAdapter);

        // Setup total
        currentSaleTotalTV = findViewById(R.id.currentSaleTotalTV);

        // Clients are fetched once per activity instance, at creation only.
        getClients();
    }

    /**
     * Dispatches on the request code: an edit result replaces the cart's client and items, a
     * Square charge result records the payment outcome, and any other code goes to the superclass.
     * Android delivers this callback before onResume, so updateCurrentSale then redraws the screen
     * from the updated cart.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Cart cart = CacheService.getInstance().getCart();
        if (requestCode == EDIT_CURRENT_SALE && resultCode == RESULT_OK) {
            Bundle initialData = getDataAndRemove(data);
            if (initialData == null) {
                // Bundle couldn't be recreated
                LoxaBeautyUtils.goToDashboard(this);
                super.finish();
                return;
            }

            // Retrieve client and services
            Client client = initialData.getParcelable("client");
            // The cart client is set before the text changes, so when the watcher compares the new
            // text with this client's full name they match and the client is kept. With a null
            // client the text is emptied and the watcher has nothing to clear.
            cart.setClient(client);
            // The adapter is detached while the text is replaced, so the change does not trigger
            // filtering or a suggestion dropdown. It is reattached straight afterwards.
            currentSaleClientACTV.setAdapter(null);
            if (client != null) {
                String clientFullName = client.getFullName();
                currentSaleClientACTV.setText(clientFullName);
                currentSaleClientACTV.setSelection(clientFullName.length());
            } else {
                currentSaleClientACTV.setText("");
            }
            currentSaleClientACTV.setAdapter(clientArrayAdapter);

            List services = initialData.getParcelableArrayList("services");
            // The cart items are replaced as a whole with the list returned by the edit screen.
            cart.clearAndAddItems(services);

            // If services is empty, return to QuickPayActivity
            if (services.isEmpty()) {
                Intent goToQuickPay = new Intent(this, QuickPayActivity.class);
                // CLEAR_TOP brings an existing QuickPayActivity to the front and finishes the
                // activities above it in the task, this one included.
                goToQuickPay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToQuickPay);
            }
        } else if (requestCode == SquarePaymentUtils.CHARGE_REQUEST_CODE) {
            // Result from the Square SDK
            final PosClient posClient = SquarePaymentUtils.getPosClient(this);

            // A Square result with no Intent data is treated as Point of Sale not being installed,
            // and the user is offered the install.
            if (data == null) {
                SquarePaymentUtils.showDialogToInstallPos(posClient, this);
                // Square POS not installed
            } else {
                // Charge attempted
                Transaction transaction = cart.getTransaction();

                // RESULT_OK means Square completed the charge. Analytics are logged before the
                // cached transaction is checked, so they are recorded even when no transaction
                // exists.
                if (resultCode == RESULT_OK) {
                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Square_Success", null);
                    recordCustomUrbanEvent(EventCategory.QUICK_PAY.getName(), "Square Success", 1);

                    firebaseAnalytics.logEvent("Quick_pay_completed", null);
                    recordCustomUrbanEvent(EventCategory.QUICK_PAY.getName(), "Quick pay completed", 1);

                    final ChargeRequest.Success success = posClient.parseChargeSuccess(data);

                    // Success
                    if (transaction == null) {
                        // With no cached transaction the success is only logged. The cart is
                        // neither cleared nor sent to the server.
                        return;
                    }
                    // Both Square ids are copied onto the transaction and it is marked "ok". The
                    // null errorMessage then sends updateTransaction down its success path, which
                    // clears the cart.
                    transaction.setSquareClientTransactionId(success.clientTransactionId);
                    transaction.setSquareTransactionId(success.serverTransactionId);
                    transaction.setSquareStatus("ok");

                    updateTransaction(transaction, null, null);
                } else {
                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Square_Failure", null);
                    recordCustomUrbanEvent(EventCategory.QUICK_PAY.getName(), "Square Failure", 1);

                    // Failure
                    final ChargeRequest.Error error = posClient.parseChargeError(data);

                    // Square reports a transaction already running. The dialog's button relaunches
                    // Point of Sale, and the transaction is not updated in this case.
                    if (error.code == ChargeRequest.ErrorCode.TRANSACTION_ALREADY_IN_PROGRESS) {
                        // Retry
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                posClient.launchPointOfSale();
                            }
                        };
                        LoxaBeautyDialogUtils.showCustomDialog(this,
                                R.string.square_transaction_already_in_progress,
                                dialogListener);
                    } else {
                        if (transaction != null) {
                            // For any other error, Square's debug description becomes the
                            // transaction status and also the errorMessage, so updateTransaction
                            // takes its error path. The Intent extras are only used for logging
                            // when there is no transaction.
                            transaction.setSquareStatus(error.debugDescription);
                        }

                        updateTransaction(transaction, error.debugDescription, data.getExtras());
                    }
                }
            }
        } else {
            // Other request code
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateCurrentSale();
    }

    @Override
    public void onStart() {
        super.onStart();

        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Quick Pay Current Sale");
    }

    /**
     * Passes the client list, the current client and a deep copy of the items to the edit screen,
     * so changes made there reach the cart only through an OK result in onActivityResult.
     */
    public void edit(View view) {
        Cart cart = CacheService.getInstance().getCart();

        // Start CurrentSaleEditActivity with current client and services
        Intent i = new Intent(this, CurrentSaleEditActivity.class);
        Bundle data = new Bundle();
        data.putParcelableArrayList("clients", (ArrayList<? extends Parcelable>) availableClients);
        data.putParcelable("client", cart.getClient());
        data.putParcelableArrayList("services", (ArrayList<? extends Parcelable>)
                LoxaBeautyUtils.deepCopyList(cart.getItems()));
        setData(i, data);
        startActivityForResult(i, EDIT_CURRENT_SALE);
    }

    /**
     * Loads all clients behind a loading dialog and registers one pending API call; each callback
     * decrements that count exactly once. An "Unauthorized" error sends the user to sign-in, and
     * any other error is shown in a dialog.
     */
    private void getClients() {
        initApiCallsTiming(1);

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        ClientService.getInstance().getList(new Response<List<Client>>() {
            @Override
            public void onSuccess(List<Client> clients) {
                loadingDialog.dismiss();

                availableClients.addAll(clients);
                decreaseApiCallsCount();
            }

            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();

                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(CurrentSaleActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(CurrentSaleActivity.this, errorMessage);
                }

                decreaseApiCallsCount();
            }
        });
    }

    public void checkout(View view) {
        final Cart cart = CacheService.getInstance().getCart();

        final BigDecimal total = cart.getTotal();
        // compareTo returns 1 only when the total is strictly greater than the limit, so a total
        // equal to SQUARE_AMOUNT_LIMIT is still allowed. For example, with a limit of 100 a total
        // of 100 passes and 100.01 is refused.
        if (total.compareTo(SquarePaymentUtils.SQUARE_AMOUNT_LIMIT) == 1) {
            LoxaBeautyDialogUtils.showCustomDialog(this,
                    R.string.maximum_allowed_amount_exceeded);
            return;
        }

        String clientId = null;
        if (cart.getClient() != null) {
            // A client id is sent only when a client is linked in the cart. Otherwise null goes to
            // startTransaction.
            clientId = cart.getClient().getClientId().toString();
        }

        // Start Square SDK
        if (SquarePaymentUtils.isPosInstalled(this)) {
            // Square POS is installed
            // Check Square capabilities
            final String finalClientId = clientId;
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            loadingDialog.show();
            // The capability check, the transaction save and the Square launch run strictly one
            // after another. The loading dialog shown above stays up across both server calls and
            // is dismissed in whichever callback ends the chain.
            SquareService.getInstance().
                    checkCapabilities(new SimpleResponse() {
                        @Override
                        public void onSuccess() {
                            // Square capabilities ok
                            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                            firebaseAnalytics.logEvent("Called_Square", null);
                            recordCustomUrbanEvent(EventCategory.QUICK_PAY.getName(),
                                    "Called Square", 1);

                            // Persist transaction
                            Transaction transaction = CacheService.getInstance().getCart()
                                    .initTransaction(TransactionTypeEnum.QUICK_PAY);
                            SquareService.getInstance().saveTransaction(
                                    transaction,
                                    new SimpleResponse() {
                                        @Override
                                        public void onSuccess() {
                                            // Transaction persistence ok
                                            loadingDialog.dismiss();

                                            SquarePaymentUtils.startTransaction(
                                                    CurrentSaleActivity.this,
                                                    finalClientId, total);
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            loadingDialog.dismiss();

                                            if (errorMessage.equals("Unauthorized")) {
                                                goToPreSignInActivity(CurrentSaleActivity.this);
                                            } else {
                                                // Transaction persistence ko
                                                LoxaBeautyDialogUtils.showCustomDialog
                                                        (CurrentSaleActivity.this,
                                                                errorMessage);
                                            }
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onError(String errorMessage) {
                            loadingDialog.dismiss();

                            if (errorMessage.equals("Unauthorized")) {
                                goToPreSignInActivity(CurrentSaleActivity.this);
                            } else if ("Square access token not found".equals(errorMessage)) {
                                // Square capabilities ko
                                DialogInterface.OnClickListener dialogListener
                                        = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(SquarePaymentUtils.
                                                        UNAUTHORIZED_CLIENT_ID_URL));
                                        // resolveActivity returns null when no app handles
                                        // ACTION_VIEW for the URL, and startActivity would then
                                        // throw. In that case a dialog is shown instead.
                                        if (launchBrowser.resolveActivity(
                                                getPackageManager()) != null) {
                                            startActivity(launchBrowser);
                                        } else {
                                            LoxaBeautyDialogUtils.showCustomDialog(
                                                    CurrentSaleActivity.this,
                                                    R.string.could_not_find_a_browser_app_installed);
                                        }
                                    }
                                };
                                LoxaBeautyDialogUtils.showCustomDialog(CurrentSaleActivity.this,
                                        R.string.square_register_authorization_request,
                                        dialogListener);
                            } else {
                                // Can't authorize Square Register
                                LoxaBeautyDialogUtils.showCustomDialog(CurrentSaleActivity.this,
                                        errorMessage);
                            }
                        }
                    });
        }
    }

    public void goBack(View view) {
        // Ends this screen only. The cart keeps its client and items.
        finish();
    }

    /**
     * Redraws the screen from the cart: the title gets the "current sale" label followed by the
     * formatted total, and the list adapter is told to refresh. It runs on every onResume and
     * after each server update of a transaction.
     */
    private void updateCurrentSale() {
        Cart cart = CacheService.getInstance().getCart();

        String total = cart.getStringifiedTotal();

        currentSaleTitleTV.setText(getString(R.string.current_sale) + " " + total);
        currentSaleTotalTV.setText(total);

        // Notify data changed for listener callbacks concerning the item status
        currentSaleArrayAdapter.notifyDataSetChanged();
    }

    /**
     * An empty or null errorMessage means the Square charge succeeded. With no transaction, a
     * success just clears the cart without a server call or dialog, and a failure is logged to
     * Crashlytics (with the extras when present) and shown. With a transaction, the server update
     * runs behind a loading dialog.
     */
    private void updateTransaction(final Transaction transaction, final String errorMessage, final Bundle extras) {
        final Cart cart = CacheService.getInstance().getCart();

        if (transaction == null) {
            if (TextUtils.isEmpty(errorMessage)) {
                cart.clear();
            } else {
                if (extras == null) {
                    Crashlytics.log(String.format("Could not retrieve the transaction to update (%s)", errorMessage));
                } else {
                    Crashlytics.log(String.format("Could not retrieve the transaction to update (%s):\n%s",
                            errorMessage, LoxaBeautyUtils.getStringifiedBundle(extras)));
                }
                LoxaBeautyDialogUtils.showCustomDialog(this, errorMessage);
            }
            return;
        }

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        SquareService.getInstance().updateTransaction(
                transaction,
                new SimpleResponse() {
                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();

                        // The cart is cleared only for a successful charge. The success dialog's
                        // button then returns to QuickPayActivity. A Square error is shown and the
                        // cart is kept so the sale can be charged again.
                        if (TextUtils.isEmpty(errorMessage)) {
                            cart.clear();

                            LoxaBeautyDialogUtils.showCustomDialog(CurrentSaleActivity.this,
                                    R.string.transaction_successfully_processed_by_square_register,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();

                                    Intent i = new Intent(CurrentSaleActivity.this,
                                            QuickPayActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            });
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(CurrentSaleActivity.this,
                                    errorMessage);
                        }

                        updateCurrentSale();
                    }

                    @Override
                    public void onError(String errorMessage1) {
                        loadingDialog.dismiss();

                        // errorMessage1 is the server's error, while errorMessage is the Square
                        // error captured when this method was called. "Unauthorized" goes to
                        // sign-in without redrawing the screen.
                        if (errorMessage1.equals("Unauthorized")) {
                            goToPreSignInActivity(CurrentSaleActivity.this);
                        } else {
                            // When the charge itself succeeded, the cart is still cleared even
                            // though the server update failed, and the server's message is shown.
                            // When the charge failed, the Square error is shown instead.
                            if (TextUtils.isEmpty(errorMessage)) {
                                cart.clear();

                                LoxaBeautyDialogUtils.showCustomDialog(CurrentSaleActivity.this,
                                        errorMessage1);
                            } else {
                                LoxaBeautyDialogUtils.showCustomDialog(CurrentSaleActivity.this,
                                        errorMessage);
                            }

                            updateCurrentSale();
                        }
                    }
                }
        );
    }
}
