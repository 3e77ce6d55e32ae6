/*
 * Edits a sale in progress. It receives a list of clients, a chosen client and a list of services,
 * and lets the user change the client through an autocomplete field. The user can also remove a
 * service row or add a service picked on a services-by-category screen, and the client and
 * services are returned as the result. The three fields are filled either from the launch bundle
 * or, after recreation, from data that InstanceStateService keeps under an id; onSaveInstanceState
 * writes them back under the same keys. Totals and the quantity label are rebuilt by
 * updateCurrentSale on every resume and after each removal.
 */
package com.jaldalix.stylist.view.service;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.view.adapter.ClientArrayAdapter;
import com.jaldalix.stylist.view.adapter.ServiceArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CurrentSaleEditActivity extends CustomAppCompatActivity {

    public static final String TAG =  CurrentSaleEditActivity.class.getName();

    /**
     * Backing list handed to ServiceArrayAdapter in onCreate; additions, removals and the subtotal
     * all work on this list.
     */
    public List<Service> currentSaleEditServices;

    /**
     * Null when no client is chosen, or once the field's text no longer matches the chosen
     * client's full name.
     */
    public Client selectedClient;

    // UI
    public TextView currentSaleEditTitleTV;

    public ListView currentSaleEditServicesLV;

    public ServiceArrayAdapter currentSaleEditServiceArrayAdapter;

    // Inner Fragment
    public ToolbarFragment toolbarFragment;

    public List<Client> availableClients;

    public TextView currentSaleTotalTV;
    /**
     * Request code for the service picker, matched again in onActivityResult.
     */
    public static final int SELECT_SERVICE = 1;

    public TextView listViewCount;

    // region Activity
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_current_sale_edit);
        toolbarFragment = (ToolbarFragment)getSupportFragmentManager().findFragmentById(R.id.editSaleToolbarFragment);
        // Recreation path: a saved id points to JSON strings held by InstanceStateService. If no
        // id was saved, none of the three fields is filled here.
        if (savedInstanceState != null) {
            savedInstanceStateId = savedInstanceState.getString("savedInstanceStateId", null);
            if (savedInstanceStateId != null) {
                HashMap<String,String > savedInstanceStateData = InstanceStateService.getInstance().restoreInstanceState(savedInstanceStateId);
                if (savedInstanceStateData != null) {
                    TypeToken<List<Client>> clientListType = new TypeToken<List<Client>>(){};
                    this.availableClients = InstanceStateService.getInstance().getListFromString(savedInstanceStateData.get("clients"), clientListType);
                    this.selectedClient = InstanceStateService.getInstance().getObjectFromString(savedInstanceStateData.get("client"), Client.class);
                    TypeToken<List<Service>> servicesListType = new TypeToken<List<Service>>(){};
                    this.currentSaleEditServices = InstanceStateService.getInstance().getListFromString(savedInstanceStateData.get("services"), servicesListType);
                } else {
                    // The service holds no data for the id, so the screen cannot be rebuilt; it
                    // goes to the dashboard and finishes. The return keeps the rest of onCreate
                    // from using the unset fields.
                    LoxaBeautyUtils.goToDashboard(this);
                    super.finish();
                    return;
                }
            }
        } else {
            // Launch path: a null bundle means nothing was passed in, so the screen leaves the
            // same way as above.
            Bundle args = getDataAndRemove();
            if (args == null) {
                LoxaBeautyUtils.goToDashboard(this);
                super.finish();
                return;
            } else {
                this.availableClients = args.getParcelableArrayList("clients");
                this.selectedClient = args.getParcelable("client");
                this.currentSaleEditServices = args.getParcelableArrayList("services");
            }
        }

        currentSaleEditTitleTV = (TextView)findViewById(R.id.currentSaleEditTitleTV);
        currentSaleTotalTV = (TextView)findViewById(R.id.currentSaleTotalTV);
        listViewCount = (TextView)findViewById(R.id.listVieCount);

        AutoCompleteTextView clientAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.currentSaleEditClientACTV);
        if (selectedClient != null) {
            String clientFullName = selectedClient.getFullName();
            clientAutoCompleteTextView.setText(clientFullName);
            // Moves the cursor to the end of the prefilled name.
            clientAutoCompleteTextView.setSelection(clientFullName.length());
        }


        ClientArrayAdapter clientArrayAdapter = new ClientArrayAdapter(this, 0, availableClients);
        clientAutoCompleteTextView.setAdapter(clientArrayAdapter);
        clientAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion stores that Client object itself as the selection.
                CurrentSaleEditActivity.this.selectedClient = (Client)parent.getItemAtPosition(position);
            }
        });
        clientAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing anything other than the selected client's name clears the selection
                if (selectedClient != null) {
                    // Example: with "Ana Ruiz" selected, deleting the last letter gives "Ana Rui",
                    // which no longer matches, so the selection is dropped and save returns a null
                    // client.
                    if (!s.toString().equals(selectedClient.getFullName())) {
                        selectedClient = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        if (this.selectedClient != null) {
            // Set again now that the watcher is attached; the text equals the selected name, so
            // the watcher keeps the selection.
            clientAutoCompleteTextView.setText(this.selectedClient.getFullName());
        }

        currentSaleEditServicesLV = (ListView)findViewById(R.id.currentSaleEditServicesLV);
        View footer = getLayoutInflater().inflate(R.layout.footer_current_sale_edit_list, null);
        // The footer is added before setAdapter.
        currentSaleEditServicesLV.addFooterView(footer);
        currentSaleEditServiceArrayAdapter = new ServiceArrayAdapter(this,0,currentSaleEditServices);
        currentSaleEditServicesLV.setAdapter(currentSaleEditServiceArrayAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCurrentSale();
        // Pairs with initApiCallsTiming(1) in onStart, which runs before onResume.
        decreaseApiCallsCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        HashMap<String,String> savedInstanceStateData = new HashMap<>();
        savedInstanceStateData.put("clients", InstanceStateService.getInstance().getStringFromObject(this.availableClients));
        savedInstanceStateData.put("client", InstanceStateService.getInstance().getStringFromObject(this.selectedClient));
        savedInstanceStateData.put("services", InstanceStateService.getInstance().getStringFromObject(this.currentSaleEditServices));
        // Reuses an existing id so repeated saves replace one stored entry instead of creating a
        // new one each time.
        if (savedInstanceStateId == null) {
            savedInstanceStateId = UUID.randomUUID().toString();
        }
        InstanceStateService.getInstance().saveInstanceState(savedInstanceStateId, savedInstanceStateData);
        outState.putString("savedInstanceStateId", savedInstanceStateId);
        super.onSaveInstanceState(outState);
    }
//region click events

    public void goBack(View view) {
        finish();
    }

    public void removeService(View view) {
        // Maps the clicked view inside a row back to that row's position; INVALID_POSITION means
        // the view is not in the list.
        int pos = currentSaleEditServicesLV.getPositionForView(view);
        if(pos != ListView.INVALID_POSITION) {
            Service s = (Service)currentSaleEditServiceArrayAdapter.getItem(pos);
            if (s != null) {
                // remove(Object) drops the first element equal to the row's item, then totals and
                // the count are redrawn.
                currentSaleEditServices.remove(s);
                updateCurrentSale();
            }
        }
    }

    public void showDetails(View view) {
        LoxaBeautyDialogUtils.showFeatureDisabledDialog(this);
    }

    public void selectService(View view) {
        // The flag asks the category screen to return a chosen service instead of just browsing.
        Intent intent = new Intent(this, ServicesByCategoryActivity.class).putExtra("enableSelectMode", true);
        this.startActivityForResult(intent, SELECT_SERVICE);
    }

    public void save(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses the same "client" and "services" keys as the launch bundle read in onCreate.
        bundle.putParcelable("client", this.selectedClient);
        bundle.putParcelableArrayList("services", (ArrayList<? extends Parcelable>) this.currentSaleEditServices);
        CustomAppCompatActivity.setData(intent, bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SELECT_SERVICE) {
            if (resultCode == RESULT_OK) {
                Service service = data.getParcelableExtra("service");
                // Totals are not redrawn here; onResume follows the result and calls
                // updateCurrentSale.
                currentSaleEditServices.add(service);
            }
        }
    }

    //endregion

    //region helper methods

    private void updateCurrentSale() {
        // Sums every service price into one subtotal, then shows it in the title and footer labels
        // and refreshes the list.
        BigDecimal totalSubtotal = new BigDecimal(0);
        for (Service s : currentSaleEditServices) {
            // Each price goes through doubleValue() before becoming a BigDecimal. Example: 12.50
            // and 7.25 sum to 19.75, shown as "$19.75" if the helper formats to two decimals as
            // its name says.
            BigDecimal servicePrice = new BigDecimal(s.getPrice().doubleValue());
            totalSubtotal = totalSubtotal.add(servicePrice);
        }
        String subTotal = TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(totalSubtotal)).toString();
        currentSaleEditTitleTV.setText(this.getString(R.string.current_sale) + " " + subTotal);
        // Tells the list the backing data changed, so removed or added rows show, before the count
        // is read below.
        currentSaleEditServiceArrayAdapter.notifyDataSetChanged();
        currentSaleTotalTV.setText("SUBTOTAL: " + subTotal);
        showListCount();
    }

    public void showListCount() {
        // Example: three services give "QTY: 3".
        int count = currentSaleEditServiceArrayAdapter.getCount();
        listViewCount.setText(TextHelper.newBuilderWith("QTY: ").append(String.valueOf(count)).toString());
    }

    //endregion

    @Override
    public void onStart() {
        super.onStart();

        // Reports this screen view under a fixed screen name.
        LoxaBeautyApp.getInstance().trackScreenForUrbanAirship("Quick Pay Current Sale");

        // Runs before onResume, where decreaseApiCallsCount is called.
        initApiCallsTiming(1);
    }
}
