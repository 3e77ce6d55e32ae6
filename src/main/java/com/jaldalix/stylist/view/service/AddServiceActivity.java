/*
 * Form for creating a service or editing an existing one; the mode depends on whether the
 * launching intent carries a "service" parcelable. onCreate wires the spinners, fills the fields
 * in edit mode, starts the category fetch and may show tutorials. saveService validates the form,
 * then either adds a new Service or updates selectedService in place, and deleteService removes
 * the service after a confirmation. Categories arrive asynchronously, so the category spinner
 * stays empty until the fetch succeeds. Each server call shows a loading dialog and sends an
 * "Unauthorized" error to sign-in, while other errors are shown in a dialog.
 */
package com.jaldalix.stylist.view.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.PriceType;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.ServiceCategory;
import com.jaldalix.sdk.service.implementation.ServiceCategoryService;
import com.jaldalix.sdk.service.implementation.ServiceService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.TutorialUtils;
import com.jaldalix.stylist.view.adapter.DurationArrayAdapter;
import com.jaldalix.stylist.view.adapter.ServiceCategoryArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomDialog;
import com.jaldalix.stylist.view.custom.MoneyNumberFormattingTextWatcher;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class AddServiceActivity extends CustomAppCompatActivity {
    public static final String TAG = AddServiceActivity.class.getName();

    public ToolbarFragment toolbarFragment;

    public Spinner addServiceCategorySP;
    public EditText addServiceNameET;
    public EditText addServicePriceET;
    public Spinner addServicePriceTypeSP;
    public Spinner addServiceInitialDurationSP;
    public Spinner addServiceProcessingDurationSP;
    public Spinner addServiceFinishingDurationSP;
    public EditText addServiceDescET;
    public ServiceCategoryArrayAdapter serviceCategoryArrayAdapter;

    /**
     * Null in add mode. In edit mode it is the service passed in, which saveService mutates and
     * hands back to the caller.
     */
    public Service selectedService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_service);

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.serviceToolbarFragment);

        // This extra decides add versus edit mode for the whole screen: the title, the delete
        // button's visibility and which server call saveService makes.
        selectedService = getIntent().getParcelableExtra("service");

        final TextView addServiceTitleTV = findViewById(R.id.addServiceTitleTV);
        Button addServiceDeleteBT = findViewById(R.id.addServiceDeleteBT);
        final ScrollView addServiceSV = findViewById(R.id.addServiceSV);
        addServiceCategorySP = findViewById(R.id.addServiceCategorySP);
        addServiceNameET = findViewById(R.id.addServiceNameET);
        addServicePriceET = findViewById(R.id.addServicePriceET);
        // The price text can contain "$" and ","; saveService strips both before parsing.
        addServicePriceET.addTextChangedListener(new MoneyNumberFormattingTextWatcher(addServicePriceET, null));
        addServicePriceTypeSP = findViewById(R.id.addServicePriceTypeSP);
        addServiceInitialDurationSP = findViewById(R.id.addServiceInitialDurationSP);
        addServiceProcessingDurationSP = findViewById(R.id.addServiceProcessingDurationSP);
        addServiceFinishingDurationSP = findViewById(R.id.addServiceFinishingDurationSP);
        addServiceDescET = findViewById(R.id.addServiceDescET);
        LoxaBeautyUtils.makeContentScrollable(addServiceDescET);

        // Starts empty; getServiceCategories fills it once the server answers.
        serviceCategoryArrayAdapter = new ServiceCategoryArrayAdapter(this, 0, new ArrayList<ServiceCategory>());
        serviceCategoryArrayAdapter.setDropDownViewResource(R.layout.spinner_service_category);
        addServiceCategorySP.setAdapter(serviceCategoryArrayAdapter);

        // Built from PriceType.values(), so each spinner position equals the constant's ordinal,
        // which onCreate relies on when it restores a saved type.
        ArrayAdapter<PriceType> priceTypeArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
                PriceType.values());
        priceTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addServicePriceTypeSP.setAdapter(priceTypeArrayAdapter);
        addServicePriceTypeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the selected item directly, and does nothing if it is null.
                PriceType priceType = (PriceType) parent.getSelectedItem();
                if (priceType != null) {
                    // These types have no amount to enter, so the price field is disabled and
                    // emptied. In saveService the empty text then parses to a null price, which
                    // these types accept and save as 0.
                    if (PriceType.PRICE_VARIES.equals(priceType) || PriceType.BLANK.equals(priceType) ||
                            PriceType.FREE.equals(priceType)) {
                        addServicePriceET.setEnabled(false);
                        addServicePriceET.setText("");
                    } else {
                        // Only re-enables the field; it does not restore the previous text, so
                        // switching back to a priced type leaves the field empty.
                        addServicePriceET.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<DurationArrayAdapter.Duration> initialDurationArrayAdapter =
                DurationArrayAdapter.getDurationArrayAdapterForInitialDuration(
                        this, R.layout.spinner_text_aligned_right);
        initialDurationArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text_aligned_right);
        addServiceInitialDurationSP.setAdapter(initialDurationArrayAdapter);

        ArrayAdapter<DurationArrayAdapter.Duration> partialDurationArrayAdapter =
                DurationArrayAdapter.getDurationArrayAdapterForPartialDuration(
                        this, R.layout.spinner_text_aligned_right);
        partialDurationArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text_aligned_right);
        // Processing and finishing share one adapter, so they offer the same choices and their
        // positions index the same list.
        addServiceProcessingDurationSP.setAdapter(partialDurationArrayAdapter);
        addServiceFinishingDurationSP.setAdapter(partialDurationArrayAdapter);

        int selectedInitialPosition;
        // Processing and finishing stay at the first entry when no saved duration matches; initial
        // duration has its own default below.
        int selectedProcessingPosition = 0;
        int selectedFinishingPosition = 0;
        if (selectedService != null) {
            addServiceTitleTV.setText(R.string.service_details);
            addServiceDeleteBT.setVisibility(View.VISIBLE);
            addServiceNameET.setText(selectedService.getName());
            // The price is shown with a leading "$", which saveService removes again before
            // parsing.
            addServicePriceET.setText(new StringBuilder("$").append(
                    LoxaBeautyUtils.getTwoFixedDecimalsString(selectedService.getPrice())).toString());
            String priceType = selectedService.getPriceType();
            // A service with no price type is shown as FIXED; if getPriceType still finds nothing,
            // position 0 is selected.
            PriceType selectedPriceType = PriceType.getPriceType(priceType == null ?
                    PriceType.FIXED.toString() : priceType);
            addServicePriceTypeSP.setSelection(selectedPriceType != null ? selectedPriceType.ordinal() : 0);

            DurationArrayAdapter.Duration selectedInitialDuration = DurationArrayAdapter.
                    getInitialDurationBySeconds(selectedService.getInitialDuration());
            // A saved initial duration that is not among the offered choices falls back to the
            // DEFAULT_DURATION entry.
            if (selectedInitialDuration != null) {
                selectedInitialPosition = initialDurationArrayAdapter.getPosition(selectedInitialDuration);
            } else {
                selectedInitialPosition = initialDurationArrayAdapter.getPosition(
                        DurationArrayAdapter.getInitialDurationBySeconds(DurationArrayAdapter.DEFAULT_DURATION));
            }

            DurationArrayAdapter.Duration selectedProcessingDuration = DurationArrayAdapter.
                    getPartialDurationBySeconds(selectedService.getProcessingDuration());
            if (selectedProcessingDuration != null) {
                selectedProcessingPosition = partialDurationArrayAdapter.getPosition(selectedProcessingDuration);
            }

            DurationArrayAdapter.Duration selectedFinishingDuration = DurationArrayAdapter.
                    getPartialDurationBySeconds(selectedService.getFinishingDuration());
            if (selectedFinishingDuration != null) {
                selectedFinishingPosition = partialDurationArrayAdapter.getPosition(selectedFinishingDuration);
            }

            addServiceDescET.setText(selectedService.getDescription());
        } else {
            addServiceTitleTV.setText(R.string.add_service);
            addServiceDeleteBT.setVisibility(View.GONE);
            selectedInitialPosition = initialDurationArrayAdapter.getPosition(
                    DurationArrayAdapter.getInitialDurationBySeconds(DurationArrayAdapter.DEFAULT_DURATION));
        }
        // The selections are applied after both branches, so add mode and edit mode share this
        // step.
        addServiceInitialDurationSP.setSelection(selectedInitialPosition);
        addServiceProcessingDurationSP.setSelection(selectedProcessingPosition);
        addServiceFinishingDurationSP.setSelection(selectedFinishingPosition);

        // Runs after the fields are filled, because in edit mode its success handler also selects
        // the saved category.
        getServiceCategories();

        // When the first tutorial is closed, this scrolls to the bottom of the description and
        // then shows the duration tutorial under the finishing spinner. Posting to the scroll view
        // queues that work on the UI thread behind any pending layout.
        boolean showFirstTutorial = TutorialUtils.checkAndShowTutorial(this, "addService",
                getString(R.string.tutorial_add_first_service), new TutorialUtils.OnTutorialClosed() {
                    @Override
                    public void onTutorialClosed() {
                        addServiceSV.post(new Runnable() {
                            @Override
                            public void run() {
                                addServiceSV.scrollTo(0, addServiceDescET.getBottom());
                                TutorialUtils.checkAndShowTutorialWithArrowBelowComponent(AddServiceActivity.this,
                                        addServiceFinishingDurationSP, "addServiceDuration", getString(R.string.tutorial_add_first_service_duration),
                                        null);
                            }
                        });
                    }
                });
        // The second-service tutorial is checked only when the first check returns false.
        if (showFirstTutorial) {
            // In add mode, overwrites name, price and description with the default texts.
            if (selectedService == null) {
                prefillService();
            }
        } else {
            TutorialUtils.checkAndShowTutorial(this, "addSecondService", getString(R.string.tutorial_add_second_service), null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including a return from the background, so the screen is tracked
        // each time it comes to the front.
        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Quick Pay Add Service");
    }

    private void getServiceCategories() {
        // Registers one pending call. Both callbacks below call decreaseApiCallsCount, so the
        // count balances whether the fetch succeeds or fails.
        initApiCallsTiming(1);
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        ServiceCategoryService.getInstance().getListWithLabel(new Response<List<ServiceCategory>>() {
            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                // The literal "Unauthorized" is the only error that leaves this screen, sending
                // the user to sign in.
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(AddServiceActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AddServiceActivity.this, errorMessage);
                }
                decreaseApiCallsCount();
            }

            @Override
            public void onSuccess(List<ServiceCategory> response) {
                loadingDialog.dismiss();
                // Clearing first stops a retried fetch from adding the categories twice.
                serviceCategoryArrayAdapter.clear();
                serviceCategoryArrayAdapter.addAll(response);
                if (selectedService != null) {
                    // Restores the saved category by matching its id against the fresh list. In
                    // add mode the spinner stays on its first entry, which saveService rejects.
                    addServiceCategorySP.setSelection(ServiceCategoryService.getInstance().getPosition(
                            selectedService.getCategoryId(), response));
                }
                decreaseApiCallsCount();
            }
        });
    }

    public void deleteService(View view) {
        // Does nothing in add mode, where the delete button is also hidden.
        if (selectedService != null) {
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
            customBuilder.setMessage(R.string.delete_service_confirmation_message)
                    .setLeftOptionClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The delete has its own loading dialog and does not touch the API
                            // call count.
                            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(
                                    AddServiceActivity.this, false);
                            loadingDialog.show();
                            ServiceService.getInstance().delete(selectedService.getServiceId(),
                                    new Response<String>() {
                                        @Override
                                        public void onSuccess(String response) {
                                            loadingDialog.dismiss();
                                            // Shows the server's success text, and navigation
                                            // happens only once the user dismisses it.
                                            LoxaBeautyDialogUtils.showCustomDialog(AddServiceActivity.this,
                                                    response, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(AddServiceActivity.this,
                                                                    ServicesByCategoryActivity.class);
                                                            // FLAG_ACTIVITY_CLEAR_TOP closes every activity
                                                            // above an existing ServicesByCategoryActivity in
                                                            // the task, including this one, so no screen for the
                                                            // deleted service stays on the back stack.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            loadingDialog.dismiss();
                                            if (errorMessage.equals("Unauthorized")) {
                                                goToPreSignInActivity(AddServiceActivity.this);
                                            } else {
                                                LoxaBeautyDialogUtils.showCustomDialog(AddServiceActivity.this, errorMessage);
                                            }
                                        }
                                    });
                        }
                    })
                    .setRightOptionClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            customBuilder.create().show();
        }
    }

    public void saveService(View view) {
        int categoryPosition = addServiceCategorySP.getSelectedItemPosition();
        // An invalid position means the spinner has no items, so the categories were not loaded.
        // Dismissing the dialog retries the fetch instead of saving.
        if (categoryPosition == AdapterView.INVALID_POSITION) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_retrieve_categories,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getServiceCategories();
                        }
                    });
            return;
        } else if (categoryPosition == 0) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_select_service_category);
            return;
        }
        ServiceCategory serviceCategory = (ServiceCategory) addServiceCategorySP.getSelectedItem();

        String name = addServiceNameET.getText().toString().trim();
        // The name is trimmed first, so input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(name)) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_service_name);
            return;
        }

        Double price = null;
        try {
            String priceText = addServicePriceET.getText().toString().trim();
            // Example: "$1,250.50" becomes "1250.50" and parses to 1250.5. Empty or malformed text
            // throws, and the empty catch leaves price null.
            priceText = priceText.replaceAll("[$,]", "");
            price = Double.parseDouble(priceText);
        } catch (NumberFormatException nfe) {
        }
        PriceType priceType = (PriceType) addServicePriceTypeSP.getSelectedItem();

        // A null price is rejected only for FIXED and STARTING_AT; for any other type it is saved
        // as 0.
        if (price == null && (PriceType.FIXED.equals(priceType) || PriceType.STARTING_AT.equals(priceType))) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_enter_a_valid_price);
            return;
        }

        // The duration spinners get their adapters and a selection in onCreate, so each spinner is
        // expected to have a selected item here.
        DurationArrayAdapter.Duration initialDurationObject = (DurationArrayAdapter.Duration) addServiceInitialDurationSP.getSelectedItem();
        Integer service_initialDuration = initialDurationObject.getSeconds();

        DurationArrayAdapter.Duration processingDurationObject = (DurationArrayAdapter.Duration) addServiceProcessingDurationSP.getSelectedItem();
        Integer service_processingDuration = processingDurationObject.getSeconds();

        DurationArrayAdapter.Duration finishingDurationObject = (DurationArrayAdapter.Duration) addServiceFinishingDurationSP.getSelectedItem();
        Integer service_finishingDuration = finishingDurationObject.getSeconds();

        String description = addServiceDescET.getText().toString().trim();

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        // Shown only after every check has passed, so none of the early returns above can leave it
        // open.
        loadingDialog.show();

        // Add mode builds a fresh Service. Edit mode writes the same fields into selectedService
        // itself and also sets the category name.
        if (selectedService == null) {
            Service service = new Service();
            service.setName(name);
            service.setPrice(price != null ? price : 0d);
            // The price type is stored as its string form, which onCreate turns back into a
            // constant with PriceType.getPriceType.
            service.setPriceType(priceType.toString());
            service.setInitialDuration(service_initialDuration);
            service.setProcessingDuration(service_processingDuration);
            service.setFinishingDuration(service_finishingDuration);
            service.setDescription(description);
            service.setCategoryId(serviceCategory.getServiceCategoryId());
            // The service takes its color from the chosen category.
            service.setColor(serviceCategory.getColor());
            ServiceService.getInstance().add(service, new SimpleResponse() {
                @Override
                public void onError(String errorMessage) {
                    loadingDialog.dismiss();
                    if (errorMessage.equals("Unauthorized")) {
                        goToPreSignInActivity(AddServiceActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(AddServiceActivity.this, errorMessage);
                    }
                }

                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    // Add mode finishes without setting a result.
                    finish();
                }
            });
        } else {
            selectedService.setName(name);
            selectedService.setPrice(price != null ? price : 0d);
            selectedService.setPriceType(priceType.toString());
            selectedService.setInitialDuration(service_initialDuration);
            selectedService.setProcessingDuration(service_processingDuration);
            selectedService.setFinishingDuration(service_finishingDuration);
            selectedService.setDescription(description);
            selectedService.setCategoryId(serviceCategory.getServiceCategoryId());
            selectedService.setCategoryName(serviceCategory.getName());
            selectedService.setColor(serviceCategory.getColor());
            ServiceService.getInstance().update(selectedService, new SimpleResponse() {
                @Override
                public void onError(String errorMessage) {
                    loadingDialog.dismiss();
                    if (errorMessage.equals("Unauthorized")) {
                        goToPreSignInActivity(AddServiceActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(AddServiceActivity.this, errorMessage);
                    }
                }

                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    // The updated service goes back under the same "service" key it arrived with,
                    // together with RESULT_OK.
                    intent.putExtra("service", selectedService);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    public void goBack(View view) {
        // Leaves without saving. No result is set, so a caller waiting for one receives
        // RESULT_CANCELED.
        finish();
    }

    /**
     * Fills only the name, price and description; the category, price type and durations keep
     * their add-mode defaults.
     */
    private void prefillService() {
        addServiceNameET.setText(getString(R.string.default_service_name));
        addServicePriceET.setText(getString(R.string.default_service_price));
        addServiceDescET.setText(getString(R.string.default_service_description));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors apply to every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
