/*
 * Lets a logged-in stylist build a beauty script from the cached bag: pick a client or type a
 * phone number or email, write a message, review products and subtotal, then save a draft or send
 * by email or SMS. The MyBag from CacheService is the shared state: the text and selection
 * listeners write into it, and updateBeautyScript redraws the whole screen from it. onCreate must
 * find every view before onResume calls updateBeautyScript, and clearMyBag runs that redraw again
 * after each finished save or send. Clients come from getClients into the list that backs the
 * autocomplete adapter, and it runs again when a new client is added.
 */
package com.jaldalix.stylist.view.product;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.BeautyScriptService;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.cache.MyBag;
import com.jaldalix.stylist.view.TutorialUtils;
import com.jaldalix.stylist.view.adapter.BeautyScriptProductArrayAdapter;
import com.jaldalix.stylist.view.adapter.ClientArrayAdapter;
import com.jaldalix.stylist.view.client.AddNewClientActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BeautyScriptActivity extends CustomAppCompatActivity {

    public static final String TAG = BeautyScriptActivity.class.getName();

    /**
     * Request code for AddNewClientActivity; onActivityResult matches it to reload the client
     * list.
     */
    public static final int ADD_NEW_CLIENT = 1;

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Logged-in stylist. onCreate finishes the activity when there is none, and its script
     * template serves as the message hint and as the fallback message text.
     */
    public Stylist stylist;

    public TextView myBagMessageTV;

    /**
     * The same list instance is handed to ClientArrayAdapter, so getClients refills this list in
     * place instead of building a new adapter.
     */
    public List<Client> availableClients;
    public ClientArrayAdapter clientArrayAdapter;
    public AutoCompleteTextView myBagClientACTV;
    public Button myBagAddNewClientBT;
    public LinearLayout myBagProductsLL;
    public LinearLayout myBagProductsNonEmptyLL;
    public LinearLayout myBagProductsEmptyLL;
    public TextView myBagQuantityTV;
    public TextView myBagPriceTV;
    public Button myBagSaveToClientBT;
    public Button myBagSendBeautyScriptBT;
    public EditText myBagMessageET;



    /**
     * Built over the bag's own product list, so it shows whatever the bag holds when
     * notifyDataSetChanged runs in updateBeautyScript.
     */
    public BeautyScriptProductArrayAdapter beautyScriptProductArrayAdapter;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add-client screen triggers a reload, so the new client
        // appears in the suggestions.
        if (ADD_NEW_CLIENT == requestCode && resultCode == RESULT_OK) {
            // A new client was added - get the latest list of clients
            getClients();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beauty_script);

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();
        // Without a stylist the screen cannot work, since the template and the listeners below
        // read it. The return stops onCreate before any view is looked up, and onResume's
        // isFinishing check then skips the redraw.
        if (stylist == null) {
            LoxaBeautyUtils.goToDashboard(this);
            finish();
            return;
        }

        // Logs the cart opening twice: once under the beauty-script category with an action
        // parameter, once as a flat named event.
        Bundle bundle = new Bundle();
        bundle.putString("action", "Cart opened");
        firebaseAnalytics.logEvent(EventCategory.BEAUTYSCRIPT.getName(), bundle);
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Cart_opened", null);


        // The listeners below write into this bag instance, while the other methods fetch the bag
        // from CacheService on each call.
        final MyBag myBag = CacheService.getInstance().getMyBag();

        LinearLayout myBagClientLL = findViewById(R.id.myBagClientLL);
        myBagClientACTV = findViewById(R.id.myBagClientACTV);

        availableClients = new ArrayList<>();
        clientArrayAdapter = new ClientArrayAdapter(this, 0, availableClients);
        myBagClientACTV.setAdapter(clientArrayAdapter);
        // Picking a suggestion selects that client and clears the bag id, so the next save or send
        // creates a new script instead of updating a previously loaded one.
        myBagClientACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myBag.setClient((Client) parent.getItemAtPosition(position));
                myBag.setId(null);
                updateSaveAndSendButtons();
            }
        });
        myBagClientACTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The local client holds the value from before this keystroke. When a selected
                // client's name is edited, the client is dropped, but the phone or email check is
                // skipped until the next change. For example, with "Ann Lee" selected, typing "Ann
                // Le" clears the client, and only the following keystroke validates the text.
                Client client = myBag.getClient();
                if (client != null && !s.toString().equals(client.getFullName())) {
                    // Forget selected client and continue with phone or email search
                    myBag.setClient(null);
                }
                if (client == null) {
                    // Check if phone or email
                    String phoneOrEmail = s.toString();
                    // The bag keeps the text only when it is a valid phone or email and clears it
                    // otherwise, so a non-empty phoneOrEmail in the bag has passed one of these
                    // checks. A new contact also clears the id, so a new script is created.
                    if (LoxaBeautyUtils.isPhoneValid(phoneOrEmail) || LoxaBeautyUtils.isEmailValid(phoneOrEmail)) {
                        myBag.setPhoneOrEmail(s.toString());
                        myBag.setId(null);
                    } else {
                        myBag.setPhoneOrEmail(null);
                    }
                }

                updateSaveAndSendButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //any letter should display the add button
        myBagClientACTV.setThreshold(1);

        myBagAddNewClientBT = findViewById(R.id.myBagAddNewClientBT);
        // Runs after each change to the adapter's data, including filter results, and keeps the
        // add-client button in step with them.
        clientArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                int count = clientArrayAdapter.getCount();
                Client clientNotFound = null;
                if (!clientArrayAdapter.isEmpty()) {
                    clientNotFound = (Client) clientArrayAdapter.getItem(0);
                }
                // The button shows only when the field has text and the single row left is the
                // adapter's not-found marker, matched by CLIENT_NOT_FOUND_ID. One real match,
                // several rows or an empty field all hide it.
                if (myBagClientACTV.getText().length() != 0 && count == 1 && clientNotFound != null && ClientArrayAdapter.CLIENT_NOT_FOUND_ID.equals(clientNotFound.getClientId())) {
                    // No client found row for the entered phone or email
                    myBagAddNewClientBT.setVisibility(View.VISIBLE);
                } else {
                    myBagAddNewClientBT.setVisibility(View.GONE);

                }
            }
        });

        LinearLayout myBagMessageLL = findViewById(R.id.myBagMessageLL);
        // A one-element array so the anonymous listeners can replace the tutorial view they share.
        // It holds the open message tutorial, or null once that tutorial is closed.
        final View[] messageTutorial = new View[1];
        myBagMessageET = findViewById(R.id.myBagMessageET);
        // The template shows as a hint, so an untouched field means the default message. The focus
        // listener below removes the hint while typing and restores it on blur.
        myBagMessageET.setHint(stylist.getBeautyscriptTemplate());
        myBagMessageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The bag stores the message trimmed, so whitespace-only input is kept as empty
                // and the template is used in its place when saving or sending.
                myBag.setMessage(s.toString().trim());
                updateMessageType();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        myBagMessageET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    myBagMessageET.setHint("");
                }
                else {
                    myBagMessageET.setHint(stylist.getBeautyscriptTemplate());
                    // On blur, whitespace-only text is cleared so the template hint becomes
                    // visible again.
                    if(TextUtils.isEmpty(myBagMessageET.getText().toString().trim())) {
                        myBagMessageET.setText("");
                    }
                }
            }
        });

        myBagMessageTV = findViewById(R.id.myBagMessageTV);

        ImageView myBagMessageIV = findViewById(R.id.myBagMessageIV);
        // A tap on the label does the same as a tap on the arrow icon.
        myBagMessageTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myBagMessageIV.performClick();
                    }
                }
        );
        // Switches between the products panel and the message panel, turning the arrow 180 degrees
        // when the message is open and back to 0 when it closes. myBagProductsLL is read when the
        // tap happens; it is assigned later in onCreate, before any tap can reach this code.
        myBagMessageIV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myBagMessageLL.getVisibility() != View.VISIBLE) {
                            myBagProductsLL.setVisibility(View.GONE);
                            myBagMessageLL.setVisibility(View.VISIBLE);
                            myBagMessageIV.animate().rotation(180f).start();
                            // The returned tutorial view is kept so that closing the panel can
                            // detach it. Its close callback sets the slot back to null.
                            messageTutorial[0] = TutorialUtils.checkAndShowTutorialWithArrowBelowComponent(BeautyScriptActivity.this, myBagMessageET, "loxascriptFifth", getString(R.string.tutorial_loxascripts_fifth), new TutorialUtils.OnTutorialClosed() {
                                @Override
                                public void onTutorialClosed() {
                                    messageTutorial[0] = null;
                                }
                            });
                        } else {
                            // If the tutorial is still attached when the panel closes, it is
                            // removed from its parent so it does not stay over the products panel.
                            if(messageTutorial[0] != null) {
                                ViewGroup tutorial = (ViewGroup) messageTutorial[0].getParent();
                                if(tutorial != null) {
                                    tutorial.removeView(messageTutorial[0]);
                                }
                            }
                            myBagProductsLL.setVisibility(View.VISIBLE);
                            myBagMessageLL.setVisibility(View.GONE);
                            myBagMessageIV.animate().rotation(0f).start();
                            // Closing the message panel also hides the keyboard that editing the
                            // message may have opened.
                            hideSoftKeyboard();
                        }
                    }
                });

        myBagProductsLL = findViewById(R.id.myBagProductsLL);
        myBagProductsNonEmptyLL = findViewById(R.id.myBagProductsNonEmptyLL);
        myBagProductsEmptyLL = findViewById(R.id.myBagProductsEmptyLL);

        ListView myBagProductsLV = findViewById(R.id.myBagProductsLV);
        beautyScriptProductArrayAdapter = new BeautyScriptProductArrayAdapter(this, 0, myBag.getProducts());
        myBagProductsLV.setAdapter(beautyScriptProductArrayAdapter);


        TextView myBagAddProductTV = findViewById(R.id.myBagAddProductTV);

        RelativeLayout myBagDetailsRL = findViewById(R.id.myBagDetailsRL);
        myBagQuantityTV = findViewById(R.id.myBagQuantityTV);
        myBagPriceTV = findViewById(R.id.myBagPriceTV);
        myBagSaveToClientBT = findViewById(R.id.myBagSaveToClientBT);

        myBagSendBeautyScriptBT = findViewById(R.id.myBagSendBeautyScriptBT);

        // The tutorials are chained through close callbacks, so they can appear only in the order
        // first, fourth, sixth, seventh. Each one points at the part it explains: the client row,
        // the add-product link, then the totals block.
        TutorialUtils.checkAndShowTutorial(this, "loxascriptFirst", getString(R.string.tutorial_loxascripts_first), new TutorialUtils.OnTutorialClosed() {
            @Override
            public void onTutorialClosed() {
                TutorialUtils.checkAndShowTutorialWithArrowBelowComponent(BeautyScriptActivity.this, myBagClientLL, "loxascriptsFourth", getString(R.string.tutorial_loxascripts_fourth), new TutorialUtils.OnTutorialClosed() {
                    @Override
                    public void onTutorialClosed() {
                        TutorialUtils.checkAndShowTutorialWithArrowBelowComponent(BeautyScriptActivity.this, myBagAddProductTV, "loxascriptSixth", getString(R.string.tutorial_loxascripts_sixth), new TutorialUtils.OnTutorialClosed() {
                            @Override
                            public void onTutorialClosed() {
                                TutorialUtils.checkAndShowTutorialWithArrowAboveComponent(BeautyScriptActivity.this, myBagDetailsRL, "loxascriptSeventh", getString(R.string.tutorial_loxascripts_seventh), null);
                            }
                        });
                    }
                });
            }
        });

        // Loads clients last, once the adapter and its observer are set up.
        getClients();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bag may have been filled elsewhere (edit, client details, products) since onCreate.
        if (!isFinishing()) {
            updateBeautyScript();
        }
    }

    private void getClients() {
        // Counts one pending API call for the parent activity's timing; both callbacks decrement
        // it.
        initApiCallsTiming(1);
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();
        ClientService.getInstance().getList(new Response<List<Client>>() {
            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                // An "Unauthorized" error sends the stylist to sign in again; any other message is
                // shown as given.
                if(errorMessage.equals("Unauthorized")){
                    goToPreSignInActivity(BeautyScriptActivity.this);
                }else{
                    LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, errorMessage);
                }

                decreaseApiCallsCount();
            }

            @Override
            public void onSuccess(List<Client> clients) {
                loadingDialog.dismiss();
                // Clients replace the contents of the same list the adapter was built on.
                availableClients.clear();
                availableClients.addAll(clients);
                decreaseApiCallsCount();
            }
        });
    }

    /**
     * Passes the trimmed field text to the add-client screen for prefill, with a flag saying the
     * client is for a script. The result comes back through onActivityResult under ADD_NEW_CLIENT.
     */
    public void addNewClient(View view) {
        /*
        Prefill the new client input with the entered
        phone or email.
         */
        String enteredPhoneOrEmail = myBagClientACTV.getText().toString().trim();
        Intent intent = new Intent(BeautyScriptActivity.this, AddNewClientActivity.class);
        intent.putExtra("addNewClientToScript", true);
        intent.putExtra("newClientData", enteredPhoneOrEmail);
        startActivityForResult(intent, ADD_NEW_CLIENT);
    }

    /**
     * Opens the product catalog; products added there show up through the redraw in onResume.
     */
    public void addProduct(View view) {
        startActivity(new Intent(this, ProductsV2Activity.class));
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Saving needs a selected client object, not only a phone or email, plus at least one product.
     * The client check runs first, so an empty bag with no client reports the missing client.
     */
    public void save(View view) {
        MyBag myBag = CacheService.getInstance().getMyBag();

        if (myBag.getClient() == null) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.beauty_script_saving_message_no_client);
        } else if (myBag.isEmpty()) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.beauty_script_saving_message_no_product);
        } else {
            createOrUpdateBeautyScript();
        }
    }

    public void send(View view) {
        MyBag myBag = CacheService.getInstance().getMyBag();
        Client client = myBag.getClient();
        String phoneOrEmail = myBag.getPhoneOrEmail();

        // True only when there is no client and the stored contact is empty or neither a valid
        // email nor a valid phone. For example, no client and "abc" gives true, while no client
        // and a valid email gives false.
        boolean clientNotValid = client == null && (TextUtils.isEmpty(phoneOrEmail) ||
                !(LoxaBeautyUtils.isEmailValid(phoneOrEmail) || LoxaBeautyUtils.isPhoneValid(phoneOrEmail)));

        if (clientNotValid) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.beauty_script_sending_message_no_client_or_phone_or_email);
        } else if (myBag.isEmpty()) {
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.beauty_script_sending_message_no_product);
        } else {
            // A bag without an id has never been stored, so the script must be created before it
            // can be submitted.
            sendBeautyScript(myBag.getId() == null);
        }
    }

    /**
     * Builds a Submitted script from the bag, then asks for the channel. The email and SMS choices
     * each create the script first when createFirst is true and then submit it; the cancel choice
     * only closes the dialogs. The loading dialog opens before the choice and is closed by cancel
     * or by the submit or create callbacks.
     */
    private void sendBeautyScript(final boolean createFirst) {
        final MyBag myBag = CacheService.getInstance().getMyBag();

        //Populate the object to send to the API
        final BeautyScript beautyScript = new BeautyScript();

        Integer id = myBag.getId();
        if (id != null) {
            beautyScript.setId(id);
        }

        beautyScript.setStatus("Submitted");

        /*
        Only a client object contains the clientId
        */
        Client client = myBag.getClient();
        // With a client, only its id is sent. Otherwise the typed contact goes into exactly one of
        // phone or email, and the phone check comes first, so text valid as both is sent as a
        // phone.
        if (client != null) {
            beautyScript.setClientId(client.getClientId());
        } else {
            String phoneOrEmail = myBag.getPhoneOrEmail();
            if (LoxaBeautyUtils.isPhoneValid(phoneOrEmail)) {
                beautyScript.setPhone(phoneOrEmail);
                beautyScript.setEmail(null);
            } else if (LoxaBeautyUtils.isEmailValid(phoneOrEmail)) {
                beautyScript.setEmail(phoneOrEmail);
                beautyScript.setPhone(null);
            }
        }

        String message = myBag.getMessage();
        // An empty bag message falls back to the stylist's template, so the default message is
        // sent in full rather than left blank.
        beautyScript.setMessage(TextUtils.isEmpty(message) ? stylist.getBeautyscriptTemplate() : message);
        beautyScript.setProducts(myBag.getProducts());

        // Each flag is true if the selected client has that contact or the typed contact filled
        // that field. For example, a client with an email but no phone gives email true and phone
        // false. The flags go to the send dialog and decide which channels it offers.
        boolean hasValidEmail = !TextUtils.isEmpty((client != null ? client.getEmail() : "")) || !TextUtils.isEmpty(beautyScript.getEmail());
        boolean hasValidPhone = !TextUtils.isEmpty((client != null ? client.getPhone() : "")) || !TextUtils.isEmpty(beautyScript.getPhone());

        // If there's no valid email and no valid phone, display an error message and return
        if (!hasValidEmail && !hasValidPhone) {
            // Stops before any network call when there is no way to reach the client.
            LoxaBeautyDialogUtils.showCustomDialog(this, R.string.phone_number_or_email_is_required_to_send_a_loxa_script);
            return;
        }

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        LoxaBeautyDialogUtils.getSendBeautyScriptAlertDialog(this, null, hasValidEmail, hasValidPhone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (createFirst) {
                    BeautyScriptService.getInstance().create(beautyScript, new Response<String>() {
                        @Override
                        public void onError(String errorMessage) {
                            loadingDialog.dismiss();
                            if(errorMessage.equals("Unauthorized")){
                                goToPreSignInActivity(BeautyScriptActivity.this);
                            }else {
                                LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, errorMessage);
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            // The loading dialog stays open after the create call succeeds; the
                            // submit callbacks close it. TRUE passes along that this script was
                            // just created.
                            submitByEmail(loadingDialog, Boolean.TRUE, beautyScript);
                        }
                    });
                } else {
                    // An existing script is submitted directly under its id, with the flag FALSE.
                    submitByEmail(loadingDialog, Boolean.FALSE, beautyScript);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (createFirst) {
                    BeautyScriptService.getInstance().create(beautyScript, new Response<String>() {
                        @Override
                        public void onError(String errorMessage) {
                            loadingDialog.dismiss();
                            if(errorMessage.equals("Unauthorized")){
                                goToPreSignInActivity(BeautyScriptActivity.this);
                            }else {
                                LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, errorMessage);
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                            // Same create-then-submit path as email, ending in the SMS submit.
                            submitBySms(loadingDialog, Boolean.TRUE, beautyScript);
                        }
                    });
                } else {
                    submitBySms(loadingDialog, Boolean.FALSE, beautyScript);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel closes both the choice dialog and the loading dialog shown before it.
                dialogInterface.dismiss();
                loadingDialog.dismiss();
            }
        }).show();
    }

    /**
     * Submits by email and ends the attempt either way. The error "Loxa Script cannot be updated"
     * (any case) is logged to Crashlytics with the id; the bag is then cleared and the stylist is
     * told to start a new script. Other errors are shown as given.
     */
    private void submitByEmail(final Dialog loadingDialog, Boolean createFirstBool, final BeautyScript beautyScript) {
        BeautyScriptService.getInstance().submitByEmail(createFirstBool, beautyScript, new Response<String>() {
            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                if(errorMessage.equals("Unauthorized")){
                    goToPreSignInActivity(BeautyScriptActivity.this);
                }else if(errorMessage.equalsIgnoreCase("Loxa Script cannot be updated")){
                    Crashlytics.log("Could not update/submit by email loxa script id = "+beautyScript.getId());
                    clearMyBag();
                    LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, "Please create a new loxa script and try again");
                }else {
                    LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, errorMessage);
                }
            }

            @Override
            public void onSuccess(String message) {
                // A successful send logs analytics, clears the bag so the screen resets, and shows
                // the server's message.
                Bundle bundle = new Bundle();
                bundle.putString("action", "BeautyScript sent (email)");
                firebaseAnalytics.logEvent(EventCategory.BEAUTYSCRIPT.getName(), bundle);
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("BeautyScript_sent_email", null);
                loadingDialog.dismiss();

                //Update my bag
                clearMyBag();
                LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, message);
            }
        });
    }

    /**
     * Same flow as submitByEmail with the SMS service call and SMS analytics events.
     */
    private void submitBySms(final Dialog loadingDialog, Boolean createFirstBool, final BeautyScript beautyScript) {
        BeautyScriptService.getInstance().submitBySms(createFirstBool, beautyScript, new Response<String>() {
            @Override
            public void onError(String errorMessage) {
                loadingDialog.dismiss();
                if(errorMessage.equals("Unauthorized"))
                    goToPreSignInActivity(BeautyScriptActivity.this);
                else if(errorMessage.equalsIgnoreCase("Loxa Script cannot be updated")){
                    Crashlytics.log("Could not update/submit by sms loxa script id = "+beautyScript.getId());
                    clearMyBag();
                    LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, "Please create a new loxa script and try again");
                }else {
                    LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, errorMessage);
                }
            }

            @Override
            public void onSuccess(String message) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "BeautyScript sent (sms)");
                firebaseAnalytics.logEvent(EventCategory.BEAUTYSCRIPT.getName(), bundle);
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                firebaseAnalytics.logEvent("BeautyScript_sent_sms", null);
                loadingDialog.dismiss();

                //Update my bag
                clearMyBag();
                LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, message);
            }
        });
    }

    /**
     * Saves the bag as a Draft. It creates the script when the bag has no id and updates it
     * otherwise, building the script the same way sendBeautyScript does. It also requires a
     * reachable email or phone before calling the service.
     */
    private void createOrUpdateBeautyScript() {
        final MyBag myBag = CacheService.getInstance().getMyBag();

        //Populate the object to send to the API
        final BeautyScript beautyScript = new BeautyScript();

            Integer id = myBag.getId();
            if (id != null) {
                beautyScript.setId(id);
            }
            beautyScript.setStatus("Draft");

            /*
            Only a client object contains the clientId
            */
            Client client = myBag.getClient();
            if (client != null) {
                beautyScript.setClientId(client.getClientId());
            } else {
                String phoneOrEmail = myBag.getPhoneOrEmail();
                if (LoxaBeautyUtils.isPhoneValid(phoneOrEmail)) {
                    beautyScript.setPhone(phoneOrEmail);
                    beautyScript.setEmail(null);
                } else if (LoxaBeautyUtils.isEmailValid(phoneOrEmail)) {
                    beautyScript.setEmail(phoneOrEmail);
                    beautyScript.setPhone(null);
                }
            }

            String message = myBag.getMessage();
            beautyScript.setMessage(TextUtils.isEmpty(message) ? stylist.getBeautyscriptTemplate() : message);
            beautyScript.setProducts(myBag.getProducts());

            boolean hasValidEmail = !TextUtils.isEmpty((client != null ? client.getEmail() : "")) || !TextUtils.isEmpty(beautyScript.getEmail());
            boolean hasValidPhone = !TextUtils.isEmpty((client != null ? client.getPhone() : "")) || !TextUtils.isEmpty(beautyScript.getPhone());

            // If there's no valid email and no valid phone, display an error message and return
            if (!hasValidEmail && !hasValidPhone) {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.phone_number_or_email_is_required_to_save_a_loxa_script);
                return;
            }

            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            loadingDialog.show();

            // The id copied from the bag picks the call: none means create, present means update.
            if (beautyScript.getId() == null) {
                BeautyScriptService.getInstance().create(beautyScript, new Response<String>() {
                    @Override
                    public void onError(String errorMessage) {
                        loadingDialog.dismiss();
                        if(errorMessage.equals("Unauthorized"))
                            goToPreSignInActivity(BeautyScriptActivity.this);
                        else {
                            LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        loadingDialog.dismiss();
                        // After saving, "View" opens the script in ResendBeautyScriptActivity in
                        // edit mode and "OK" just closes. Both clear the bag, so a saved draft is
                        // not left in the cart.
                        LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, message, R.string.view, R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(BeautyScriptActivity.this, ResendBeautyScriptActivity.class);
                                intent.putExtra("scriptId", beautyScript.getId());
                                intent.putExtra("edit", true);
                                startActivity(intent);
                                clearMyBag();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clearMyBag();
                            }
                        });
                    }
                });

            } else {
                BeautyScriptService.getInstance().update(beautyScript, new Response<String>() {
                    @Override
                    public void onError(String errorMessage) {
                        loadingDialog.dismiss();
                        if(errorMessage.equals("Unauthorized"))
                            goToPreSignInActivity(BeautyScriptActivity.this);
                        else if(errorMessage.equalsIgnoreCase("Loxa Script cannot be updated")){
                            Crashlytics.log("Could not update loxa script id = "+beautyScript.getId());
                            clearMyBag();
                            LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, "Please create a new loxa script and try again");
                        }else {
                            LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, errorMessage);
                        }

                    }

                    @Override
                    public void onSuccess(String message) {
                        loadingDialog.dismiss();
                        LoxaBeautyDialogUtils.showCustomDialog(BeautyScriptActivity.this, message, R.string.view, R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(BeautyScriptActivity.this, ResendBeautyScriptActivity.class);
                                        intent.putExtra("scriptId", beautyScript.getId());
                                        intent.putExtra("edit", true);
                                        startActivity(intent);
                                        clearMyBag();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        clearMyBag();
                                    }
                                });
                    }
                });
            }
    }

    /**
     * Empties the shared bag, then redraws, so every field, list and total returns to its empty
     * state.
     */
    private void clearMyBag() {
        CacheService.getInstance().getMyBag().clear();
        updateBeautyScript();
    }

    /**
     * Redraws every part of the screen from the bag: client field, message, product panel,
     * quantity, subtotal and button colors. It resets the add-client button to hidden; the adapter
     * observer may show it again after new filtering.
     */
    public void updateBeautyScript() {
        myBagAddNewClientBT.setVisibility(View.GONE);

        MyBag myBag = CacheService.getInstance().getMyBag();

        Client client = myBag.getClient();
        // Detaching the adapter while the text is set programmatically keeps it from filtering or
        // showing suggestions for that text. The text watcher still runs: a client's full name
        // keeps the client, and a stored phone or email is checked again and kept.
        myBagClientACTV.setAdapter(null);
        String clientName = client != null ? client.getFullName() : myBag.getPhoneOrEmail();
        if (!TextUtils.isEmpty(clientName)) {
            myBagClientACTV.setText(clientName);
            // The cursor goes to the end of the restored text so further typing appends.
            myBagClientACTV.setSelection(clientName.length());
        } else {
            myBagClientACTV.setText("");
        }
        myBagClientACTV.setAdapter(clientArrayAdapter);

        String messageBeauty = myBag.getMessage();
        if (!TextUtils.isEmpty(messageBeauty)) {
            myBagMessageET.setText(messageBeauty);
            myBagMessageET.setSelection(messageBeauty.length());
        } else {
            myBagMessageET.setText("");
        }
        updateMessageType();

        // An empty bag shows the empty-state panel and clears the product adapter; otherwise the
        // list panel is shown.
        if (myBag.isEmpty()) {
            beautyScriptProductArrayAdapter.clear();
            myBagProductsNonEmptyLL.setVisibility(View.GONE);
            myBagProductsEmptyLL.setVisibility(View.VISIBLE);
        } else {
            myBagProductsNonEmptyLL.setVisibility(View.VISIBLE);
            myBagProductsEmptyLL.setVisibility(View.GONE);
        }
        beautyScriptProductArrayAdapter.notifyDataSetChanged();

        myBagQuantityTV.setText("QTY: " + myBag.size());

        // Each product adds its special price when that is non-zero, else its regular price. For
        // example, one product with special 0 and price 20, and another with special 15 and price
        // 25, add up to 35, which getTwoFixedDecimalsString formats after "SUBTOTAL: $".
        BigDecimal finalTotalPrice = new BigDecimal(0);
        for (Product product : myBag.getProducts()) {
            Double price = product.getSpecialPrice();
            if (price != 0) {
                finalTotalPrice = finalTotalPrice.add(new BigDecimal(price));
            } else {
                finalTotalPrice = finalTotalPrice.add(new BigDecimal(product.getPrice()));
            }
        }
        String subtotal = "SUBTOTAL: $" + LoxaBeautyUtils.getTwoFixedDecimalsString(finalTotalPrice);
        myBagPriceTV.setText(subtotal);

        updateSaveAndSendButtons();
    }

    /**
     * Shows the "custom" label only when the trimmed text is non-empty and differs from the
     * template. Empty text, or text that exactly matches the template, shows "Default".
     */
    private void updateMessageType() {
        String enteredMessage = myBagMessageET.getText().toString().trim();
        if (!TextUtils.isEmpty(enteredMessage) && !enteredMessage.equals(stylist.getBeautyscriptTemplate())) {
            myBagMessageTV.setText(R.string.custom);
        } else {
            myBagMessageTV.setText(R.string.Default);
        }
    }

    /**
     * Uses the same inputs as save and send to color the buttons: a recipient (client or stored
     * phone/email) plus at least one product. Send turns bronze whenever that holds. The save text
     * turns dark only with a client selected, matching save's own rule; with only a phone or email
     * its color is left as it was. Without a recipient or without products, both turn gray.
     */
    private void updateSaveAndSendButtons() {
        MyBag myBag = CacheService.getInstance().getMyBag();
        Client client = myBag.getClient();
        String phoneOrEmail = myBag.getPhoneOrEmail();
        List<Product> products = myBag.getProducts();

        if ((client != null || !TextUtils.isEmpty(phoneOrEmail)) && !products.isEmpty()) {
            if (client != null) {
                myBagSaveToClientBT.setTextColor(ContextCompat.getColor(this, R.color.black_74));
            }
            myBagSendBeautyScriptBT.setBackgroundResource(R.color.bronze);
        } else {
            myBagSaveToClientBT.setTextColor(ContextCompat.getColor(this, R.color.gray_210));
            myBagSendBeautyScriptBT.setBackgroundResource(R.color.gray_210);
        }
    }

}
