/*
 * Shows one service, received as the "service" extra, and lets the user open it for editing.
 * editService sends the service to AddServiceActivity. An OK result replaces selectedService, and
 * because onResume runs after onActivityResult, updateServiceDetails then redraws every label from
 * the new object.
 */
package com.jaldalix.stylist.view.service;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldalix.sdk.object.PriceType;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.DurationArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ServiceDetailsActivity extends CustomAppCompatActivity {

    /**
     * Used as this screen's identifier.
     */
    public static final String TAG = ServiceDetailsActivity.class.getName();

    /**
     * Request code for the edit screen; matched in onActivityResult.
     */
    public static final int EDIT_SERVICE = 1;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public ToolbarFragment toolbarFragment;

    public TextView serviceDetailsCategoryColorTV;
    public TextView serviceDetailsCategoryNameTV;
    public TextView serviceDetailsNameTV;
    public TextView serviceDetailsPriceTV;
    public TextView serviceDetailsDurationTV;
    public TextView serviceDetailsDescTV;

    /**
     * The service on display. Set from the launching intent and replaced by an edit result.
     */
    public Service selectedService;

    public void goBack(View view) {
        finish();
    }

    public void editService(View view) {
        startActivityForResult(
                new Intent(this, AddServiceActivity.class)
                        .putExtra("service", selectedService), EDIT_SERVICE);
    }

    /**
     * Copies selectedService into the labels: category color and name, name, price with its type,
     * duration and description.
     */
    private void updateServiceDetails() {

        String categoryColor = selectedService.getColor();
        if (categoryColor != null) {
            // Accepts colors stored with or without a leading "#", so "FF0000" becomes "#FF0000".
            if (!categoryColor.startsWith("#")) {
                categoryColor = TextHelper.concatTwo("#", categoryColor);
            }
            int defaultColor = Color.WHITE;
            try {
                defaultColor = Color.parseColor(categoryColor);
            } catch (Exception e) {
            }
            // An unparseable color falls back to white. A null color leaves the swatch's
            // background unchanged.
            serviceDetailsCategoryColorTV.setBackgroundColor(defaultColor);
        }

        serviceDetailsCategoryNameTV.setText(selectedService.getCategoryName());
        serviceDetailsNameTV.setText(selectedService.getName());

        String priceType = selectedService.getPriceType();

        // The price type falls back to FIXED, giving a label such as the type text followed by "
        // $" and the price with two decimals.
        StringBuilder priceBuilder = new StringBuilder()
                .append(priceType != null ? priceType : PriceType.FIXED.toString()).append(" ")
                .append("$")
                .append(LoxaBeautyUtils.getTwoFixedDecimalsString(selectedService.getPrice()));

        serviceDetailsPriceTV.setText(priceBuilder.toString());

        // The total duration is looked up among the adapter's known durations. When no entry
        // matches, the text for DEFAULT_DURATION is shown instead.
        DurationArrayAdapter.Duration duration =
                DurationArrayAdapter.getDurationBySeconds(selectedService.getTotalDuration());

        if (duration != null) {
            serviceDetailsDurationTV.setText(duration.getText());
        } else {
            serviceDetailsDurationTV.setText(
                    DurationArrayAdapter.getDurationBySeconds(DurationArrayAdapter.DEFAULT_DURATION).getText());
        }

        serviceDetailsDescTV.setText(selectedService.getDescription());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_details);

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.serviceDetailsToolbarFragment);

        // Read once here. Later values arrive only through onActivityResult.
        selectedService = getIntent().getParcelableExtra("service");

        serviceDetailsCategoryColorTV = (TextView) findViewById(R.id.serviceDetailsCategoryColorTV);
        serviceDetailsCategoryNameTV = (TextView) findViewById(R.id.serviceDetailsCategoryNameTV);
        serviceDetailsNameTV = (TextView) findViewById(R.id.serviceDetailsNameTV);
        serviceDetailsPriceTV = (TextView) findViewById(R.id.serviceDetailsPriceTV);
        serviceDetailsDurationTV = (TextView) findViewById(R.id.serviceDetailsDurationTV);
        serviceDetailsDescTV = (TextView) findViewById(R.id.serviceDetailsDescTV);

        // Lets a long description scroll inside its label.
        LoxaBeautyUtils.makeContentScrollable(serviceDetailsDescTV);

    }

    @Override
    public void onStart() {

        super.onStart();
        initApiCallsTiming(1);

        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Service Details");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == EDIT_SERVICE && resultCode == RESULT_OK) {
            // Only the object is replaced here. The labels are redrawn in onResume, which follows.
            selectedService = data.getParcelableExtra("service");
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // Redraws on every resume, so an edited service shows as soon as the edit screen closes.
        updateServiceDetails();
        decreaseApiCallsCount();

    }

}
