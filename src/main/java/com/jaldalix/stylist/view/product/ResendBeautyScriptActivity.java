/*
 * Loads one saved beauty script by the "scriptId" intent extra and shows its client name, message,
 * products, item count and subtotal. From there the user can either resend it by email or SMS, or
 * copy it into the shared cached bag and open the editor. onCreate looks up the views and creates
 * an empty adapter, then getBeautyScript fills the beautyScript field asynchronously. edit and
 * resend do nothing until that field is set. Resending first reloads the client, so the send
 * dialog offers only the channels that client currently has. In every service callback here, the
 * error text "Unauthorized" leads to the pre-sign-in screen, and any other error text is shown in
 * a dialog.
 */
package com.jaldalix.stylist.view.product;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.service.implementation.BeautyScriptService;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.view.adapter.BeautyScriptProductArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ResendBeautyScriptActivity extends CustomAppCompatActivity {
    public static final String TAG = ResendBeautyScriptActivity.class.getName();
    /**
     * Stays null until the BeautyScriptService load succeeds; edit, resend and
     * updateBeautyScriptDetails return early while it is null.
     */
    public BeautyScript beautyScript;
    public TextView resendMyBagClientTV;
    public TextView resendMyBagMessageTV;
    public BeautyScriptProductArrayAdapter beautyScriptProductArrayAdapter;
    public TextView resendMyBagQuantityTV;
    public TextView resendMyBagPriceTV;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so view inflation for
        // this activity goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Rebuilds the bag in CacheService from the loaded script: the client, the script id, the
     * message and the products. It then opens BeautyScriptActivity on that bag.
     */
    public void edit(View view) {
        if (beautyScript == null)
            return;
        // The client is assembled from fields stored on the script rather than loaded from
        // ClientService, and the full client name goes into the first-name field only.
        Client client = new Client();
        client.setClientId(beautyScript.getClientId());
        client.setFirstName(beautyScript.getClientName());
        client.setEmail(beautyScript.getClientEmail());
        client.setPhone(beautyScript.getClientPhone());
        CacheService.getInstance().getMyBag().setClient(client);
        CacheService.getInstance().getMyBag().setId(beautyScript.getId());
        CacheService.getInstance().getMyBag().setMessage(beautyScript.getMessage());
        CacheService.getInstance().getMyBag().clearAndAddProducts(beautyScript.getProducts());
        Intent intent = new Intent(this, BeautyScriptActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a BeautyScriptActivity is already in the task, the
        // activities above it, including this one, are finished and it comes to the front instead
        // of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Loads the client by id instead of using the email and phone copied onto the script, so the
     * channel choice reflects the current client record.
     */
    public void resend(View view) {
        if (beautyScript == null)
            return;
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(ResendBeautyScriptActivity.this, false);
        loadingDialog.show();
        ClientService.getInstance().load(beautyScript.getClientId(), new Response<Client>() {
            @Override
            public void onSuccess(Client client) {
                loadingDialog.dismiss();
                getClientAndShowResendDialog(client);
            }

            @Override
            public void onError(String errorMsg) {
                loadingDialog.dismiss();
                // The exact text "Unauthorized" means the session is no longer valid, so the user
                // is sent to the pre-sign-in screen instead of seeing an error dialog.
                if (errorMsg.equals("Unauthorized"))
                    goToPreSignInActivity(ResendBeautyScriptActivity.this);
                else {
                    LoxaBeautyDialogUtils.showCustomDialog(ResendBeautyScriptActivity.this, errorMsg);
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_beauty_script);
        // Without the "edit" extra the value defaults to false, so the resend button shows and the
        // edit button is hidden.
        boolean setEdit = getIntent().getBooleanExtra("edit", false);

        TextView resend = findViewById(R.id.resendMyBagResendTV);
        TextView edit = findViewById(R.id.resendMyBagEditTV);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (setEdit) {
            resend.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
        } else {
            resend.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
        }
        resendMyBagClientTV = findViewById(R.id.resendMyBagClientTV);
        resendMyBagMessageTV = findViewById(R.id.resendMyBagMessageTV);
        ListView myBagProductsList = findViewById(R.id.resendMyBagProductsLV);
        // The adapter starts with an empty list and a resource id of 0; it is filled only when the
        // load succeeds.
        beautyScriptProductArrayAdapter = new BeautyScriptProductArrayAdapter(this,
                0,
                new ArrayList<Product>());
        myBagProductsList.setAdapter(beautyScriptProductArrayAdapter);

        resendMyBagQuantityTV = findViewById(R.id.resendMyBagQuantityTV);
        resendMyBagPriceTV = findViewById(R.id.resendMyBagPriceTV);

        // Called last because its success callback writes into the text views and adapter assigned
        // above.
        getBeautyScript();
    }

    private void getBeautyScript() {
        // One API call is registered here, and each outcome of the load, success or error, calls
        // decreaseApiCallsCount once to balance it.
        initApiCallsTiming(1);
        // A missing extra yields 0, and the method then returns without loading, leaving
        // beautyScript null and the screen empty.
        Integer beautyScriptId = getIntent().getIntExtra("scriptId", 0);
        if (beautyScriptId.intValue() == 0)
            return;

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        BeautyScriptService.getInstance().load(beautyScriptId, new Response<BeautyScript>() {
            @Override
            public void onSuccess(BeautyScript beautyScript) {
                loadingDialog.dismiss();
                // The field is qualified with the outer instance because the callback parameter
                // shares its name and would otherwise shadow it.
                ResendBeautyScriptActivity.this.beautyScript = beautyScript;
                updateBeautyScriptDetails();
                decreaseApiCallsCount();
            }

            @Override
            public void onError(String errorMsg) {
                loadingDialog.dismiss();
                if (errorMsg.equals("Unauthorized"))
                    goToPreSignInActivity(ResendBeautyScriptActivity.this);
                else {
                    LoxaBeautyDialogUtils.showCustomDialog(ResendBeautyScriptActivity.this, errorMsg);
                }
                decreaseApiCallsCount();
            }
        });
    }

    private void updateBeautyScriptDetails() {
        if (beautyScript == null)
            return;
        resendMyBagClientTV.setText(beautyScript.getClientName());
        resendMyBagMessageTV.setText(beautyScript.getMessage());
        List<Product> products = beautyScript.getProducts();
        // Clearing before addAll makes a repeated call replace the list rather than append to it.
        beautyScriptProductArrayAdapter.clear();
        beautyScriptProductArrayAdapter.addAll(products);
        beautyScriptProductArrayAdapter.notifyDataSetChanged();

        // Counts entries in the product list. For example, two products give "QTY: 2".
        resendMyBagQuantityTV.setText(TextHelper.newBuilderWith("QTY: ").append(products.size()).toString());

        // Sums each product's price as a BigDecimal built from its double value. For example,
        // prices of 10.5 and 4.25 give 14.75, which is formatted by getTwoFixedDecimalsString
        // after "SUBTOTAL: $".
        BigDecimal subTotal = new BigDecimal(0);
        for (Product product : products)
            subTotal = subTotal.add(new BigDecimal(product.getPrice().doubleValue()));

        String subTotalStr = TextHelper.newBuilderWith("SUBTOTAL: ")
                .append("$")
                .append(LoxaBeautyUtils.getTwoFixedDecimalsString(subTotal)).toString();
        resendMyBagPriceTV.setText(subTotalStr);
    }

    private void getClientAndShowResendDialog(Client client) {
        if (client == null)
            return;
        // TextUtils.isEmpty treats null and the empty string alike, so either counts as no email
        // or no phone.
        boolean hasEmail = !TextUtils.isEmpty(client.getEmail());
        boolean hasPhone = !TextUtils.isEmpty(client.getPhone());

        // With neither channel available, only a message is shown and no send dialog opens.
        if (!hasEmail && !hasPhone) {
            LoxaBeautyDialogUtils.showCustomDialog(ResendBeautyScriptActivity.this, R.string.phone_number_or_email_is_required_to_send_a_loxa_script);
            return;
        }

        // Created once, it is shown by whichever send option is chosen and dismissed in that
        // request's success or error callback.
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(ResendBeautyScriptActivity.this, false);

        // The first listener sends by email, the second by SMS and the third only closes the
        // dialog. hasEmail and hasPhone tell the dialog builder which channels exist.
        Dialog sendBeautyScriptAlertDialog = LoxaBeautyDialogUtils.getSendBeautyScriptAlertDialog(this,
                getString(R.string.resend_beauty_script),
                hasEmail,
                hasPhone,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Closes the choice dialog before showing the loading dialog, so only the
                        // loading dialog stays on screen while the request runs.
                        dialog.dismiss();
                        loadingDialog.show();
                        // beautyScript is non-null here because resend returns early when it is
                        // null.
                        BeautyScriptService.getInstance().sendByEmail(beautyScript.getId(), new Response<String>() {
                            @Override
                            public void onSuccess(String successMsg) {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "BeautyScript resent (email)");
                                // Logs the category event with an action label, sets the country
                                // user property and logs a separate named event, then dismisses
                                // the loading dialog.
                                firebaseAnalytics.logEvent(EventCategory.BEAUTYSCRIPT.getName(), bundle);
                                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                                firebaseAnalytics.logEvent("BeautyScript_resent_email", null);
                                loadingDialog.dismiss();
                                // The activity finishes only when the user acknowledges the
                                // success message, not when the send completes.
                                LoxaBeautyDialogUtils.showCustomDialog(ResendBeautyScriptActivity.this, successMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMsg) {
                                loadingDialog.dismiss();
                                if (errorMsg.equals("Unauthorized"))
                                    goToPreSignInActivity(ResendBeautyScriptActivity.this);
                                else {
                                    LoxaBeautyDialogUtils.showCustomDialog(ResendBeautyScriptActivity.this, errorMsg);
                                }
                            }
                        });
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        loadingDialog.show();
                        // Mirrors the email path; only the service method and the analytics action
                        // and event names differ.
                        BeautyScriptService.getInstance().sendBySms(beautyScript.getId(), new Response<String>() {
                            @Override
                            public void onSuccess(String successMsg) {
                                //analytics
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "BeautyScript resent (sms)");
                                firebaseAnalytics.logEvent(EventCategory.BEAUTYSCRIPT.getName(), bundle);
                                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                                firebaseAnalytics.logEvent("BeautyScript_resent_sms", null);
                                loadingDialog.dismiss();
                                LoxaBeautyDialogUtils.showCustomDialog(ResendBeautyScriptActivity.this, successMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMsg) {
                                loadingDialog.dismiss();
                                if (errorMsg.equals("Unauthorized"))
                                    goToPreSignInActivity(ResendBeautyScriptActivity.this);
                                else {
                                    LoxaBeautyDialogUtils.showCustomDialog(ResendBeautyScriptActivity.this, errorMsg);
                                }
                            }
                        });
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel option only closes the dialog, with no request sent and no
                        // loading dialog shown.
                        dialog.dismiss();
                    }
                });
        sendBeautyScriptAlertDialog.show();
    }
}
