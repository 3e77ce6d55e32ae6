/*
 * Displays a card with the holder's name, card number and a CODE_39 barcode, with the screen kept
 * on at full brightness. It has two modes. If the intent carries "cardLookUpDetails", the card
 * comes from that lookup, and leaving the screen offers to create an app account. Otherwise it
 * comes from the signed-in stylist. In that mode each resume fetches a wallet pass URL, and
 * tapping the Google Pay row or icon opens it. Editing the card number opens
 * EditCosmoprofCardActivity for a result; on success the stylist is reloaded and the card redrawn.
 */
package com.jaldalix.stylist.view.setting;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.WalletPassCreateApiResponse;
import com.jaldalix.sdk.object.CreateWalletPass;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.object.dto.CardLookUpDto;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.sdk.service.implementation.WalletPassCreateService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.registration.RegisterCosmoprofCardActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CosmoprofCardActivity extends CustomAppCompatActivity implements View.OnClickListener {
    public static final String TAG = CosmoprofCardActivity.class.getName();
    /**
     * Request code for EditCosmoprofCardActivity, matched again in onActivityResult.
     */
    public static final int UPDATE_COSMOPROF_CARD_NUMBER = 1;
    /**
     * Non-null selects lookup mode throughout the class; null selects the signed-in stylist.
     */
    public CardLookUpDto cardLookUpDto;
    public TextView cosmoprofCardAccountNumberHeaderConcealerTV;
    public TextView cosmoprofCardFullNameTV;
    public TextView cosmoprofCardAccountNumberTV;
    public ImageView cosmoprofCardBarcodeIV;
    public TextView cosmoprofCardNumberTV;
    public RelativeLayout cosmoprofGooglePayRl;
    public ImageView viewGooglePayIV;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Both are set only by a successful getWalletPassURL. walletPassURL is reset to null on each
     * resume, so a tap before the fresh response arrives does nothing.
     */
    public boolean isPassInstalled;
    public String walletPassURL;


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cosmoprof_card);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this); // Obtain the FirebaseAnalytics instance
        // Called before the views are set up, so the window flags apply as soon as the screen
        // shows.
        screenAutoBrightness();


        ToolbarFragment toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.digitalCardToolbarFragment);

        // Null when the extra is absent, which selects stylist mode.
        cardLookUpDto = getIntent().getParcelableExtra("cardLookUpDetails");

        cosmoprofCardAccountNumberHeaderConcealerTV = (TextView) findViewById(R.id.cosmoprofCardAccountNumberHeaderConcealerTV);

        cosmoprofCardFullNameTV = (TextView) findViewById(R.id.cosmoprofCardFullNameTV);

        cosmoprofCardAccountNumberTV = (TextView) findViewById(R.id.cosmoprofCardAccountNumberTV);

        cosmoprofCardBarcodeIV = (ImageView) findViewById(R.id.cosmoprofCardBarcodeIV);

        cosmoprofCardNumberTV = (TextView) findViewById(R.id.cosmoprofCardNumberTV);
        cosmoprofGooglePayRl = (RelativeLayout) findViewById(R.id.cosmoprofGooglePayRl);
        viewGooglePayIV = (ImageView) findViewById(R.id.view_google_pay);
        TextView dismissGooglePay = (TextView) findViewById(R.id.dismiss_google_payTV);
        dismissGooglePay.setOnClickListener(this);
        dismissGooglePay.setVisibility(View.GONE);

        cosmoprofGooglePayRl.setOnClickListener(this);
        viewGooglePayIV.setOnClickListener(this);

        ImageView cosmoprofCardBackIV = (ImageView) findViewById(R.id.cosmoprofCardBackIV);
        // The Canada flavor gets its own card-back image; every other build uses the default.
        cosmoprofCardBackIV.setImageResource(LoxaBeautyApp.getInstance().isCanadaFlavor() ?
                R.drawable.cosmoprof_card_back_canada :
                R.drawable.cosmoprof_card_back);

        showStylistDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        walletPassURL = null;

        final Bundle params = new Bundle();
        params.putString("action", "Digital Card");
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Digital_Card_Screen", null);

        // Balances the initApiCallsTiming(1) made in onStart, which the lifecycle always runs
        // before onResume.
        decreaseApiCallsCount();

        // Hidden until the wallet response decides whether the pass is installed.
        viewGooglePayIV.setVisibility(View.GONE);

        // Only for the signed-in stylist: a looked-up card has nobody signed in to ask for. Runs
        // on every resume, so coming back from the Google Pay intent fetches the installed state
        // again.
        if (cardLookUpDto == null) {
            getWalletPassURL();
        }


    }

    /**
     * Requests the pass for platform "Android" and country "US", or "CA" in the Canada flavor. A
     * success with a null response or a null URL is handled like an error. Both show the generic
     * error dialog and log "Add_to_Google_Pay_Fail" to Firebase and as a custom event.
     */
    private void getWalletPassURL() {

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getCustomLoadingDialog(this, false, false, getString(R.string.loading));
        loadingDialog.show();

        String platform = "Android";

        String country = "US";

        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
                country = "CA";
        }
        WalletPassCreateService.getInstance().getWalletPassCreate(platform, country, new WalletPassCreateApiResponse() {
            // The no-argument success only closes the dialog; the overload taking CreateWalletPass
            // does the real work.
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(CreateWalletPass response) {
                super.onSuccess(response);
                loadingDialog.dismiss();

                if (response == null || response.getmWalletPassUrl() == null) {
                    LoxaBeautyDialogUtils.showCustomDialog(CosmoprofCardActivity.this, getString(R.string.error_generic_message));
                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Add_to_Google_Pay_Fail", null);

                    LoxaBeautyApp.getInstance().recordCustomUrbanEvent(EventCategory.DIGITAL_CARD.getName(), "Add_to_Google_Pay_Fail", 1);
                    return;
                }

                walletPassURL = response.getmWalletPassUrl();
                isPassInstalled = response.isPassInstalled();

                // Exactly one control stays visible. An installed pass shows the view icon and
                // hides the add row; otherwise the add row shows and the icon is hidden.
                if (response.isPassInstalled()) {
                    cosmoprofGooglePayRl.setVisibility(View.GONE);
                    viewGooglePayIV.setVisibility(View.VISIBLE);
                } else if (!response.isPassInstalled()) {
                    cosmoprofGooglePayRl.setVisibility(View.VISIBLE);
                    viewGooglePayIV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                loadingDialog.dismiss();

                LoxaBeautyDialogUtils.showCustomDialog(CosmoprofCardActivity.this, getString(R.string.error_generic_message));

                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Add_to_Google_Pay_Fail", null);

                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(EventCategory.DIGITAL_CARD.getName(), "Add_to_Google_Pay_Fail", 1);
            }
        });
    }

    /**
     * If no stylist is signed in and there is no lookup, nothing is filled in. The barcode bitmap
     * is sized from the ImageView's layout params, so it matches the layout's declared width and
     * height.
     */
    private void showStylistDetails() {
        if (cardLookUpDto != null) {
            cosmoprofCardFullNameTV.setText(String.format("%s %s", cardLookUpDto.getFirstName(), cardLookUpDto.getLastName()));

            // A looked-up card has no account number to show, so the concealer always covers that
            // field in this mode.
            cosmoprofCardAccountNumberHeaderConcealerTV.setVisibility(View.VISIBLE);

            Bitmap bitmap = LoxaBeautyUtils.getBarcode(cardLookUpDto.getCardNumber(), BarcodeFormat.CODE_39,
                    cosmoprofCardBarcodeIV.getLayoutParams().width, cosmoprofCardBarcodeIV.getLayoutParams().height);

            cosmoprofCardBarcodeIV.setImageBitmap(bitmap);

            cosmoprofCardNumberTV.setText(cardLookUpDto.getCardNumber());
        } else {
            Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();

            if (stylist != null) {
                cosmoprofCardFullNameTV.setText(stylist.getFullName());

                String cpAccountNumber = stylist.getCpAccountNumber();

                // TextUtils.isEmpty treats null and "" alike, so a stylist with no account number
                // gets the concealer rather than an empty field.
                if (TextUtils.isEmpty(cpAccountNumber)) {
                    cosmoprofCardAccountNumberHeaderConcealerTV.setVisibility(View.VISIBLE);
                } else {
                    cosmoprofCardAccountNumberHeaderConcealerTV.setVisibility(View.GONE);
                    cosmoprofCardAccountNumberTV.setText(cpAccountNumber);
                }

                String cpCardNumber = stylist.getCpCardNumber();

                Bitmap bitmap = LoxaBeautyUtils.getBarcode(cpCardNumber, BarcodeFormat.CODE_39,
                        cosmoprofCardBarcodeIV.getLayoutParams().width, cosmoprofCardBarcodeIV.getLayoutParams().height);

                cosmoprofCardBarcodeIV.setImageBitmap(bitmap);

                cosmoprofCardNumberTV.setText(cpCardNumber);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the single decreaseApiCallsCount in onResume.
        initApiCallsTiming(1);
    }

    /**
     * The View argument is never read, so onBackPressed can pass null.
     */
    public void goBack(View view) {
        if (cardLookUpDto != null) {
            // Both buttons finish this screen. Only the positive one first opens
            // RegisterCosmoprofCardActivity, passing the looked-up card number and ZIP code so the
            // user need not enter them again.
            LoxaBeautyDialogUtils.showCustomDialog(CosmoprofCardActivity.this, R.string.cosmoprof_card_create_account, R.string.create_app_account, R.string.maybe_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent goToRegisterCosmoprofCardActivityIntent = new Intent(CosmoprofCardActivity.this, RegisterCosmoprofCardActivity.class);

                    goToRegisterCosmoprofCardActivityIntent.putExtra("cosmoprofCardNumber", cardLookUpDto.getCardNumber());

                    goToRegisterCosmoprofCardActivityIntent.putExtra("zipCode", cardLookUpDto.getZipCode());

                    startActivity(goToRegisterCosmoprofCardActivityIntent);

                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack(null);
    }

    public void editCosmoprofCardNumber(View view) {
        Intent goToEditCosmoprofCardActivityIntent = new Intent(this, EditCosmoprofCardActivity.class);

        startActivityForResult(goToEditCosmoprofCardActivityIntent, UPDATE_COSMOPROF_CARD_NUMBER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results are ignored, so the card shown stays as it was.
        if (resultCode == RESULT_OK && requestCode == UPDATE_COSMOPROF_CARD_NUMBER) {
            retrieveCosmoprofCardNumber();
        }
    }

    private void retrieveCosmoprofCardNumber() {
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onSuccess(Stylist stylist) {
                loadingDialog.dismiss();

                // Must come before showStylistDetails, which reads the stylist back from
                // LoxaBeautyApp; reversing the order would redraw the old card number.
                LoxaBeautyApp.getInstance().updateLoggedInStylist(stylist);

                showStylistDetails();
            }

            @Override
            public void onError(String illegal) {
                loadingDialog.dismiss();

                // "Unauthorized" redirects to sign-in; any other message is shown to the user as
                // is.
                if (illegal.equals("Unauthorized")) {
                    goToPreSignInActivity(CosmoprofCardActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(CosmoprofCardActivity.this, illegal);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The add row and the view icon share one branch. The event name comes from
        // isPassInstalled at tap time: true logs "View_in_Google_Pay_Success", false logs
        // "Add_to_Google_Pay_Success". Either is logged once the intent starts, not when the
        // wallet app reports back.
        switch (v.getId()) {
            case R.id.cosmoprofGooglePayRl:
            case R.id.view_google_pay:

                if (walletPassURL != null) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(walletPassURL));
                    startActivity(intent);

                    if (isPassInstalled) {
                        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                        firebaseAnalytics.logEvent("View_in_Google_Pay_Success", null);
                        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(EventCategory.DIGITAL_CARD.getName(), "View_in_Google_Pay_Success", 1);

                    } else {

                        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                        firebaseAnalytics.logEvent("Add_to_Google_Pay_Success", null);

                        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(EventCategory.DIGITAL_CARD.getName(), "Add_to_Google_Pay_Success", 1);

                    }
                } else {
                    return;
                }
        }
    }

    /**
     * Keeps the screen from sleeping while this window is shown. A screenBrightness of 1 is the
     * top of Android's 0 to 1 range, so the window is forced to full brightness instead of
     * following the system setting.
     */
    public void screenAutoBrightness() {

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = 1;
        window.setAttributes(layoutParams);
    }

}
