/*
 * Shows the client list in a RecyclerView, fetching it page by page from ClientService through the
 * Paginate callbacks, and switches to server-side search results while the search box has text.
 * Each edit restarts a 500 ms Timer whose task posts apiSearchRunnable to the main-thread handler.
 * searchResults then either rebinds pagination or starts a search whose reply is dropped if the
 * query has changed since. clientsList (accumulated pages) and searchClientsList (latest search)
 * are shared state, and updateClientsListing picks between them by the box's current text. In
 * select mode a tapped client is returned to the caller; otherwise its details open, and add or
 * edit results trigger a reload.
 */
package com.jaldalix.stylist.view.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.client.ClientList;
import com.jaldalix.sdk.object.client.ClientListModel;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.adapter.AlphabetListAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomLoadingListItemCreator;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.paginate.Paginate;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClientsActivity extends CustomAppCompatActivity implements Paginate.Callbacks {

    public static final String TAG = ClientsActivity.class.getName();

    /**
     * Sent as the page size of every paginated request.
     */
    public static final int PAGE_SIZE = 50;
    /**
     * Passed to Paginate as the loading trigger threshold; being a mutable static, it is shared by
     * every instance of this activity.
     */
    public static int THRESHOLD = 2;

    /**
     * ADD_CLIENT and EDIT_CLIENT are request codes, while ADDED_CLIENT and EDITED_CLIENT are
     * result codes. onActivityResult reloads only on the pairs ADD_CLIENT/ADDED_CLIENT and
     * EDIT_CLIENT/EDITED_CLIENT.
     */
    public static final int ADD_CLIENT = 1;
    public static final int EDIT_CLIENT = 2;
    public static final int ADDED_CLIENT = 3;
    public static final int EDITED_CLIENT = 4;
    public List<Client> clients;
    /**
     * Pages are appended here in the order their responses arrive; it is cleared only on the
     * non-search refresh path in onActivityResult.
     */
    public List<ClientList> clientsList;
    /**
     * Holds only the latest accepted search reply, since it is cleared before each search and
     * again before results are added.
     */
    public List<ClientList> searchClientsList;
    public AlphabetListAdapter alphabetListAdapter;
    public RecyclerView.AdapterDataObserver dataObserver;
    public RecyclerView clientsAlphabetRV;
    public EditText clientsET;
    public TextView clientListNoSearchResultsTV;
    public Paginate paginate;
    /**
     * isLoading is set true while a page request is pending and false in both callbacks; Paginate
     * reads it through isLoading().
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    /**
     * Stays 1 until the first successful page sets it to the server's last page; hasLoadedAllItems
     * compares it with currentPage.
     */
    public int totalPages = 1;
    /**
     * The page last requested; it starts at 0 and is incremented before each request, so the first
     * request asks for page 1.
     */
    public int currentPage = 0;
    public boolean addLoadingRow = true;
    /**
     * Holds the most recent debounce timer so that the next keystroke can cancel it.
     */
    public Timer timer;
    /**
     * The trimmed box text, which is the string sent to the search API and compared against stale
     * replies.
     */
    public String searchStr;
    public Handler handler;
    /**
     * True once a search reply or error arrives and false after the box is cleared; it decides
     * whether a refresh repeats the search or reloads pages.
     */
    public boolean isFromSearch = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clients);
        ToolbarFragment toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.clientListToolbarFragment);
        clients = new ArrayList<>();
        clientsList = new ArrayList<>();
        searchClientsList = new ArrayList<>();
        handler = new Handler();
        boolean enableSelectMode = getIntent().getBooleanExtra("enableSelectMode", false);
        clientListNoSearchResultsTV = findViewById(R.id.clientListNoSearchResultsTV);
        alphabetListAdapter = new AlphabetListAdapter(clientsList, enableSelectMode);
        // onChanged only forwards to super; the observer is kept in a field so that onDestroy can
        // unregister the same instance.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        };
        alphabetListAdapter.registerAdapterDataObserver(dataObserver);
        clientsAlphabetRV = findViewById(R.id.clientsAlphabetRV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        clientsAlphabetRV.setLayoutManager(linearLayoutManager);
        clientsAlphabetRV.setItemAnimator(new DefaultItemAnimator());
        clientsAlphabetRV.setAdapter(alphabetListAdapter);
        alphabetListAdapter.onClientListItemClick(new AlphabetListAdapter.CustomItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The item is cast to AlphabetClient and then null-checked, so a null item or an
                // item with no client is ignored.
                AlphabetListAdapter.AlphabetClient alphabetClient = (AlphabetListAdapter.AlphabetClient) alphabetListAdapter.getItem(position);
                if (alphabetClient != null) {
                    ClientList client = alphabetClient.getClient();
                    if (client != null) {
                        if (enableSelectMode) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // In select mode the whole ClientList is parcelled under "clientList"
                            // and returned with RESULT_OK.
                            bundle.putParcelable("clientList", client);
                            CustomAppCompatActivity.setData(intent, bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(ClientsActivity.this, ClientDetailsActivity.class);
                            // Only the client id is passed; the EDIT_CLIENT request code lets
                            // onActivityResult reload when details report EDITED_CLIENT.
                            intent.putExtra("client", client.getClientId());
                            startActivityForResult(intent, EDIT_CLIENT);
                        }
                    }
                }
            }

        });
        clientsET = findViewById(R.id.clientsET);
        if (clientsET != null) {
            clientsET.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                    searchStr = editable.toString().trim();
                    // onTextChanged cancels the previous timer before afterTextChanged schedules a
                    // new one, so only the last edit in a burst fires. For example, if "a" and
                    // then "b" are typed 200 ms apart, the timer for "a" is cancelled and the
                    // search runs 500 ms after "b".
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the work is posted to
                            // the handler created in onCreate, where it can touch views.
                            handler.post(apiSearchRunnable);
                        }
                    }, 500);
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (ClientsActivity.this.timer != null) {
                        ClientsActivity.this.timer.cancel();
                    }
                }
            });
        }
        TextView clientsTitleTV = findViewById(R.id.clientsTV);
        if (enableSelectMode) {
            clientsTitleTV.setText(R.string.select_client);
        } else {
            clientsTitleTV.setText(R.string.clients);
        }
        TextView noClientsTV = findViewById(R.id.noClientsTV);
        noClientsTV.setText(LoxaBeautyUtils.fromHtml(getString(R.string.add_clients_manually)));
        // No first request is issued directly here; page loading starts from the Paginate
        // callbacks.
        initPagination();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataObserver != null) {
            // Unregisters the same observer instance that was registered in onCreate.
            alphabetListAdapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void addNewClient(View view) {
        Intent intent = new Intent(this, AddNewClientActivity.class);
        startActivityForResult(intent, ADD_CLIENT);
    }

    public void importContacts(View view) {
        goToImportContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 6 is the request code that goToImportContacts passes to hasPermission.
            case 6: {
                // An empty grantResults array, as from a cancelled request, takes the denied
                // branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToImportContacts();
                } else {
                    PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.get_contacts_permissions_warning));
                }
                return;
            }
        }
    }

    public Runnable apiPaginationRunnable = new Runnable() {

        @Override
        public void run() {
            // Incremented before the request; onError decrements it, so the next onLoadMore
            // retries the same page.
            currentPage++;
            getClientsWithPagination();
        }

    };

    public Runnable apiSearchRunnable = new Runnable() {

        @Override
        public void run() {
            searchResults();
        }

    };

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Equality decides completion. Before any reply, 0 != 1, so loading proceeds. With
        // lastPage 3, the list is complete once page 3 has been requested and currentPage equals
        // 3.
        if (currentPage == totalPages) {
            isLastPage = true;
        } else {
            isLastPage = false;
        }
        return isLastPage;
    }

    @Override
    public void onLoadMore() {
        // Marking loading first stops Paginate from requesting another page until a callback
        // resets the flag.
        isLoading = true;
        handler.post(apiPaginationRunnable);
    }

    public void initPagination() {
        // Resets the flag so that a rebind after a search is not blocked by a stale loading state.
        isLoading = false;
        paginate = Paginate.with(clientsAlphabetRV, this)
                .setLoadingTriggerThreshold(THRESHOLD)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator(this))
                .build();
    }

    private void getClientsWithPagination() {
        // Each request is matched by exactly one decreaseApiCallsCount call in whichever callback
        // runs.
        initApiCallsTiming(1);
        // Pages are sorted ascending by "firstNameAndLastName", so appending pages keeps the
        // overall order.
        ClientService.getInstance().getClientListWithPagination(PAGE_SIZE,
                currentPage,
                "firstNameAndLastName",
                "asc",
                new Response<ClientListModel>() {

                    @Override
                    public void onError(String error) {
                        isLoading = false;
                        currentPage--;
                        changeTutorialVisibility(false);
                        // The literal "Unauthorized" error sends the user to pre-sign-in; any
                        // other error is shown in a dialog.
                        if (error.equals("Unauthorized")) {
                            CustomAppCompatActivity.goToPreSignInActivity(ClientsActivity.this);
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(ClientsActivity.this, error);
                        }
                        decreaseApiCallsCount();
                    }

                    @Override
                    public void onSuccess(ClientListModel clientListModel) {
                        isLoading = false;
                        if (clientListModel != null) {
                            // An empty or missing page, or lastPage 0, unbinds Paginate so that no
                            // more pages are requested; totalPages is then left unchanged.
                            if (clientListModel.getClients() == null
                                    || clientListModel.getClients().size() == 0
                                    || clientListModel.getLastPage() == 0) {
                                paginate.unbind();
                            } else {
                                totalPages = clientListModel.getLastPage();
                                clientsList.addAll(clientListModel.getClients());
                            }
                        } else {
                            paginate.unbind();
                        }
                        updateClientsListing();
                        // The tutorial is shown whenever no pages have been loaded, including
                        // after an error.
                        changeTutorialVisibility(clientsList != null && !clientsList.isEmpty());
                        decreaseApiCallsCount();
                    }

                });
    }

    private void searchResults() {
        String search = clientsET.getText().toString();
        // Clearing the search rebinds pagination, because showing search results unbinds it. The
        // rows already loaded in clientsList are shown again, and a refresh reloads pages.
        if (TextUtils.isEmpty(search)) {
            isFromSearch = false;
            if (paginate != null) {
                paginate.unbind();
                initPagination();
            }
            updateClientsListing();
        } else {
            searchClientsList.clear();
            // Captures the query sent, so that a reply arriving after further typing can be
            // recognised as stale.
            final String query = searchStr;
            initApiCallsTiming(1);
            ClientService.getInstance().getClientListWithSearch(searchStr, new Response<ClientListModel>() {

                @Override
                public void onError(String error) {
                    isFromSearch = true;
                    if (error.equals("Unauthorized")) {
                        CustomAppCompatActivity.goToPreSignInActivity(ClientsActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(ClientsActivity.this, error);
                    }
                    decreaseApiCallsCount();
                    // Clears every pending runnable on the handler, including queued pagination or
                    // search posts.
                    handler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onSuccess(ClientListModel clientListModel) {
                    // A reply for an older query is discarded, leaving the newer request's results
                    // to be shown.
                    if (!TextUtils.equals(query, searchStr)) {
                        return;
                    }
                    isFromSearch = true;
                    // Results replace the previous search, because searchClientsList is cleared
                    // before they are added. The trimmed searchStr is what is sent.
                    searchClientsList.clear();
                    if (clientListModel != null && clientListModel.getClients() != null) {
                        searchClientsList.addAll(clientListModel.getClients());
                    }
                    updateClientsListing();
                    // Tutorial visibility follows the paged list, not the search results, so an
                    // empty search shows the no-results text instead.
                    changeTutorialVisibility(clientsList != null && !clientsList.isEmpty());
                    decreaseApiCallsCount();
                    handler.removeCallbacksAndMessages(null);
                }

            });
            // Runs right after the request is sent and before its reply, dropping any search or
            // page runnables already queued.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean refresh = false;
        if ((requestCode == ADD_CLIENT && resultCode == ADDED_CLIENT)
                || (requestCode == EDIT_CLIENT && resultCode == EDITED_CLIENT)) {
            refresh = true;
        }
        if (refresh) {
            // The adapter's current rows are removed before the reload repopulates them.
            alphabetListAdapter.removeClientsList();
            // While a completed search is shown, isFromSearch is true, so a refresh repeats the
            // search rather than reloading pages. Clearing the search box resets it.
            if (isFromSearch) {
                handler.post(apiSearchRunnable);
            } else {
                // Resetting to 0 makes the posted runnable request page 1 again, into a cleared
                // list.
                currentPage = 0;
                clientsList.clear();
                handler.post(apiPaginationRunnable);
            }
            // Setting isLoading stops Paginate from starting a parallel page load while the
            // refresh is pending.
            isLoading = true;
        }
    }

    private void updateClientsListing() {
        if (clientsList == null) {
            return;
        }
        // The list shown depends on the current box text, not on which request finished last, so a
        // late page reply during a search still shows search results.
        List<ClientList> models = clientsList;
        String searchValue = clientsET.getText().toString();
        if (TextUtils.isEmpty(searchValue)) {
            models = clientsList;
            clientListNoSearchResultsTV.setVisibility(View.GONE);
            clientsAlphabetRV.setVisibility(View.VISIBLE);
        } else {
            models = searchClientsList;
            if (paginate != null) {
                // Pagination stays unbound while search results are shown, so scrolling them does
                // not fetch more pages.
                paginate.unbind();
            }
            if (searchClientsList != null && searchClientsList.size() == 0) {
                clientListNoSearchResultsTV.setVisibility(View.VISIBLE);
                // The no-results message uses the untrimmed box text.
                clientListNoSearchResultsTV.setText(String.format(getString(R.string.no_search_results_for), searchValue));
                clientsAlphabetRV.setVisibility(View.GONE);
            } else {
                clientListNoSearchResultsTV.setVisibility(View.GONE);
                clientsAlphabetRV.setVisibility(View.VISIBLE);
            }
        }
        alphabetListAdapter.updateList(models);
    }

    private void goToImportContacts() {
        // When hasPermission returns false, nothing more happens here; a grant delivered to
        // onRequestPermissionsResult with code 6 calls this method again.
        if (PermissionService.getInstance().hasPermission(this, 6, null)) {
            Intent intent = new Intent(this, ImportContactsActivity.class);
            startActivity(intent);
        }
    }

    private void changeTutorialVisibility(boolean hasClients) {
        View addNewClientTV = findViewById(R.id.addNewClientTV);
        View clientsListLayout = findViewById(R.id.clientsListLayout);
        View clientsTutorialLayout = findViewById(R.id.clientsTutorialLayout);
        TextView noClientsDescTV = findViewById(R.id.noClientsDescTV);
        // The description is cleared first, so only the Canada and USA flavors show the extra
        // text.
        noClientsDescTV.setText(null);
        if (LoxaBeautyApp.getInstance().isCanadaFlavor() || LoxaBeautyApp.getInstance().isUsaFlavor()) {
            noClientsDescTV.setText(getString(R.string.no_clients_desc_canada));
        }
        // Only the two layouts are null-checked; addNewClientTV is assumed present whenever they
        // are.
        if (clientsListLayout != null && clientsTutorialLayout != null) {
            if (hasClients) {
                addNewClientTV.setVisibility(View.VISIBLE);
                clientsListLayout.setVisibility(View.VISIBLE);
                clientsTutorialLayout.setVisibility(View.GONE);
            } else {
                addNewClientTV.setVisibility(View.INVISIBLE);
                clientsListLayout.setVisibility(View.GONE);
                clientsTutorialLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
