/*
 * Shows the stylist's services in a searchable list, in a select mode when the launching intent
 * asks for it. Each onResume fetches the services again and stores them in the services field.
 * updateServicesListing filters that field by the search box text and hands the result to the
 * adapter, and every keystroke reruns the same filter locally without a new request.
 * changeTutorialVisibility swaps between the list and a tutorial layout depending on whether any
 * services came back. The fetch is bracketed by initApiCallsTiming(1) and a decreaseApiCallsCount
 * call in both the success and the error callback.
 */
package com.jaldalix.stylist.view.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.service.implementation.ServiceService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ServicesByCategoryArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ServicesByCategoryActivity extends CustomAppCompatActivity {
    public static final String TAG = ServicesByCategoryActivity.class.getName();

    public EditText servicesByCategorySearchET;
    public List<Service> services;
    public ServicesByCategoryArrayAdapter servicesByCategoryArrayAdapter;
    public ToolbarFragment toolbarFragment;

    /**
     * Changes the visibility of the tutorial layout, based on the current state of the services
     *
     * @param servicesExist a boolean that contains information about whether we have services in our Stylist profile or not
     */
    private void changeTutorialVisibility(boolean servicesExist) {
        final View servicesByCategoryAddServiceTV = findViewById(R.id.servicesByCategoryAddServiceTV);
        final View servicesListLayout = findViewById(R.id.servicesListLayout);
        final View servicesTutorialLayout = findViewById(R.id.servicesTutorialLayout);

        // Returns without touching any view when either layout is missing from the inflated
        // layout.
        if (servicesListLayout == null || servicesTutorialLayout == null) return;

        // With services, the add-service view and the list are shown and the tutorial is removed
        // from the layout.
        if (servicesExist) {
            servicesByCategoryAddServiceTV.setVisibility(View.VISIBLE);
            servicesListLayout.setVisibility(View.VISIBLE);
            servicesTutorialLayout.setVisibility(View.GONE);
            return;
        }

        // INVISIBLE rather than GONE hides the add-service view but keeps its space in the layout.
        servicesByCategoryAddServiceTV.setVisibility(View.INVISIBLE);
        servicesListLayout.setVisibility(View.GONE);
        servicesTutorialLayout.setVisibility(View.VISIBLE);
    }

    private void getServicesByCategory() {
        // Announces one pending call, and each callback below calls decreaseApiCallsCount once to
        // match it.
        initApiCallsTiming(1);
        // A new loading dialog is made for each request and dismissed first in both callbacks.
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        ServiceService.getInstance().getServicesByCategory(new Response<List<Service>>() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                // On any error the screen falls back to the tutorial layout.
                changeTutorialVisibility(false);

                // Only the literal text "Unauthorized" sends the user to sign-in, and any other
                // error text is shown to the user as it is.
                if (error.equals("Unauthorized")) {
                    goToPreSignInActivity(ServicesByCategoryActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(ServicesByCategoryActivity.this,error);
                }

                decreaseApiCallsCount();
            }
            @Override
            public void onSuccess(List<Service> response) {
                loadingDialog.dismiss();
                // Replaces the cached list so later searches filter the newest data. A null
                // response makes updateServicesListing return early and the tutorial is shown.
                services = response;
                updateServicesListing();
                changeTutorialVisibility(services != null && !services.isEmpty());
                decreaseApiCallsCount();
            }
        });
    }

    /**
     * This method filters and then updates the service list based on the searched value in the search field
     */
    private void updateServicesListing() {
        // services stays null until the first successful fetch, so typing before then changes
        // nothing.
        if (services == null) return;
        String query = servicesByCategorySearchET.getText().toString();
        // An empty query shows the whole cached list, and any other query gets the subset returned
        // by the SDK filter.
        List<Service> filteredServicesByCategory = TextUtils.isEmpty(query) ? services : ServiceService.getInstance().getFilteredServices(query,services);
        servicesByCategoryArrayAdapter.updateServicesByCategory(filteredServicesByCategory);
    }

    // region XML onClick methods
    public void addService(View v) {
        startActivity(new Intent(this, AddServiceActivity.class));
    }
    // endregion

    //region CustomAppCompatActivity methods
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goBack(View v) {
        finish();
    }
    //endregion

    //region AppCompatActivity methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_by_category);
        toolbarFragment = (ToolbarFragment)getSupportFragmentManager().findFragmentById(R.id.servicesToolbarFragment);

        Intent intent = getIntent();
        // Defaults to the normal listing mode when the extra is missing.
        boolean isSelectMode = intent.getBooleanExtra("enableSelectMode", false);

        // The adapter starts on a fresh empty list, and this local does not touch the services
        // field.
        List<Service> services = new ArrayList<>();
        servicesByCategoryArrayAdapter = new ServicesByCategoryArrayAdapter(ServicesByCategoryActivity.this, 0, services, isSelectMode);
        final ListView servicesByCategoryLV = (ListView) findViewById(R.id.servicesByCategoryLV);
        servicesByCategoryLV.setAdapter(servicesByCategoryArrayAdapter);
        servicesByCategorySearchET = (EditText) findViewById(R.id.servicesByCategorySearchET);

        if (servicesByCategorySearchET != null) {
            servicesByCategorySearchET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every character change, then scrolls the list back to the top so
                    // the first match is visible.
                    updateServicesListing();
                    servicesByCategoryLV.setSelectionAfterHeaderView();
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }

        TextView titleTextView = (TextView) findViewById(R.id.servicesByCategoryTitleTV);
        // The title follows the same select-mode flag that was passed to the adapter.
        if (isSelectMode) {
            titleTextView.setText(R.string.select_service);
        } else {
            titleTextView.setText(R.string.services);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getServicesByCategory();
    }

    @Override
    public void onStart() {
        super.onStart();
        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Quick Pay Services");
    }
    //endregion
}
