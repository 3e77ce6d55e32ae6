/*
 * Scans a barcode with the camera and hands the decoded text back to the activity that launched
 * this screen as its result. onCreate builds a ZXingScannerView with a custom viewfinder and a
 * list of accepted formats, and adds retail formats when the launching intent carries the
 * "scanProduct" extra. onResume registers this activity as the result handler and starts the
 * camera, and onPause stops it. handleResult then returns a 12-character card number, or any text
 * in product mode, or shows a dialog whose button resumes the preview. The isProductScan flag
 * gates the analytics events on both the success and failure paths.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomViewFinderView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanCosmprofCardActivity extends CustomAppCompatActivity implements ZXingScannerView.ResultHandler {

    public static final String TAG = ScanCosmprofCardActivity.class.getName();

    public ZXingScannerView codeScannerZXSV;
    /**
     * Set to true in onCreate when the intent asks for a product scan, and again in the product
     * success branch of handleResult. It decides whether scanner-load and scan-fail analytics are
     * logged at all.
     */
    public boolean isProductScan = false;
    public TextView headerTV;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goBack(View view) {
        finish();
    }


    @Override
    public void handleResult(Result rawResult) {
        // The beep plays before any validation, so it also sounds for scans that are rejected.
        LoxaBeautyUtils.playBeep();

        String cosmprofCardNumber = rawResult.getText();

        // Card mode accepts only text of exactly 12 characters. An 11- or 13-character code falls
        // through to the error dialog. Product mode applies no length check.
        if (cosmprofCardNumber != null && (cosmprofCardNumber.length() == 12) &&
                getIntent() != null && !getIntent().getBooleanExtra("scanProduct", false)) {

            Intent data = new Intent();
            data.putExtra("cosmoprofCardNumber", cosmprofCardNumber);

            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (cosmprofCardNumber != null && getIntent() != null && getIntent().getBooleanExtra("scanProduct", false)) {
            Intent data = new Intent();
            data.putExtra("scanProduct", cosmprofCardNumber);

            setResult(Activity.RESULT_OK, data);
            isProductScan = true;
            // In product mode any non-null text is returned under the "scanProduct" key, and a
            // Scan_Success event goes to both Firebase and the app's custom event recorder.
            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Scan_Success", null);
            LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.PRODUCT_SEARCH.getName(), "Scan_Success", 1);
            finish();
        } else {
            // Resuming the preview inside the dismiss handler is what lets the user try another
            // scan after a rejected one.
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.cosmoprof_card_number_length, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    codeScannerZXSV.resumeCameraPreview(ScanCosmprofCardActivity.this);
                }
            });

            // In product mode this branch is reached only when the decoded text is null, since any
            // non-null text takes the branch above.
            if (isProductScan) {
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Scan_Fail", null);
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.PRODUCT_SEARCH.getName(), "Scan_Fail", 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_scan_cosmprof_card);

        headerTV = findViewById(R.id.header);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FrameLayout codeScannerFL = findViewById(R.id.codeScannerFL);

        // The anonymous subclass swaps in CustomViewFinderView as the overlay drawn over the
        // camera preview.
        codeScannerZXSV = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };

        codeScannerZXSV.setAutoFocus(true);

        // QR, Code 39 and Code 128 are accepted in every mode. Product mode appends the UPC and
        // EAN formats below.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_128);

        // Product scans also accept retail barcode formats
        if (getIntent() != null && getIntent().getBooleanExtra("scanProduct", false)) {
            isProductScan = true;
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.EAN_13);
            headerTV.setText(getString(R.string.scan_item));
        }

        codeScannerZXSV.setFormats(formats);

        // The scanner view is created in code and inserted into the placeholder frame from the
        // layout.
        codeScannerFL.addView(codeScannerZXSV);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera here releases it while the screen is in the background. onResume
        // starts it again.
        codeScannerZXSV.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is registered on every resume, before the camera starts.
        codeScannerZXSV.setResultHandler(this);

        // A failure in startCamera is caught so the screen stays open. It is logged as
        // Barcode_Scanner_Load_Fail only in product mode.
        try {
            codeScannerZXSV.startCamera();
            if (isProductScan) {
                firebaseAnalytics.setUserProperty("Country", PreferencesService.getInstance().getSelectedCountry());
                firebaseAnalytics.logEvent("Barcode_Scanner_Load_Success", null);
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.PRODUCT_SEARCH.getName(), "Barcode_Scanner_Load_Success", 1);
            }
        } catch (Exception ex) {
            if (isProductScan) {
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("Barcode_Scanner_Load_Fail", null);
                LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.PRODUCT_SEARCH.getName(), "Barcode_Scanner_Load_Fail", 1);
            }
        }
        // Runs whether or not the camera started, and pairs with the initApiCallsTiming(1) call in
        // onStart.
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }
}
