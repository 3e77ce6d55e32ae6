/*
 * Shows a paged appointment history, for one client when a non-zero "client" intent extra is
 * given, plus a text search that replaces the list with server results. Paginate calls onLoadMore
 * near the end of the list, which posts getAppointmentsRunnable. That runnable advances
 * currentPage and fetches PAGE_SIZE items, appending them to appointmentHistoryList. Typing
 * restarts a 600 ms Timer whose task posts searchAppointmentRunnable to the main-thread handler.
 * searchAppointments then either restores the full list and rebinds pagination or unbinds it and
 * shows the search results. currentPage, totalPages and isLoading are shared between the Paginate
 * callbacks and the response handlers.
 */
package com.jaldalix.stylist.view.appointment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.appointmenthistory.Appointment;
import com.jaldalix.sdk.object.appointmenthistory.AppointmentHistoryCollection;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.AppointmentHistoryArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomLoadingListItemCreator;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.paginate.Paginate;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppointmentHistoryActivity extends CustomAppCompatActivity implements Paginate.Callbacks {

    public RecyclerView appointmentHistoryRV;
    public Dialog loadingDialog;
    public EditText servicesSearchET;
    public TextView appointmentHistoryNoSearchResultsTV;
    /**
     * appointmentHistoryList accumulates every page loaded so far;
     * appointmentHistorySearchResultList is null until the first search and is replaced by each
     * search response.
     */
    public List<Appointment> appointmentHistoryList, appointmentHistorySearchResultList;
    public AppointmentHistoryArrayAdapter appointmentHistoryArrayAdapter;
    public Handler handler;
    public Timer timer;
    public ToolbarFragment toolbarFragment;

    public static final String TAG = AppointmentHistoryActivity.class.getName();
    /**
     * Reported to Paginate through isLoading() so it does not ask for another page while one
     * request is still pending; set in onLoadMore and cleared in both response callbacks.
     */
    public boolean isLoading = false;
    public int threshold = 2;
    public Paginate paginate;
    public boolean addLoadingRow = true;
    /**
     * currentPage starts at 0 and is incremented before each fetch, so the first request asks for
     * page 1; totalPages stays 1 until a response supplies the server's last page.
     */
    public int totalPages = 1;
    public int currentPage = 0;
    public final static int PAGE_SIZE = 10;

    public Runnable searchAppointmentRunnable = new Runnable() {

        @Override
        public void run() {
            searchAppointments();
        }
    };

    public Runnable getAppointmentsRunnable = new Runnable() {

        @Override
        public void run() {
            // Incremented before the request so getAppointments sends the new page number; onError
            // decrements it again so the same page is requested on the next load.
            currentPage++;
            getAppointments();
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_history);

        handler = new Handler();
        appointmentHistoryList = new ArrayList<>();
        appointmentHistoryArrayAdapter = new AppointmentHistoryArrayAdapter(this, new ArrayList<>());
        appointmentHistoryRV = findViewById(R.id.appointmentHistoryRV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        appointmentHistoryRV.setLayoutManager(linearLayoutManager);
        appointmentHistoryRV.setItemAnimator(new DefaultItemAnimator());
        appointmentHistoryRV.setAdapter(appointmentHistoryArrayAdapter);
        loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        appointmentHistoryNoSearchResultsTV = findViewById(R.id.appointmentHistoryNoSearchResultsTV);

        servicesSearchET = findViewById(R.id.appointmentHistorySearchET);

        // Every later use of servicesSearchET assumes it exists; searches can only start from this
        // listener, so a missing field simply means no searching.
        if (servicesSearchET != null) {
            servicesSearchET.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cancelling here and creating a new Timer in afterTextChanged means the
                    // search runs only once typing pauses for 600 ms.
                    if (timer != null) {
                        timer.cancel(); //cancels execution of the previously scheduled task
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the search is posted to
                            // the handler created in onCreate to touch views on the main thread.
                            handler.post(searchAppointmentRunnable);
                        }
                    }, 600);
                }
            });
        }

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.appointmentHistoryToolbarFragment);

        // No page is fetched directly here; the first and all later pages are requested only
        // through Paginate calling onLoadMore.
        initPagination();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolbarFragment != null) {
            toolbarFragment.updateToolbarIcons(TAG);
        }
    }

    private void getAppointments() {
        initApiCallsTiming(1);
        Intent intent = getIntent();
        // A missing extra and an explicit 0 both become null, so the request is sent without a
        // client id.
        Integer clientId = intent.getIntExtra("client", 0);
        if (clientId == 0) {
            clientId = null;
        }
        AppointmentService.getInstance().getApptsHistoryWithPagination(clientId, PAGE_SIZE, currentPage, new Response<AppointmentHistoryCollection>() {
            @Override
            public void onSuccess(AppointmentHistoryCollection apptHistoryCollection) {
                isLoading = false;
                // An empty or null response, or lastPage 0, unbinds pagination so no further
                // onLoadMore calls arrive and shows the no-results text; totalPages is left
                // unchanged in that case.
                if (apptHistoryCollection == null || apptHistoryCollection.getAppointments() == null || apptHistoryCollection.getAppointments().size() == 0 || apptHistoryCollection.getLastPage() == 0) {
                    paginate.unbind();
                    displayNoResultsView(getString(R.string.no_search_results));
                } else {
                    // hasLoadedAllItems compares against this value, e.g. lastPage 3 stops loading
                    // once pages 1, 2 and 3 have arrived and currentPage is 3.
                    totalPages = apptHistoryCollection.getLastPage();
                    appointmentHistoryList.addAll(apptHistoryCollection.getAppointments());
                }
                // The adapter always receives the whole accumulated list, not just the new page.
                appointmentHistoryArrayAdapter.updateApptHistory(appointmentHistoryList);
                decreaseApiCallsCount();
            }

            @Override
            public void onError(String errorMessage) {
                isLoading = false;
                currentPage--;
                // An "Unauthorized" error sends the user to sign in; any other message is shown in
                // a dialog.
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(AppointmentHistoryActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentHistoryActivity.this, errorMessage);
                }
                decreaseApiCallsCount();
            }
        });
    }

    private void searchAppointments() {
        final String apptSearchText = servicesSearchET.getText().toString();

        // Clearing the search text shows the already loaded pages again without a server request.
        if (TextUtils.isEmpty(apptSearchText)) {
            // No search text, so update the appointment listing to the full list
            updateApptsListing();
            return;
        }
        initApiCallsTiming(1);

        Intent intent = getIntent();
        Integer clientId = intent.getIntExtra("client", 0);
        if (clientId == 0) {
            clientId = null;
        }

        // Empties the previous results so a stale list is not shown while the new request is
        // pending.
        if (appointmentHistorySearchResultList != null) {
            appointmentHistorySearchResultList.clear();
        }

        AppointmentService.getInstance().getApptsHistory(clientId, apptSearchText, new Response<List<Appointment>>() {
            @Override
            public void onSuccess(List<Appointment> appointmentList) {
                appointmentHistorySearchResultList = appointmentList;
                updateApptsListing();
                decreaseApiCallsCount();
                // Drops every runnable still queued on the handler, including queued search or
                // page-load runnables.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onError(String errorMessage) {
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(AppointmentHistoryActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(AppointmentHistoryActivity.this, errorMessage);
                }
                decreaseApiCallsCount();
                handler.removeCallbacksAndMessages(null);
            }
        });

        // Runs as soon as the request is issued, before any response, so searches posted while
        // this one was starting are discarded.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Chooses the list from the current text in the search field, not from the caller, so it also
     * reflects text typed after the search started.
     */
    private void updateApptsListing() {
        String apptSearchText = servicesSearchET.getText().toString();
        List<Appointment> updateApptsList;
        if (TextUtils.isEmpty(apptSearchText)) {
            if (appointmentHistoryList != null && appointmentHistoryList.size() > 0) {
                hideNoResultsView();
            } else {
                displayNoResultsView(getString(R.string.no_search_results));
            }
            updateApptsList = appointmentHistoryList;

            // Rebinding is needed because a search unbinds pagination; without it, scrolling the
            // full list would never load more pages.
            if (paginate != null) {
                initPagination();
            }
        } else {
            updateApptsList = appointmentHistorySearchResultList;

            // Pagination is unbound while results are shown so that reaching the end of the result
            // list does not trigger page loads.
            paginate.unbind();
            // The "no results for" text appears only for a non-null empty result list; a null list
            // still hides the message.
            if (appointmentHistorySearchResultList != null && appointmentHistorySearchResultList.size() == 0) {
                displayNoResultsView(String.format(getString(R.string.no_search_results_for), apptSearchText));
            } else {
                hideNoResultsView();
            }
        }
        appointmentHistoryArrayAdapter.updateApptHistorySearch(updateApptsList);
        // Jumps to the top because the list content has been swapped entirely.
        appointmentHistoryRV.scrollToPosition(0);
    }

    private void displayNoResultsView(String displayText) {
        appointmentHistoryNoSearchResultsTV.setVisibility(View.VISIBLE);
        appointmentHistoryNoSearchResultsTV.setText(displayText);
        appointmentHistoryRV.setVisibility(View.GONE);
    }

    private void hideNoResultsView() {
        appointmentHistoryNoSearchResultsTV.setVisibility(View.GONE);
        appointmentHistoryRV.setVisibility(View.VISIBLE);
    }

    /**
     * Resets isLoading and builds a new Paginate bound to the RecyclerView with this activity as
     * callbacks; called from onCreate and when leaving search mode.
     */
    public void initPagination() {
        isLoading = false;
        paginate = Paginate.with(appointmentHistoryRV, this)
                .setLoadingTriggerThreshold(threshold)
                .addLoadingListItem(addLoadingRow)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator(this))
                .build();
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    public void onLoadMore() {
        // Set before posting so Paginate cannot request the same page again before the response
        // clears it.
        isLoading = true;
        handler.post(getAppointmentsRunnable);
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Uses equality, so loading stops exactly when the last fetched page number matches the
        // server's last page.
        return currentPage == totalPages;
    }
}
