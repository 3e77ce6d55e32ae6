/*
 * Lists a client's past beauty scripts and lets the user filter them by keyword from a search
 * field. The client ID comes from the launching intent's "client" extra, and both the first load
 * and each search go through getPastBeautyScripts. That method shows a loading dialog and queries
 * BeautyScriptService asynchronously. The callback either fills the shared adapter, opens the
 * sign-in flow when the error is "Unauthorized", or shows the error, and then balances the
 * API-call counter.
 */
package com.jaldalix.stylist.view.product;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.service.implementation.BeautyScriptService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.PastBeautyScriptArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class PastBeautyScriptsActivity extends CustomAppCompatActivity {
    public static final String TAG = PastBeautyScriptsActivity.class.getName();

    public PastBeautyScriptArrayAdapter pastBeautyScriptArrayAdapter;

    public ToolbarFragment toolbarFragment;

    private void getPastBeautyScripts(String filter) {
        // A count of 1 matches the single search request below; each callback calls
        // decreaseApiCallsCount to balance it.
        initApiCallsTiming(1);

        // get the client ID from the intent extras
        Integer clientId = getIntent().getIntExtra("client", 0);
        // getIntExtra returns 0 when the extra is missing, and in that case no request is sent and
        // the list keeps its current content.
        if (clientId != 0) {
            // The dialog is dismissed in both callbacks before anything else happens, so it never
            // stays on screen after a reply.
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            loadingDialog.show();
            BeautyScriptService.getInstance().searchPastScriptsByKeywordAndClientId(filter, clientId,
                    new Response<List<BeautyScript>>() {
                        @Override
                        public void onError(String errorMessage) {
                            loadingDialog.dismiss();

                            if (errorMessage.equals("Unauthorized")) {
                                goToPreSignInActivity(PastBeautyScriptsActivity.this);
                            } else {
                                LoxaBeautyDialogUtils.showCustomDialog(PastBeautyScriptsActivity
                                        .this, errorMessage);
                            }

                            decreaseApiCallsCount();
                        }

                        @Override
                        public void onSuccess(List<BeautyScript> result) {
                            loadingDialog.dismiss();

                            // Only the rows come from the server; the adapter's update refreshes
                            // the list bound in onCreate.
                            pastBeautyScriptArrayAdapter.updatePastBeautyScripts(result);
                            decreaseApiCallsCount();
                        }
                    });
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_beauty_scripts);

        // The adapter starts with an empty list and receives data only through
        // updatePastBeautyScripts.
        pastBeautyScriptArrayAdapter = new PastBeautyScriptArrayAdapter(this, 0, new
                ArrayList<BeautyScript>());
        ListView pastBeautyScriptsLV = (ListView) findViewById(R.id.pastBeautyScriptsLV);
        pastBeautyScriptsLV.setAdapter(pastBeautyScriptArrayAdapter);

        EditText pastBeautyScriptsSearchET = (EditText) findViewById(R.id.pastBeautyScriptsSearchET);
        pastBeautyScriptsSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false lets any other
                // action keep its default handling.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                    getPastBeautyScripts(view.getText().toString());
                    // Scrolls the list back to its first item so results of a new search are seen
                    // from the start.
                    pastBeautyScriptsLV.setSelectionAfterHeaderView();

                    return true;
                }

                return false;
            }
        });

        toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id
                .pastBeautyScriptsToolbarFragment);

        // The first load passes null straight to the service as the keyword.
        getPastBeautyScripts(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // findFragmentById may return null if the layout lacks the fragment, and the toolbar icons
        // are then skipped.
        if (toolbarFragment != null) {
            toolbarFragment.updateToolbarIcons(TAG);
        }
    }
}
