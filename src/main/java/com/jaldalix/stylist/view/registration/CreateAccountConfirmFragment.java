/*
 * Shows a registration form prefilled from fragment arguments, checks most fields as they change,
 * and enables the create-account button only when every rule passes. onCreateView binds the views
 * and fills them through preloadInfo. It then starts loadStates to fill the state spinner and
 * attaches TextWatchers that call disableCreateAccountButton on failure or
 * enableCreateAccountButton on success. enableCreateAccountButton rereads all fields into the
 * String fields and applies the full rule set. The button runs createAccount, which writes those
 * strings into the CRM model and sends it through SessionService. A later LoginDto arrives in
 * onSuccessOrError, registered with CreateAccountActivity, which routes to the dashboard or to
 * sign-in.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.object.createaccount.CustomerCRMData;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.SalonService;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.sdk.service.implementation.StateService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.security.SecurityUtils;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.service.UrbanAirshipUtilService;
import com.jaldalix.stylist.service.pushnotification.MyInstanceIDListenerService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomSpinnerAdapter;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;
import java.util.Objects;

/**
 * Implements the success listener so CreateAccountActivity can hand this fragment a LoginDto
 * through onSuccessOrError after the account request.
 */
public class CreateAccountConfirmFragment extends Fragment implements PravanaSuccessListener{
    public static final String TAG = CreateAccountConfirmFragment.class.getName();


    /**
     * Starts as the card number from the arguments; enableCreateAccountButton later overwrites it
     * with the card field's current text.
     */
    public String cardNumber = null;
    /**
     * Region code from the CRM shipping address; loadStates compares it with each State's region
     * code to preselect the spinner.
     */
    public String state = null;
    /**
     * State at the spinner's current position, set in onItemSelected; setModelData reads its
     * region code, so a selection must have happened before createAccount runs.
     */
    public State stateObj;

    public TextInputEditText cityET, streetAddrET, addr2ET, firstNameET, lastNameET, salonNameET, phoneNoET;
    /**
     * Snapshot of the field texts, refreshed only inside enableCreateAccountButton; createAccount
     * and setModelData send whatever these held at the last refresh.
     */
    public String firstName, lastName, city, address1, address2, phoneNumber, password, zipCode, salonName, email;
    public TextInputEditText zipCodeET2;
    /**
     * Validity flags for checks that enableCreateAccountButton cannot redo from text alone.
     * isValidZipcode starts true and isPhoneNoValid starts false until preloadInfo or the phone
     * watcher sets it.
     */
    public boolean isSpinnerSelected = false;
    public boolean isPhoneNoValid = false;
    public boolean isValidZipcode = true;
    public Button createAcctBtn;
    public AccountInterface mCallback;
    public Dialog loadingDialog;
    public CustomerCRMData customerCRMDataModel;
    public FirebaseAnalytics firebaseAnalytics;
    public Spinner stateSpinner;
    public TextInputLayout firstNameLayout, lastNameLayout, cardNumberLayout, cityInputLayout,
            statesInputLayout, zipCodeLayout, salonInputLayout, addr1InputLayout, addr2InputLayout, phoneTextLayout, pwdTextLayout, emailTextLayout;
    public LinearLayout pwdHelpTextLayout;
    public CheckBox optInCheckbox;

    /**
     * Parsed from the "zipCodeState" argument string; Boolean.valueOf yields true only for a
     * case-insensitive "true", and a missing argument gives false.
     */
    public boolean isFromCreateAccountSuccess;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (AccountInterface) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRegisterCardSuccessListener");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.activity_create_account, container, false);
        // Reads the card number, the parcelable CRM data used for prefill and submission, and the
        // flag that redirects the first spinner focus.
        if (getArguments() != null) {
            cardNumber = getArguments().getString("cosmoProfCardNumber");
            customerCRMDataModel = getArguments().getParcelable("FindMyAccData");
            isFromCreateAccountSuccess = Boolean.valueOf(getArguments().getString("zipCodeState"));
        }

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        TextView termsView  = v.findViewById(R.id.terms_and_conditions);
        firstNameLayout = v.findViewById(R.id.firstname_text_layout);
        lastNameLayout = v.findViewById(R.id.lastname_text_layout);
        cardNumberLayout = v.findViewById(R.id.card_no_layout);
        zipCodeLayout = v.findViewById(R.id.zipcode_text_layout2);
        phoneTextLayout = v.findViewById(R.id.phone_text_layout);
        emailTextLayout = v.findViewById(R.id.email_text_layout);
        pwdTextLayout = v.findViewById(R.id.pwd_text_layout);
        statesInputLayout = v.findViewById(R.id.state_text_layout);
        salonInputLayout = v.findViewById(R.id.salon_name_text_layout);
        addr1InputLayout = v.findViewById(R.id.street_addr_text_layout);
        addr2InputLayout = v.findViewById(R.id.addr2_text_layout);
        cityInputLayout = v.findViewById(R.id.city_text_layout);

        TextInputEditText cardNumberET  = v.findViewById(R.id.cardNumberET);
        // The card number is shown only for reference and cannot be edited.
        cardNumberET.setEnabled(false);
        firstNameET = v.findViewById(R.id.firstNameET);
        lastNameET = v.findViewById(R.id.lastNameET);
        streetAddrET = v.findViewById(R.id.streetAddrET);
        addr2ET = v.findViewById(R.id.addr2ET);
        cityET = v.findViewById(R.id.cityET);
        zipCodeET2 = v.findViewById(R.id.zipCodeET2);
        phoneNoET =  v.findViewById(R.id.phoneNoET);
        optInCheckbox = v.findViewById(R.id.opt_in_checkbox);
        pwdHelpTextLayout = v.findViewById(R.id.pwd_help_ll);
        createAcctBtn = v.findViewById(R.id.btn_create_acct);
        salonNameET = v.findViewById(R.id.salonNameET);
        createAcctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
        // Registers this fragment through a static method on CreateAccountActivity so the activity
        // can deliver the login result to onSuccessOrError.
        CreateAccountActivity.setOnPravanaSuccessListener(this);


        // These fields are filled before any TextWatcher is attached below, so this setText and
        // those in preloadInfo run no validation; that is why preloadInfo marks the phone valid
        // itself.
        cardNumberET.setText(cardNumber);
        if (customerCRMDataModel != null) {
            // The shipping address state is kept so the spinner can be preselected once the states
            // arrive.
            state = customerCRMDataModel.getShippingAddress().getState();
            preloadInfo();
        }


        stateSpinner = v.findViewById(R.id.state_spinner);
        // loadStates is asynchronous: the spinner listener and the preselection are attached only
        // when the state list comes back.
        loadStates();

        //validate the Email
        emailTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateEmailAddress(s);
            }
        });

        //validate the Zip code
        InputFilter[] filter = new InputFilter[1];

        // The Canada flavor keeps the default text input so letters are allowed in postal codes.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor()){
            filter[0] = new InputFilter.LengthFilter(7); //canada postal code is 6 to 7 characters
        }else {
            // Other flavors accept only digits and '-', and a 10-character limit fits the 5+4
            // form, e.g. 12345-6789.
            Objects.requireNonNull(zipCodeLayout.getEditText()).setInputType(InputType.TYPE_CLASS_NUMBER);
            Objects.requireNonNull(zipCodeLayout.getEditText()).setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
            filter[0] = new InputFilter.LengthFilter(10);
        }

        // setFilters replaces any filters set in the layout with this single length limit.
        zipCodeLayout.getEditText().setFilters(filter);

        zipCodeLayout.getEditText().addTextChangedListener(new TextWatcher() {

            // Length before each edit, so afterTextChanged can tell typing (growing text) from
            // deleting.
            public int len = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
                    // Under 6 characters, or failing isValidPostalCode, marks the zip invalid and
                    // shows the Canada-specific message.
                    if (s.toString().length() < 6 || !LoxaBeautyUtils.isValidPostalCode(s.toString())) {
                        isValidZipcode = false;
                        zipCodeLayout.setError(getString(R.string.please_enter_your_billing_zip_code_canada));
                        disableCreateAccountButton();
                    } else {
                        isValidZipcode = true;
                        enableCreateAccountButton();
                        zipCodeLayout.setErrorEnabled(false);
                    }
                } else {
                    if (s.toString().length() < 5) {
                        isValidZipcode = false;
                        zipCodeLayout.setError(getString(R.string.please_enter_your_billing_zip_code));
                        disableCreateAccountButton();
                    }
                    else if(!LoxaBeautyUtils.isValidZipCode(s.toString())){
                        // Auto-hyphen for ZIP+4: typing a sixth digit into 12345 gives 123456,
                        // which fails isValidZipCode. Because len was 5, a '-' is inserted at
                        // index 5, giving 12345-6. Deleting back to six characters does not
                        // reinsert it, since len is then larger. The insert changes the Editable
                        // and runs this watcher again on the new text.
                        if (s.toString().length() == 6 && len < s.toString().length()) {
                            s.insert(5, "-");
                        }

                        isValidZipcode = false;
                        zipCodeLayout.setError(getString(R.string.please_enter_your_billing_zip_code));
                        disableCreateAccountButton();
                    }
                    else {
                        isValidZipcode = true;
                        enableCreateAccountButton();
                        zipCodeLayout.setErrorEnabled(false);
                    }
                }
            }
        });

        //validate the First name
        firstNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the error and disables the button. Any text clears the error
                // and asks enableCreateAccountButton to recheck all fields; it enables only if
                // every rule passes.
                if (s.toString().isEmpty()) {
                    firstNameLayout.setError(getString(R.string.please_enter_your_first_name));
                    disableCreateAccountButton();
                }
                else{
                    enableCreateAccountButton();
                    firstNameLayout.setErrorEnabled(false);
                }
            }
        });

        //validate the Last name
        lastNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    lastNameLayout.setError(getString(R.string.please_enter_your_last_name));
                    disableCreateAccountButton();
                }
                else{
                    enableCreateAccountButton();
                    lastNameLayout.setErrorEnabled(false);
                }
            }
        });

        //validate the Card Number
        cardNumberLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same empty-or-not rule as the name fields, applied to the read-only card number.
                if (s.toString().isEmpty()) {
                    cardNumberLayout.setError(getString(R.string.please_enter_card_number));
                    disableCreateAccountButton();
                }
                else{
                    enableCreateAccountButton();
                    cardNumberLayout.setErrorEnabled(false);
                }
            }
        });

        //validate the Password
        pwdTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the help block. One to seven characters hide it and show the
                // help string as the error instead. Eight or more passes, matching the length >= 8
                // rule in enableCreateAccountButton.
                if (s.toString().isEmpty()) {
                    pwdHelpTextLayout.setVisibility(View.VISIBLE);
                    pwdTextLayout.setError(getString(R.string.please_enter_password));
                    disableCreateAccountButton();

                } else if( s.toString().length() < 8){
                    pwdHelpTextLayout.setVisibility(View.GONE);
                    pwdTextLayout.setError(getString(R.string.pwd_help_text));
                    disableCreateAccountButton();
                }
                else{
                    enableCreateAccountButton();
                    pwdTextLayout.setErrorEnabled(false);
                }
            }
        });

        //validate the phone number
        phoneTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
            // Length before the edit, used to add hyphens only while the number grows.
            public int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    isPhoneNoValid = false;
                    phoneTextLayout.setError(getString(R.string.please_enter_your_phone_number));
                    disableCreateAccountButton();
                }
                else{
                    String text = s.toString();
                    // Spaces are stripped and a hyphen is inserted when the fourth or eighth
                    // character is typed. Example: 555 plus 1 gives 555-1, and 555-123 plus 4
                    // gives 555-123-4. The cursor is moved to the end. setText runs this watcher
                    // again on the new text, while this outer call goes on with the old, shorter
                    // text.
                    if (text.length() == 4 && Objects.requireNonNull(phoneNoET.getText()).charAt(3) != '-' && len < text.length()) {
                        String str = phoneNoET.getText().toString().replaceAll("\\s+", "");
                        str = str.substring(0, 3) + "-" + str.substring(3);
                        phoneNoET.setText(str);
                        phoneNoET.setSelection(Objects.requireNonNull(phoneNoET.getText()).length());

                    } else if (text.length() == 8 && Objects.requireNonNull(phoneNoET.getText()).charAt(7) != '-' && len < text.length()) {
                        String str = phoneNoET.getText().toString().replaceAll("\\s+", "");
                        str = str.substring(0, 7) + "-" + str.substring(7);
                        phoneNoET.setText(str);
                        phoneNoET.setSelection(Objects.requireNonNull(phoneNoET.getText()).length());
                    }

                    // Only the full 12-character form ddd-ddd-dddd, accepted by
                    // isValidPhoneNumber, counts as valid; every shorter state disables the
                    // button.
                    if(text.length() == 12 && LoxaBeautyUtils.isValidPhoneNumber(Objects.requireNonNull(phoneNoET.getText()).toString())){
                        isPhoneNoValid = true;
                        enableCreateAccountButton();
                        phoneTextLayout.setErrorEnabled(false);
                    }
                    else{
                        isPhoneNoValid = false;
                        phoneTextLayout.setError(getString(R.string.please_enter_your_phone_number));
                        disableCreateAccountButton();
                    }

                }
            }
        });

        // Salon name uses the same required-field rule as the name fields.
        salonInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    salonInputLayout.setError(getString(R.string.salon_name_error));
                    disableCreateAccountButton();
                }
                else{
                    enableCreateAccountButton();
                    salonInputLayout.setErrorEnabled(false);
                }
            }
        });

        // The first street line is required; the second line has no watcher and is not part of the
        // enable rules.
        addr1InputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    addr1InputLayout.setError(getString(R.string.street_addr_error));
                    disableCreateAccountButton();
                }
                else{
                    enableCreateAccountButton();
                    addr1InputLayout.setErrorEnabled(false);
                }
            }
        });


        // City is required and follows the same empty check.
        cityInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    cityInputLayout.setError(getString(R.string.city_error));
                    disableCreateAccountButton();
                }
                else{
                    enableCreateAccountButton();
                    cityInputLayout.setErrorEnabled(false);
                }
            }
        });

       // handle the keyboard next button on City Edit Text
        cityET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A spinner cannot take typed input, so Next on the city field hides the keyboard
                // and opens the state dropdown directly.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard();
                    v.clearFocus();//after clicking on Enter the text should lose focus
                    stateSpinner.requestFocus();
                    stateSpinner.performClick();
                }
                // Returning true marks every editor action as handled, so the default focus move
                // never runs and focus moves only where this code sends it.
                return true;
            }
        });

        //trim the text of these fields when they lose focus
        firstNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Trimming uses setText, which runs the field's TextWatcher again; a name of only
                // spaces becomes empty and shows its error.
                if (!hasFocus)
                    onEditTextFocusChange(firstNameET);
            }
        });

        lastNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    onEditTextFocusChange(lastNameET);
            }
        });

        salonNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    onEditTextFocusChange(salonNameET);
            }
        });

        // Focus is chained by hand from first name to last name, and from last name to salon name,
        // because these listeners consume the action.
        firstNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();//after clicking on Enter the text should lose focus
                    lastNameET.requestFocus();
                }
                return true;
            }
        });

        lastNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();//after clicking on Enter the text should lose focus
                    salonNameET.requestFocus();
                }
                return true;
            }
        });


        // The terms text is HTML with links; LinkMovementMethod makes the anchors clickable, and
        // openInInAppBrowser is then applied to the same view.
        termsView.setText(getTncHtml());
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        LoxaBeautyUtils.openInInAppBrowser(termsView);
        return v;
    }

    /**
     * Runs on every email edit; enabling still requires isEmailValid again inside
     * enableCreateAccountButton, together with all other rules.
     */
    private void validateEmailAddress(Editable s) {
        if (!LoxaBeautyUtils.isEmailValid(s.toString())) {
            emailTextLayout.setError(getString(R.string.enter_a_valid_email_address));
            disableCreateAccountButton();
        }
        else{
            enableCreateAccountButton();
            emailTextLayout.setErrorEnabled(false);
        }

    }

    /**
     * Writing the trimmed text back runs the field's watchers, so validation sees the trimmed
     * value.
     */
    private void onEditTextFocusChange(TextInputEditText editText) {
        //removing the extra spaces from the edittext
        editText.setText(editText.getText().toString().trim());
    }

    private void loadStates() {

        // This dialog is local to the call and shadows the loadingDialog field; it blocks the form
        // until the state request returns, either way.
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
        loadingDialog.show();
        StateService.getInstance().getListWithLabel(new Response<List<State>>() {

            @Override
            public void onError(String message) {
                loadingDialog.dismiss();
                // An "Unauthorized" message sends the user to pre-sign-in; any other error is
                // shown in a dialog.
                if (message.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), message);
                }
            }

            @Override
            public void onSuccess(final List<State> response) {

                loadingDialog.dismiss();
                // The adapter and the lookup in onItemSelected both use response, so spinner
                // position i always maps to response.get(i).
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getContext(), response);
                stateSpinner.setAdapter(customSpinnerAdapter);
                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View view, int selectedItemPosition, long id) {
                        // Resets the styling of the selected item view so it reads as plain field
                        // text.
                        TextView mTextView = view.findViewById(R.id.spinnerItemTV);
                        mTextView.setBackgroundColor(Color.TRANSPARENT);
                        mTextView.setPadding(0, 0, 0, 0);
                        mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));

                        // Position 0 never counts as a chosen state, so the button stays disabled
                        // until a later entry is picked.
                        if (selectedItemPosition == 0) {
                            isSpinnerSelected = false;
                            disableCreateAccountButton();
                        } else {
                            isSpinnerSelected = true;
                            statesInputLayout.setErrorEnabled(false);
                            enableCreateAccountButton();
                        }

                        // when coming from a successful zip code lookup, move the cursor to the
                        // salon name field instead of the zip code field
                        if (!isFromCreateAccountSuccess) {
                            zipCodeET2.requestFocus();
                            showKeyBoard(zipCodeET2);
                        }
                        else {
                            salonNameET.requestFocus();
                            isFromCreateAccountSuccess = false;
                        }

                        // stateObj is set even for position 0, so it is assigned once any
                        // selection event has happened.
                        stateObj = response.get(selectedItemPosition);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // Preselects the first State whose region code equals the CRM state and stops
                // there. The selection triggers onItemSelected, which sets stateObj and the
                // spinner flag. With no match or no CRM state, the spinner keeps its current
                // position.
                for(int i = 0; i < response.size();i++){

                    State state1 = response.get(i);
                    if(CreateAccountConfirmFragment.this.state != null
                            && CreateAccountConfirmFragment.this.state.equals(state1.getRegionCode())){
                        stateSpinner.setSelection(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Copies the snapshot into the model even when offline, then submits only if a connection is
     * available. On error the loadingDialog field is dismissed here; on success it stays up and is
     * dismissed in onSuccessOrError.
     */
    private void createAccount() {
        setModelData();
        if (LoxaBeautyUtils.isInternetAvailable()) {
            loadingDialog = LoxaBeautyDialogUtils.getCustomLoadingDialog(getContext(), false, false, getString(R.string.loading_new));
            loadingDialog.show();
            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Create_Account", null);
            firebaseAnalytics.logEvent("Account_Activation_Started", null);
            LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CREATE_ACCOUNT.getName(),"Create Account",1);
            // The phone number, email, password and opt-in choice are passed beside the model;
            // salonName comes from the last snapshot.
            SessionService.getInstance().createAccount(salonName, customerCRMDataModel, phoneNumber,email, password,optInCheckbox.isChecked(),new Response<LoginDto>() {

                @Override
                public void onError(String message) {
                    loadingDialog.dismiss();
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), message);
                }

                @Override
                public void onSuccess( LoginDto lDto) {
                    // The email and password are handed to SecurityUtils under two fixed alias
                    // names before the login timestamp is recorded and the host is asked to
                    // navigate.
                    SecurityUtils.encryptText("ALIAS_USERNAME", email);
                    SecurityUtils.encryptText("ALIAS_PASSWORD", password);

                    LoxaBeautyApp.loginTimeStamp = System.currentTimeMillis();
                    mCallback.navigateToDashBoard(lDto);

                    SecurityUtils.scheduleBackgroundServiceJob(LoxaBeautyApp.getInstance());
                    // Registers push messaging for the country currently stored in preferences.
                    UrbanAirshipUtilService.getInstance().setUAMessageAddPush(PreferencesService.getInstance().getSelectedCountry());

                }
            });
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.no_internet_connection_available);
        }
    }

    /**
     * Writes only the name, address and zip from the last enableCreateAccountButton snapshot, plus
     * the region code of stateObj from the spinner.
     */
    private void setModelData() {

        customerCRMDataModel.setFirstName(firstName);
        customerCRMDataModel.setLastName(lastName);

        customerCRMDataModel.getShippingAddress().setAddress1(address1);
        customerCRMDataModel.getShippingAddress().setAddress2(address2);
        customerCRMDataModel.getShippingAddress().setCity(city);
        customerCRMDataModel.getShippingAddress().setState(stateObj.getRegionCode());
        customerCRMDataModel.getShippingAddress().setZip(zipCode);
    }

    private void preloadInfo() {
        firstNameET.setText(customerCRMDataModel.getFirstName());
        lastNameET.setText(customerCRMDataModel.getLastName());

        streetAddrET.setText(customerCRMDataModel.getShippingAddress().getAddress1());
        addr2ET.setText(customerCRMDataModel.getShippingAddress().getAddress2());
        cityET.setText(customerCRMDataModel.getShippingAddress().getCity());
        zipCodeET2.setText(customerCRMDataModel.getShippingAddress().getZip());

        // Formats a stored cell phone for display. For example, 5551234567 gets '-' before indices
        // 3 and 6, giving 555-123-4567, 12 characters, the length the phone watcher requires.
        if(customerCRMDataModel.getCellPhone() != null && !TextUtils.isEmpty(customerCRMDataModel.getCellPhone())){

            StringBuilder phn = new StringBuilder(12);
            char [] chars = customerCRMDataModel.getCellPhone().toCharArray();
            for(int i = 0; i < chars.length; i++ ){
                if(i == 3 || i == 6) phn.append("-");
                phn.append(chars[i]);
            }

            phoneNoET.setText(phn);
            // No watcher is attached yet, so the valid flag is set here for the prefilled number.
            isPhoneNoValid  = true;
        }
    }

    private void enableCreateAccountButton() {

        firstName = firstNameLayout.getEditText().getText().toString();
        lastName = lastNameLayout.getEditText().getText().toString();
        cardNumber = cardNumberLayout.getEditText().getText().toString();
        zipCode = zipCodeLayout.getEditText().getText().toString();
        salonName = salonInputLayout.getEditText().getText().toString();

        address1 = addr1InputLayout.getEditText().getText().toString();
        address2 = addr2InputLayout.getEditText().getText().toString();
        city = cityInputLayout.getEditText().getText().toString();
        phoneNumber =  phoneTextLayout.getEditText().getText().toString();
        email =  emailTextLayout.getEditText().getText().toString();
        password = pwdTextLayout.getEditText().getText().toString();

        if (!firstName.isEmpty() && !lastName.isEmpty() && isSpinnerSelected
                && isValidZipcode  && !cardNumber.isEmpty() && !address1.isEmpty()
                && !city.isEmpty() && isPhoneNoValid && !salonName.isEmpty() && !email.isEmpty() && LoxaBeautyUtils.isEmailValid(email) && password.length() >= 8) {
            // This and disableCreateAccountButton set the same slate color, so only the enabled
            // state shows the difference.
            createAcctBtn.setBackgroundColor(getResources().getColor(R.color.slate));
            createAcctBtn.setEnabled(true);
        }
    }

    /**
     * Public so code outside this class can also block submission; it leaves the snapshot fields
     * unchanged.
     */
    public void disableCreateAccountButton() {
        createAcctBtn.setBackgroundColor(getResources().getColor(R.color.slate));
        createAcctBtn.setEnabled(false);
    }

    /**
     * Picks the two terms URLs for the active flavor and substitutes them, in that order, into the
     * format string before converting the HTML to a Spanned.
     */
    private Spanned getTncHtml(){
        String url;
        String tncUrl;
        if(LoxaBeautyApp.getInstance().isCanadaFlavor()){
            url = getString(R.string.terms_and_conditions_url_ca);
            tncUrl = getString(R.string.morroccanoil_terms_url_ca);

        }
        else{
            url = getString(R.string.terms_and_conditions_url);
            tncUrl =  getString(R.string.morroccanoil_terms_url);

        }

        return LoxaBeautyUtils.fromHtml(String.format(getString(R.string.create_account_terms_and_cond_desc_new),url,tncUrl));
    }
    /**
     * Hides the keyboard only when the activity has a focused view whose window token can be
     * passed to the input method manager.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it, so the input method may decline.
     */
    private void showKeyBoard(EditText editText) {

        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }
    /**
     * Reports the screen to analytics under TAG, the fully qualified class name.
     */
    @Override
    public void onResume() {
        super.onResume();
        firebaseAnalytics.setCurrentScreen(getActivity(), TAG, null);
    }

    /**
     * Dismisses the dialog shown by createAccount, then compares the message with "Login
     * successful" ignoring case. On a first login it builds a Salon from the business fields and
     * adds it without handling the result. It then opens the dashboard, sends the new FCM token
     * from a listener scoped to the activity, and finishes the activity. A null or other message
     * opens SignInActivity with alreadySignUp set and that message.
     */
    @Override
    public void onSuccessOrError(LoginDto dto) {
        loadingDialog.dismiss();
        if(dto.getMessage() != null && dto.getMessage().equalsIgnoreCase("Login successful")){

            if(dto.firstLogin){
                Salon salon = new Salon();
                salon.setName(dto.businessName);
                salon.setAddress1(dto.businessAddress1);
                salon.setAddress2(dto.businessAddress2);
                salon.setCity(dto.businessCity);
                salon.setState(dto.businessState);
                salon.setZip(dto.businessZip);
                salon.setPhone(dto.businessPhone);

                SalonService.getInstance().add(salon, new SimpleResponse() {
                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }

            LoxaBeautyUtils.goToDashboard(getContext());
            //Update FCM token to Server
            if (getActivity() != null) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String newToken = instanceIdResult.getToken();
                                MyInstanceIDListenerService.sendRegistrationToServer(newToken);
                            }
                        });
                getActivity().finish();
            }
        }else {
            Intent signInIntent = new Intent(getContext(), SignInActivity.class);
            signInIntent.putExtra("alreadySignUp", true);
            signInIntent.putExtra("registeredMsg", dto.getMessage());
            startActivity(signInIntent);
            getActivity().finish();
        }
    }
}
