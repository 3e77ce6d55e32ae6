/*
 * Runs a three-page registration form for a professional account inside one fragment, showing one
 * of three sub-layouts and one of three Next buttons at a time and tracking the page with the
 * firstFragment, secondFragment and thirdFragment flags. Text watchers and spinner listeners check
 * each field as it changes, and the enableNextBtn*WithProgress methods copy the field values into
 * public fields and turn a page's button on once all of that page's checks pass. Page 1 may upload
 * a license photo, page 2 fetches the mailing text, and page 3 sends everything through
 * SessionService.registerCard. If the account already exists, the fragment logs in and hands off
 * to the dashboard through the host activity's callbacks.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.object.registercard.MailingAddress;
import com.jaldalix.sdk.object.registercard.RegisterCardModel;
import com.jaldalix.sdk.object.registercard.RegisterCardSuccessModel;
import com.jaldalix.sdk.object.registercard.RegisterDataServiceModel;
import com.jaldalix.sdk.service.implementation.SalonService;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.sdk.service.implementation.StateService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.security.SecurityUtils;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.PermissionService;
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

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ProfessionalInfoFragment extends Fragment implements OnBackPressedListener, PravanaSuccessListener {

    /**
     * Request code for the photo library; the same value tags both the permission request and the
     * activity result, so onRequestPermissionsResult and onActivityResult both branch on it.
     */
    public static final int SELECT_PHOTO = 2;
    /**
     * Request code for the camera, used the same way as SELECT_PHOTO. For this code the permission
     * handler expects exactly two grant results.
     */
    public static final int TAKE_PHOTO = 1;
    public static final String TAG = ProfessionalInfoFragment.class.getName();
    /**
     * Host activity, cast in onAttach. Page changes that leave this fragment (close, completion,
     * dashboard) go through it.
     */
    public OnRegisterCardSuccessListener mCallback;
    /**
     * Read from the "userType" argument. "OwnerType" hides the beauty-license fields and needs a
     * business license, "BothType" needs both licenses, and any other value needs only the beauty
     * license. Many methods call equals on it, so the argument has to be supplied.
     */
    public String userType = null;
    /**
     * Holds the typed beauty license number until registration succeeds with "AccountCreated",
     * when it is replaced by the card number from the response.
     */
    public String beautyLicenseNumber;
    public String businessLicenseNumber;
    public LinearLayout businessLicenseLayout, beautyLicenseLayout, licenseStateLayout, btn1Layout, btn2Layout, btn3Layout, proffInfoLayout1, proffInfoLayout2, proffInfoLayout3, pwdHelpTextLayout;
    public FrameLayout expDateLayout, uploadBeautyLicenseLL;
    public TextInputLayout firstNameInputLayout, lastNameInputLayout, salonNameInputLayout, cityInputLayout, beautylicenseInputLayout, businesslicenseInputLayout, licenseSpinnerInputLayout,
            stateSpinnerInputLayout, zipCodeInputLayout, address1InputLayout, address2InputLayout, mobileInputLayout, emailInputLayout, passwordInputLayout;
    /**
     * Trimmed copies of the inputs, refreshed by the enableNextBtn*WithProgress methods and read
     * by setModelData when page 3 is submitted.
     */
    public String firstName, lastName, salonName, address1, address2, city, zipCode, mobileNo, userEmail, expirationDate, licenseImgName;
    public CheckBox optInCheckbox;
    /**
     * Shared by both spinners: the license-state spinner and the mailing-state spinner each set it
     * on every selection, so it reflects whichever spinner changed last.
     */
    public boolean isSpinnerSelected;
    public ImageView deletePhoto, licensePhoto, registrationHelpCloseIV, licenseStateIV;
    /**
     * clientMediaPath is the local path of the license photo. takePhoto sets it before the camera
     * opens, onActivityResult sets it for a picked image or clears it on cancel, and
     * uploadBeautyLicense reads it.
     */
    public String custId, clientMediaPath, password;
    public TextInputEditText zipCodeET, expDateEt, beautyLicenseET;
    public State licenseStateObj, stateObj;
    public ProgressBar progressBar;
    public Button proffInfoBtn1of3, proffInfoBtn2of3, proffInfoBtn3of3;
    public Spinner licenseStateSpinner, stateSpinner;
    /**
     * The three page flags say which page is showing, and onBackClick uses them to pick the
     * previous page. uploadLicenseCall tells the mailing-text callback whether a license upload is
     * under way and will advance the page itself.
     */
    public boolean secondFragment, isPhotoUploaded = false, isPhoneNoValid = false, isValidZipcode = false,
            firstFragment = true, thirdFragment = false, uploadLicenseCall;
    public RegisterDataServiceModel dataServiceModel;
    public FirebaseAnalytics firebaseAnalytics;
    public TextView mailingInfoTV, licenseStateTV;
    public RegisterCardModel registerCardModel;
    public RelativeLayout licensePhotosLayout, licenseStateRL;
    /**
     * Expiration date picked in the date dialog. It starts as the moment the view is created, and
     * convertExpDate turns it into expirationDate.
     */
    public Date exp_date;
    /**
     * Only autoLoginToDashboard assigns this field, and onSuccessOrError dismisses it, so that
     * callback needs an auto-login to have run first. The other methods use their own local
     * dialogs.
     */
    public Dialog loadingDialog;
    /**
     * Server message from an "AccountExists" response, passed to the sign-in screen if the
     * automatic login fails.
     */
    public String registeredInforMsg;

    public ProfessionalInfoFragment() {
    }


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The single layout holds all three pages. The rest of this method wires views and
        // listeners; the only network calls it starts are the state lists loaded through
        // updateInputFields.
        final View view = inflater.inflate(R.layout.activity_professional_info, container, false);

        if (getArguments() != null) {
            userType = getArguments().getString("userType");
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        proffInfoLayout1 = view.findViewById(R.id.proff_info_sublayout1);
        proffInfoLayout2 = view.findViewById(R.id.proff_info_sublayout2);
        proffInfoLayout3 = view.findViewById(R.id.proff_info_sublayout3);
        progressBar = view.findViewById(R.id.progressBar);
        firstNameInputLayout = view.findViewById(R.id.firstname_text_layout);
        lastNameInputLayout = view.findViewById(R.id.lastname_text_layout);
        businesslicenseInputLayout = view.findViewById(R.id.business_license_number_layout);
        beautylicenseInputLayout = view.findViewById(R.id.beauty_license_number_layout);
        licenseSpinnerInputLayout = view.findViewById(R.id.licenseState_text_layout);
        salonNameInputLayout = view.findViewById(R.id.salon_name_text_layout);
        address1InputLayout = view.findViewById(R.id.street_addr_text_layout);
        address2InputLayout = view.findViewById(R.id.addr2_text_layout);
        cityInputLayout = view.findViewById(R.id.city_text_layout);
        stateSpinnerInputLayout = view.findViewById(R.id.state_text_layout);
        zipCodeInputLayout = view.findViewById(R.id.zipcode_text_layout);
        mobileInputLayout = view.findViewById(R.id.phone_text_layout);
        emailInputLayout = view.findViewById(R.id.email_text_layout);
        passwordInputLayout = view.findViewById(R.id.pwd_text_layout);
        mailingInfoTV = view.findViewById(R.id.create_acc_info_tv2);
        zipCodeET = view.findViewById(R.id.zipCodeET);
        registrationHelpCloseIV = view.findViewById(R.id.registrationHelpCloseIV);
        btn1Layout = view.findViewById(R.id.btn_proff_info1_ll);
        btn2Layout = view.findViewById(R.id.btn_proff_info2_ll);
        btn3Layout = view.findViewById(R.id.btn_proff_info3_ll);
        businessLicenseLayout = view.findViewById(R.id.business_license_number_ll);
        beautyLicenseLayout = view.findViewById(R.id.beauty_license_number_ll);
        licenseStateLayout = view.findViewById(R.id.license_state_ll);
        expDateLayout = view.findViewById(R.id.exp_date_ll);
        pwdHelpTextLayout = view.findViewById(R.id.pwd_help_ll);
        expDateEt = view.findViewById(R.id.expDateET);
        beautyLicenseET = view.findViewById(R.id.beautyLicenseET);
        licensePhotosLayout = view.findViewById(R.id.uploadLenseNumberLL);
        uploadBeautyLicenseLL = view.findViewById(R.id.upload_beauty_license_ll);
        optInCheckbox = view.findViewById(R.id.opt_in_checkbox);

        licensePhoto = view.findViewById(R.id.licence_photo);
        deletePhoto = view.findViewById(R.id.delete_photo);

        TextView termsAndConditionsTextMessage = view.findViewById(R.id.terms_and_conditions);

        //Set opt_in_checkbox to false for canada users
        if (LoxaBeautyApp.getInstance().isCanadaUser()) {
            optInCheckbox.setChecked(false);
        }

        // Registers this fragment with the static setter on RegisterCardActivity, so that
        // onSuccessOrError is called on it after the login hand-off.
        RegisterCardActivity.setOnPravanaSuccessListener(this);

        proffInfoBtn1of3 = view.findViewById(R.id.btn_proff_info1);
        proffInfoBtn1of3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proffInfoCreation1of3();
            }
        });

        proffInfoBtn2of3 = view.findViewById(R.id.btn_proff_info2);
        proffInfoBtn2of3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proffInfoCreation2of3();
            }
        });

        proffInfoBtn3of3 = view.findViewById(R.id.btn_proff_info3);
        licenseStateIV = view.findViewById(R.id.arrow_drop_down_spinner);
        licenseStateTV = view.findViewById(R.id.license_state_drop_down_tv);
        licenseStateRL = view.findViewById(R.id.licence_state_rl);
        licenseStateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLicenseStateClick();

            }
        });
        licenseStateIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLicenseStateClick();
            }
        });

        // Submitting page 3 greys and disables its button before the request starts, so further
        // taps do nothing until the error or no-network paths in proffInfoCreation3of3 enable it
        // again.
        proffInfoBtn3of3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setProgress(33);
                proffInfoBtn3of3.setBackgroundColor(getResources().getColor(R.color.slate));
                proffInfoBtn3of3.setEnabled(false);
                proffInfoCreation3of3();
            }
        });

        // The top-left icon acts as Back. It shows a close icon on page 1 and a back arrow on
        // later pages, and onBackClick decides where it goes.
        registrationHelpCloseIV.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        }));

        // The upload icon and the license text field both open the same camera-or-gallery choice,
        // after hiding the keyboard so the dialog is not covered.
        ImageView uploadLicenseNumber = view.findViewById(R.id.uploadLicenseNumber);
        uploadLicenseNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                uploadBeautyLicenseNumber();
            }
        });

        TextInputEditText uploadBeautyLicense = view.findViewById(R.id.beautyLicenseET);
        uploadBeautyLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                uploadBeautyLicenseNumber();
            }
        });


        exp_date = new Date();
        // The expiry field never shows the soft keyboard. The touch listener opens the date picker
        // only on ACTION_DOWN, so a single tap opens one dialog, and it returns true so the field
        // never handles the touch itself.
        expDateEt.setShowSoftInputOnFocus(false);
        expDateEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onExpiryDateClick();
                }
                return true;
            }
        });


        licenseStateSpinner = view.findViewById(R.id.license_state_spinner);

        stateSpinner = view.findViewById(R.id.state_spinner);

        // Loads the mailing-state list, and the license-state list unless the user is an owner,
        // then shows or hides the license fields for the user type. This runs before the watchers
        // are attached.
        updateInputFields();

        // Each required-field watcher below follows one pattern: empty text sets the error and
        // disables that page's button, and any other text asks the matching enableNextBtn method
        // to check the whole page. Those methods only enable the button, so clearing any field is
        // what turns it off.
        firstNameInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    firstNameInputLayout.setError(getString(R.string.please_enter_your_first_name));
                    disableNextBtn(proffInfoBtn1of3);
                } else {
                    enableNextBtn1WithProgress();
                    firstNameInputLayout.setErrorEnabled(false);
                }
            }
        });

        lastNameInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    lastNameInputLayout.setError(getString(R.string.please_enter_your_last_name));
                    disableNextBtn(proffInfoBtn1of3);
                } else {
                    enableNextBtn1WithProgress();
                    lastNameInputLayout.setErrorEnabled(false);
                }

            }
        });

        beautylicenseInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    beautylicenseInputLayout.setError(getString(R.string.beauty_license_error));
                    disableNextBtn(proffInfoBtn1of3);
                } else {
                    enableNextBtn1WithProgress();
                    beautylicenseInputLayout.setErrorEnabled(false);
                }
            }
        });

        businesslicenseInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    businesslicenseInputLayout.setError(getString(R.string.business_license_error));
                    disableNextBtn(proffInfoBtn1of3);
                } else {
                    enableNextBtn1WithProgress();
                    businesslicenseInputLayout.setErrorEnabled(false);
                }
            }
        });

        salonNameInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    salonNameInputLayout.setError(getString(R.string.salon_name_error));
                    disableNextBtn(proffInfoBtn2of3);
                } else {
                    enableNextBtn2WithProgress();
                    salonNameInputLayout.setErrorEnabled(false);
                }
            }
        });

        address1InputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    address1InputLayout.setError(getString(R.string.street_addr_error));
                    disableNextBtn(proffInfoBtn2of3);
                } else {
                    enableNextBtn2WithProgress();
                    address1InputLayout.setErrorEnabled(false);
                }
            }
        });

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
                    disableNextBtn(proffInfoBtn2of3);
                } else {
                    enableNextBtn2WithProgress();
                    cityInputLayout.setErrorEnabled(false);
                }
            }
        });

        // Formats the phone number as ###-###-#### while typing, and a number is accepted only at
        // length 12. len is the length before the change, so dashes are added only when the text
        // grows.
        mobileInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            int len = 0;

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
                    mobileInputLayout.setError(getString(R.string.please_enter_your_phone_number));
                    disableNextBtn(proffInfoBtn3of3);
                } else {
                    String phoneNoStr = s.toString();
                    // After the third and seventh characters a dash is added, so "555" becomes
                    // "555-" and "555-123" becomes "555-123-". append runs this watcher again with
                    // length 4 or 8, which adds nothing more. When deleting, len is larger and no
                    // dash is added back.
                    if (phoneNoStr.length() == 3 || phoneNoStr.length() == 7) {
                        if (len < phoneNoStr.length()) {
                            mobileInputLayout.getEditText().append("-");
                        }
                    }
                    // Only a full formatted number such as "555-123-4567" (12 characters) goes to
                    // isValidPhoneNumber. Every shorter or longer text keeps isPhoneNoValid false
                    // and the page 3 button off.
                    if (phoneNoStr.length() == 12) {
                        String phoneNumberStr = mobileInputLayout.getEditText().getText().toString();
                        if (LoxaBeautyUtils.isValidPhoneNumber(phoneNumberStr)) {
                            isPhoneNoValid = true;
                            enableNextBtn3WithProgress();
                            mobileInputLayout.setErrorEnabled(false);
                        } else {
                            isPhoneNoValid = false;
                            mobileInputLayout.setError(getString(R.string.please_enter_your_phone_number));
                            disableNextBtn(proffInfoBtn3of3);
                        }
                    } else {
                        isPhoneNoValid = false;
                        mobileInputLayout.setError(getString(R.string.please_enter_your_phone_number));
                        disableNextBtn(proffInfoBtn3of3);
                    }
                }
            }
        });

        emailInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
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


        // An empty password shows the help text block. A password shorter than 8 characters hides
        // that block and shows the same help as the field error instead. Only 8 or more characters
        // clears the error and lets page 3 re-check.
        passwordInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    pwdHelpTextLayout.setVisibility(View.VISIBLE);
                    passwordInputLayout.setError(getString(R.string.please_enter_password));
                    disableNextBtn(proffInfoBtn3of3);
                } else if (s.toString().length() < 8) {
                    pwdHelpTextLayout.setVisibility(View.GONE);
                    passwordInputLayout.setError(getString(R.string.pwd_help_text));
                    disableNextBtn(proffInfoBtn3of3);
                } else {
                    passwordInputLayout.setErrorEnabled(false);
                    enableNextBtn3WithProgress();
                }
            }
        });

        // Canada postal codes allow 7 characters, e.g. "K1A 0B1" with its space. The other branch
        // allows only digits and hyphens up to 10 characters, e.g. "12345-6789".
        InputFilter[] FilterArray = new InputFilter[1];
        if (LoxaBeautyApp.getInstance().isCanadaUser()) {
            zipCodeInputLayout.setHint(getString(R.string.postal_code_canada));
            FilterArray[0] = new InputFilter.LengthFilter(7);
        } else {

            zipCodeInputLayout.setHint(getString(R.string.zip_code));
            Objects.requireNonNull(zipCodeInputLayout.getEditText()).setInputType(InputType.TYPE_CLASS_NUMBER);
            Objects.requireNonNull(zipCodeInputLayout.getEditText()).setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
            FilterArray[0] = new InputFilter.LengthFilter(10);
        }

        zipCodeInputLayout.getEditText().setFilters(FilterArray);

        zipCodeInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // For Canada the text is kept as three characters, a space, then the rest. Typing
                // "K1A0" becomes "K1A 0". Deleting back to "K1A " is trimmed to "K1A". In every
                // branch the cursor is moved to the end, because setText would otherwise reset it.
                if (LoxaBeautyApp.getInstance().isCanadaUser()) {

                    // setText runs this watcher again. In that nested call character 3 is already
                    // a space, so the else branch only moves the cursor and the reformatting does
                    // not repeat.
                    if (Objects.requireNonNull(zipCodeET.getText()).length() >= 4 && zipCodeET.getText().charAt(3) != ' ') {
                        String str = zipCodeET.getText().toString().replaceAll("\\s+", "");
                        String firstpart = str.substring(0, 3);
                        String secondpart = str.substring(3, str.length());
                        String changedZipcode = firstpart + " " + secondpart;
                        zipCodeET.setText(changedZipcode);
                        zipCodeET.setSelection(Objects.requireNonNull(zipCodeET.getText()).length());
                    } else if (zipCodeET.getText().length() <= 4 && zipCodeET.getText().toString().contains(" ")) {
                        String str = zipCodeET.getText().toString().trim();
                        zipCodeET.setText(str);
                        zipCodeET.setSelection(Objects.requireNonNull(zipCodeET.getText()).length());
                    } else {
                        zipCodeET.setSelection(Objects.requireNonNull(zipCodeET.getText()).length());
                    }
                }

                // Canadian codes need at least 6 characters and must pass isValidPostalCode. The
                // result is kept in isValidZipcode, which enableNextBtn2WithProgress requires.
                if (LoxaBeautyApp.getInstance().isCanadaUser()) {
                    if (s.toString().length() < 6 || !LoxaBeautyUtils.isValidPostalCode(s.toString())) {
                        isValidZipcode = false;
                        zipCodeInputLayout.setError(getString(R.string.please_enter_your_billing_zip_code_canada));
                        disableNextBtn(proffInfoBtn2of3);
                    } else {
                        isValidZipcode = true;
                        enableNextBtn2WithProgress();
                        zipCodeInputLayout.setErrorEnabled(false);
                    }
                } else {
                    // For other countries, fewer than 5 characters is an error, and so is any text
                    // isValidZipCode rejects.
                    if (s.toString().length() < 5) {
                        isValidZipcode = false;
                        zipCodeInputLayout.setError(getString(R.string.please_enter_your_billing_zip_code));
                        disableNextBtn(proffInfoBtn2of3);
                    } else if (!LoxaBeautyUtils.isValidZipCode(s.toString())) {
                        // When a sixth digit is typed, as in "123456", a hyphen is inserted at
                        // index 5 to give "12345-6". The insert runs the watcher again at length
                        // 7. The outer call then still marks the code invalid, because "123456"
                        // failed the check.
                        if (s.toString().length() == 6) {
                            if (len < s.toString().length()) {
                                s.insert(5, "-");
                            }
                        }
                        isValidZipcode = false;
                        zipCodeInputLayout.setError(getString(R.string.please_enter_your_billing_zip_code));
                        disableNextBtn(proffInfoBtn2of3);
                    } else {
                        isValidZipcode = true;
                        enableNextBtn2WithProgress();
                        zipCodeInputLayout.setErrorEnabled(false);
                    }
                }
            }
        });

        TextInputEditText salonNameET = view.findViewById(R.id.salonNameET);
        TextInputEditText cityET = view.findViewById(R.id.cityET);
        // Next on the city field hides the keyboard and opens the state spinner's drop-down. It
        // also takes focus and the cursor off the salon name so that field no longer looks active.
        // Returning true consumes the action.
        cityET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard();
                    view.clearFocus();

                    stateSpinner.requestFocus();
                    stateSpinner.performClick();

                    //Move cursor to Spinner, deselect salon name field
                    salonNameInputLayout.clearFocus();
                    salonNameInputLayout.setHintAnimationEnabled(false);

                    salonNameET.clearFocus();
                    salonNameET.setCursorVisible(false);
                }
                return true;
            }
        });

        TextInputEditText beautyLicenseNumberET = view.findViewById(R.id.beautyLicenseNumberET);

        // Next on the beauty license number opens the license-state spinner's drop-down instead of
        // moving to another text field.
        beautyLicenseNumberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard();
                    view.clearFocus();

                    licenseStateTV.requestFocus();
                    licenseStateSpinner.performClick();
                }

                return true;
            }
        });

        TextInputEditText businessLicenseNumberET = view.findViewById(R.id.businessLicenseNumberET);
        // For owners, Next moves focus to the license upload field and makes its hint visible. For
        // others it moves to the beauty license number. Returning false lets the default editor
        // action run as well.
        businessLicenseNumberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (userType.equalsIgnoreCase("OwnerType")) {
                        hideKeyboard();
                        view.clearFocus();
                        beautyLicenseET.requestFocus();

                        beautyLicenseET.setHintTextColor(getContext().getResources().getColor(R.color.floating_text_color));
                    } else {
                        beautyLicenseNumberET.requestFocus();
                    }

                }


                return false;
            }
        });

        TextInputEditText passwordET = view.findViewById(R.id.passwordET);
        TextInputEditText emailET = view.findViewById(R.id.emailET);

        // Next on email moves focus straight to the password field and consumes the action.
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    view.clearFocus();
                    passwordET.requestFocus();
                }

                return true;
            }
        });

        // Any editor action on the password field hides the keyboard. Returning false leaves the
        // default handling in place.
        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                hideKeyboard();

                return false;
            }
        });


        final TextInputEditText firstNameET = view.findViewById(R.id.firstNameET);

        // Losing focus trims the names. setText runs the text watchers again, so the page 1 button
        // is checked again against the trimmed value.
        firstNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    onEditTextFocusChange(firstNameET);
                }
            }
        });


        final TextInputEditText lastNameET = view.findViewById(R.id.lastNameET);

        lastNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    onEditTextFocusChange(lastNameET);
                }
            }
        });

        // The salon name cursor is hidden when Next is used on the city field, and it is shown
        // again here when the field regains focus.
        salonNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    onEditTextFocusChange(salonNameET);
                } else {
                    salonNameET.setCursorVisible(true);
                }
            }
        });

        // Puts the two terms links into the formatted consent text and makes them tappable.
        // openInInAppBrowser then handles how the links are opened.
        termsAndConditionsTextMessage.setText(getTncHtml());
        termsAndConditionsTextMessage.setMovementMethod(LinkMovementMethod.getInstance());
        //Open doc in InApp browser
        LoxaBeautyUtils.openInInAppBrowser(termsAndConditionsTextMessage);

        return view;
    }

    /**
     * Used for every email edit. Invalid text disables page 3, and valid text lets
     * enableNextBtn3WithProgress check the other page 3 fields.
     */
    private void validateEmailAddress(final Editable s) {
        if (!LoxaBeautyUtils.isEmailValid(s.toString()))  {
            emailInputLayout.setError(getString(R.string.enter_a_valid_email_address));
            disableNextBtn(proffInfoBtn3of3);
        } else {
            enableNextBtn3WithProgress();
            emailInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Callbacks into the host activity. createProfileFragment and closeFragment move between
     * screens, onCompletionSuccess receives the created account's details and login, and
     * navigateToDashBoard receives the login result of an auto-login.
     */
    public interface OnRegisterCardSuccessListener {
        public void createProfileFragment(final String firstName, final String lastName, final String beauty_license_number, final String custId, final String zipCode);

        public void closeFragment();

        public void onCompletionSuccess(final String firstName, final String lastName, final String beauty_license_nummber, final String custId, final String zipCode, final String username, final String password);

        public void navigateToDashBoard(LoginDto loginDto);
    }


    /**
     * Trims a field in place. Because it calls setText, the field's text watcher runs again.
     */
    private void onEditTextFocusChange(final TextInputEditText textInputEditText) {
        String text = textInputEditText.getText().toString().trim();
        textInputEditText.setText(text);

    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera path needs both requested permissions granted, and the gallery path needs
        // only the first. If any is denied, PermissionService shows the matching warning.
        if (requestCode == TAKE_PHOTO) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                PermissionService.getInstance().manageDeniedPermissions((AppCompatActivity) getActivity(), permissions, getString(R.string.take_photo_permissions_warning));
            }

        } else if (requestCode == SELECT_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPhoto();
            } else {
                PermissionService.getInstance().manageDeniedPermissions((AppCompatActivity) getActivity(), permissions, getString(R.string.select_photo_permissions_warning));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity has to implement OnRegisterCardSuccessListener. Any other activity
            // fails at attach time with a ClassCastException naming it.
            mCallback = (OnRegisterCardSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRegisterCardSuccessListener");
        }
    }

    public void uploadBeautyLicenseNumber() {
        // Shows the add-photo dialog. Its first button leads to the camera and its second to the
        // gallery, and each dismisses the dialog first.
        LoxaBeautyDialogUtils.getAddPhotoAlertDialog(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                takePhoto();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectPhoto();
            }
        }).show();
    }

    /**
     * Ends page 1. The mailing text is always requested, and this method then sets
     * uploadLicenseCall, which decides which callback moves the form to page 2.
     */
    private void proffInfoCreation1of3() {
        getMailingInfoText();
        // For Canadian users whose license province is British Columbia or Saskatchewan, no photo
        // is uploaded. uploadLicenseCall becomes false, and the mailing-text success callback
        // moves to page 2.
        if (LoxaBeautyApp.getInstance().isCanadaUser() && licenseStateObj != null && (licenseStateObj.getRegionLabel().equalsIgnoreCase("British Columbia") ||
                licenseStateObj.getRegionLabel().equalsIgnoreCase("Saskatchewan"))) {
            uploadLicenseCall = false;
        } else {
            // Otherwise the license photo is uploaded. uploadBeautyLicense sets uploadLicenseCall
            // to true, and only a successful upload moves to page 2. With no photo path, neither
            // callback moves the page.
            uploadBeautyLicense();
        }

        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Page_1_Of_3_Complete", null);
        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(), "Page 1 of 3 Complete", 1);
    }

    /**
     * Moves from page 2 to page 3 without any server call, provided a connection is available, and
     * logs the step for analytics. The page flags are set so that Back returns to page 2.
     */
    private void proffInfoCreation2of3() {
        if (LoxaBeautyUtils.isInternetAvailable()) {
            Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
            loadingDialog.show();
            loadingDialog.dismiss();

            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Page_2_Of_3_Complete", null);
            LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(), "Page 2 of 3 Complete", 1);

            proffInfoLayout1.setVisibility(View.GONE);
            proffInfoLayout2.setVisibility(View.GONE);
            proffInfoLayout3.setVisibility(View.VISIBLE);

            btn2Layout.setVisibility(View.GONE);
            btn3Layout.setVisibility(View.VISIBLE);

            progressBar.setProgress(66);

            thirdFragment = true;
            secondFragment = false;
            firstFragment = false;
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.no_internet_connection_available);
        }
    }


    //Register card and username creation
    private void proffInfoCreation3of3() {
        // The model is built from the fields before the connection check, so it is rebuilt on
        // every attempt.
        setModelData();
        if (LoxaBeautyUtils.isInternetAvailable()) {
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getCustomLoadingDialog(Objects.requireNonNull(getContext()), false, false, getString(R.string.loading_new));
            loadingDialog.show();
            // Besides the model, the salon name, the uploaded license image name (still null when
            // no upload happened) and the opt-in state are passed separately.
            SessionService.getInstance().registerCard(registerCardModel, salonName, licenseImgName, optInCheckbox.isChecked(), new Response<RegisterCardSuccessModel>() {
                @Override
                public void onSuccess(RegisterCardSuccessModel response) {
                    loadingDialog.dismiss();
                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Page_3_Of_3_Complete", null);
                    if (!optInCheckbox.isChecked()) {
                        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                        firebaseAnalytics.logEvent("Email_Opt_In_Unchecked", null);
                    }
                    LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(), "Page 3 of 3 Complete", 1);
                    proffInfoBtn3of3.setVisibility(View.GONE);
                    // "AccountCreated" replaces beautyLicenseNumber with the returned card number
                    // and passes the new account's details and login to the activity.
                    // "AccountExists" logs in with the entered email and password instead. Any
                    // other status leaves the page with its button hidden and does nothing more.
                    if (response.getAccountStatus() != null && response.getAccountStatus().equals("AccountCreated")) {
                        beautyLicenseNumber = response.getCardNumber();
                        custId = response.getCustomerId();
                        mCallback.onCompletionSuccess(firstName, lastName, beautyLicenseNumber, custId, zipCode, userEmail, password);
                    } else if (response.getAccountStatus() != null && response.getAccountStatus().equals("AccountExists")) {
                        autoLoginToDashboard();
                        // The message is stored after the login request has started, and it is
                        // read only in that request's error callback.
                        registeredInforMsg = response.getMessage();
                    }

                }

                @Override
                public void onError(String errMessage) {
                    // Sends the short error form to the full handler with code 0 and a null
                    // status. Because 0 is never 404, the short-circuit && never dereferences the
                    // null status.
                    onError(0, null, errMessage, null, null);
                }

                @Override
                public void onError(final int errCode, final String errMessage, final String userMsg, final String developerMsg, final String status) {
                    // Any error dismisses the dialog and enables the submit button again so the
                    // user can retry.
                    loadingDialog.dismiss();
                    proffInfoBtn3of3.setBackgroundColor(getResources().getColor(R.color.slate));
                    proffInfoBtn3of3.setEnabled(true);
                    // A 404 with status "licenseImageNotFound" offers to go back to page 1 through
                    // showProfessionalInfo so a license photo can be supplied. Every other error
                    // only shows the server's user message.
                    if (errCode == 404 && status.equalsIgnoreCase("licenseImageNotFound")) {
                        LoxaBeautyDialogUtils.showCustomDialog(getContext(), userMsg, getString(R.string.proceed_txt), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showProfessionalInfo();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (errCode == 404 && status.equalsIgnoreCase("InvalidEmailException")) {
                        LoxaBeautyDialogUtils.showCustomDialog(getContext(), userMsg);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(getContext(), userMsg);
                    }
                }
            });
        } else {
            LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.no_internet_connection_available);
            proffInfoBtn3of3.setBackgroundColor(getResources().getColor(R.color.slate));
            proffInfoBtn3of3.setEnabled(true);
        }
    }


    /**
     * Builds a new RegisterCardModel from the fields collected on all three pages. Missing license
     * numbers are sent as empty strings rather than null.
     */
    private void setModelData() {
        registerCardModel = new RegisterCardModel();
        MailingAddress mailingAddress = new MailingAddress();
        registerCardModel.setFirstName(firstName);
        registerCardModel.setLastName(lastName);
        registerCardModel.setEmail(userEmail);
        registerCardModel.setPassword(password);
        registerCardModel.setProfessionalLicenseNum(beautyLicenseNumber == null ? "" : beautyLicenseNumber);
        registerCardModel.setProfessionalLicenseState(getLicenseState());
        registerCardModel.setProfessionalLicenseExpiration(expirationDate);
        registerCardModel.setMobilePhone(mobileNo);
        registerCardModel.setBusinessLicenseNum(businessLicenseNumber != null ? businessLicenseNumber : "");
        mailingAddress.setAddress1(address1);
        mailingAddress.setAddress2(address2);
        mailingAddress.setCity(city);
        // Uses the mailing-state spinner's item. stateObj is set only when that spinner reports a
        // selection, and a null region code falls back to the literal "IN".
        mailingAddress.setState(stateObj.getRegionCode() != null ? stateObj.getRegionCode() : "IN");
        mailingAddress.setZipCode(zipCode);
        registerCardModel.setMailingAddress(mailingAddress);
    }


    /**
     * Owners send an empty license state. All other types send the region code of the selected
     * license-state item, so licenseStateObj has to be set by then.
     */
    public String getLicenseState() {
        if (userType.equals("OwnerType")) {
            return "";
        } else {
            return licenseStateObj.getRegionCode();
        }
    }

    /**
     * Loads the text shown above the mailing address on page 2. On failure a built-in string is
     * shown and the page is not advanced here.
     */
    private void getMailingInfoText() {
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
        loadingDialog.show();
        SessionService.getInstance().getMailingInfoText(new Response<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                mailingInfoTV.setText(response);
                // Advances to page 2 only when proffInfoCreation1of3 cleared uploadLicenseCall,
                // i.e. the license upload was skipped. When an upload runs, its own success
                // callback advances.
                if (!uploadLicenseCall) {
                    proffInfoLayout1.setVisibility(View.GONE);
                    proffInfoLayout2.setVisibility(View.VISIBLE);
                    btn1Layout.setVisibility(View.GONE);
                    btn2Layout.setVisibility(View.VISIBLE);
                    registrationHelpCloseIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_back_white));
                    secondFragment = true;
                }
            }

            @Override
            public void onError(final String errorMsg) {
                loadingDialog.dismiss();
                mailingInfoTV.setText(getString(R.string.proff_info_text2));
            }
        });

    }

    /**
     * The format string takes two URLs in order: the main terms, then the second terms link. Each
     * has a Canadian version, chosen by isCanadaUser.
     */
    private Spanned getTncHtml() {
        String tncUrl, morroccanoilUrl;
        if (LoxaBeautyApp.getInstance().isCanadaUser()) {
            tncUrl = getString(R.string.terms_and_conditions_url_ca);
            morroccanoilUrl = getString(R.string.morroccanoil_terms_url_ca);
        } else {
            tncUrl = getString(R.string.terms_and_conditions_url);
            morroccanoilUrl = getString(R.string.morroccanoil_terms_url);
        }
        return LoxaBeautyUtils.fromHtml(String.format(getString(R.string.create_account_terms_and_cond_desc_new), tncUrl, morroccanoilUrl));
    }

    /**
     * Does nothing unless PermissionService reports the permission for TAKE_PHOTO. After a grant,
     * onRequestPermissionsResult calls this method again.
     */
    private void takePhoto() {
        if (PermissionService.getInstance().hasPermission((AppCompatActivity) getActivity(), TAKE_PHOTO, null)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(Objects.requireNonNull(getContext()).getPackageManager()) != null) {
                // The camera writes the image into this file through EXTRA_OUTPUT. Its path is
                // kept in clientMediaPath beforehand because onActivityResult uses that path for
                // TAKE_PHOTO. If no camera app resolves or no file can be created, nothing starts.
                File photoFile = LoxaBeautyUtils.createJpgImageFile();
                if (photoFile != null) {
                    clientMediaPath = photoFile.getAbsolutePath();
                    Uri photoURI = LoxaBeautyUtils.getUriFromFile(getContext(), photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, TAKE_PHOTO);
                }
            }
        }
    }


    /**
     * Opens a chooser for any image app that handles ACTION_PICK. The result comes back under
     * SELECT_PHOTO.
     */
    private void selectPhoto() {
        if (PermissionService.getInstance().hasPermission((AppCompatActivity) getActivity(), SELECT_PHOTO, null)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_a_photo)), SELECT_PHOTO);
        }
    }

    /**
     * Greys out a page button and disables it. Only the enableNextBtn*WithProgress methods and the
     * error paths of page 3 enable a button again.
     */
    public void disableNextBtn(final Button button) {
        button.setBackgroundColor(getResources().getColor(R.color.concrete));
        button.setEnabled(false);
    }

    /**
     * Opens the hidden license-state spinner when its text or arrow is tapped. The selection is
     * then copied back into licenseStateTV.
     */
    private void onLicenseStateClick() {
        licenseStateTV.requestFocus();
        licenseStateSpinner.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PHOTO || requestCode == SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // A picked image is turned into a file path. A camera capture already wrote to
                // clientMediaPath in takePhoto, so only the gallery case reads the result intent.
                if (requestCode == SELECT_PHOTO && data != null) {
                    Uri uri = data.getData();
                    clientMediaPath = LoxaBeautyUtils.getAbsPathFromUri(uri);
                }

                if (clientMediaPath != null) {
                    showUploadedMedia(clientMediaPath);
                }
            } else {
                // When the camera or picker is cancelled, the path is cleared so it cannot be
                // shown or uploaded, and a could-not-load dialog is shown.
                clientMediaPath = null;
                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                };
                LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.could_not_load_photo, okClick);
            }
        }
    }

    /**
     * Opens a date picker set to today, with the earliest selectable date also set to the current
     * moment, so past dates cannot be picked.
     */
    private void onExpiryDateClick() {
        final Calendar myCalendar = Calendar.getInstance();
        int myear = myCalendar.get(Calendar.YEAR);
        int mmonth = myCalendar.get(Calendar.MONTH);
        int mday = myCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(Objects.requireNonNull(getContext()), R.style.CustomPickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                                  final int dayOfMonth) {
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                myCalendar.set(Calendar.YEAR, year);
                // Calendar months are zero-based here, as DatePicker reports them, so monthOfYear
                // 0 is January. The chosen date becomes exp_date, is formatted into the field, and
                // focus moves on to the license upload field.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                exp_date = myCalendar.getTime();
                expDateEt.setText(LoxaBeautyDateUtils.getExpiryDateFormat(exp_date));
                beautyLicenseET.requestFocus();
                beautyLicenseET.setHintTextColor(getContext().getResources().getColor(R.color.floating_text_color));
            }

        }, myear, mmonth, mday) {
        };
        datePickerDialog.setTitle("Select Expiration Date");
        datePickerDialog.getDatePicker().setMinDate(myCalendar.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Uploads a downscaled copy of the chosen license photo. The loading dialog is dismissed on
     * every path, including when there is no path or downscaling returns null. uploadLicenseCall
     * is set to true first so the mailing-text callback does not also advance the page.
     */
    private void uploadBeautyLicense() {
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
        loadingDialog.show();
        uploadLicenseCall = true;
        if (clientMediaPath != null) {
            File downscaledImage = ImageService.getInstance().getDownScaledImage(clientMediaPath);
            if (downscaledImage != null) {
                SessionService.getInstance().uploadLicense(firstName, lastName, downscaledImage, new Response<String>() {

                    @Override
                    public void onSuccess(String response) {
                        loadingDialog.dismiss();
                        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                        firebaseAnalytics.logEvent("Upload_Beauty_License_Success", null);
                        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(), "Upload Beauty License Success", 1);
                        // The server's reply is kept as licenseImgName and sent later with
                        // registerCard. The downscaled files are cleared once the upload has
                        // succeeded.
                        licenseImgName = response;
                        ImageService.getInstance().clearDownscaledImagesCache();

                        proffInfoLayout1.setVisibility(View.GONE);
                        proffInfoLayout2.setVisibility(View.VISIBLE);
                        btn1Layout.setVisibility(View.GONE);
                        btn2Layout.setVisibility(View.VISIBLE);

                        registrationHelpCloseIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_back_white));

                        secondFragment = true;
                    }

                    @Override
                    public void onError(final String errorMsg) {
                        loadingDialog.dismiss();
                        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                        firebaseAnalytics.logEvent("Upload_Beauty_License_Failed", null);
                        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(), "Upload Beauty License Failed", 1);
                        LoxaBeautyDialogUtils.showCustomDialog(getContext(), errorMsg);
                    }

                });
            } else {
                loadingDialog.dismiss();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Both the mailing-state and license-state requests are started here. The owner branch never
     * loads license states, which matches getLicenseState returning an empty string for owners.
     */
    private void updateInputFields() {
        loadStates();
        if (!userType.equals("") && userType.equals("OwnerType")) {
            businessLicenseLayout.setVisibility(View.VISIBLE);
            beautyLicenseET.setHint(getString(R.string.upload_license));
            beautyLicenseLayout.setVisibility(View.GONE);
            licenseStateLayout.setVisibility(View.GONE);
            expDateLayout.setVisibility(View.GONE);
        } else if (!userType.equals("") && userType.equals("BothType")) {
            loadLicensingStates();
            businessLicenseLayout.setVisibility(View.VISIBLE);

        } else {
            loadLicensingStates();
        }
    }


    /**
     * Fills the license-state spinner. Position 0 is treated as a placeholder: selecting it marks
     * the spinner unselected and disables page 1.
     */
    private void loadLicensingStates() {
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
        loadingDialog.show();
        StateService.getInstance().getListWithLabel(new Response<List<State>>() {
            @Override
            public void onSuccess(final List<State> response) {
                loadingDialog.dismiss();

                CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(getContext(), response);
                licenseStateSpinner.setAdapter(spinnerAdapter);
                licenseStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        TextView selectedText = view.findViewById(R.id.spinnerItemTV);
                        selectedText.setBackgroundColor(Color.TRANSPARENT);
                        selectedText.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.text_color));
                        selectedText.setPadding(0, 0, 0, 0);
                        if (position == 0) {
                            isSpinnerSelected = false;
                            disableNextBtn(proffInfoBtn1of3);
                        } else {
                            isSpinnerSelected = true;
                            licenseSpinnerInputLayout.setErrorEnabled(false);
                            enableNextBtn1WithProgress();
                        }

                        // Stored for every position, including the placeholder, because
                        // getLicenseState and the Canadian province checks read it later.
                        licenseStateObj = response.get(position);

                        //move cursor to the expiration date field
                        if (response != null && response.get(position).getRegionCode() != null && !TextUtils.isEmpty(response.get(position).getRegionCode())) {
                            if (LoxaBeautyApp.getInstance().isCanadaUser()) {
                                if (licenseStateObj.getRegionLabel().equalsIgnoreCase("British Columbia") || licenseStateObj.getRegionLabel().equalsIgnoreCase("Saskatchewan")) {
                                    expDateEt.clearFocus();
                                } else {
                                    expDateEt.requestFocus();
                                }
                            } else {
                                expDateEt.requestFocus();
                            }
                        }


                        if (LoxaBeautyApp.getInstance().isCanadaUser()) {

                            if (licenseStateObj.getRegionLabel().equalsIgnoreCase("British Columbia") || licenseStateObj.getRegionLabel().equalsIgnoreCase("Saskatchewan")) {
                                // For these two provinces the license number field gets a fixed
                                // non-empty text and is disabled, so its watcher passes the empty
                                // check without input. The expiry date is cleared and disabled,
                                // and the photo areas are hidden.
                                Objects.requireNonNull(beautylicenseInputLayout.getEditText()).setText("N/A in BC and SK");
                                beautylicenseInputLayout.getEditText().setEnabled(false);
                                expDateEt.setEnabled(false);
                                expDateEt.setText("");
                                licensePhotosLayout.setVisibility(View.GONE);
                                uploadBeautyLicenseLL.setVisibility(View.INVISIBLE);

                            } else {
                                // When switching to another province, the fixed province text is
                                // removed so a real number must be typed. Fields and the upload
                                // area are enabled again.
                                if (beautylicenseInputLayout.getEditText().getText().toString().isEmpty() || beautylicenseInputLayout.getEditText().getText().toString().equalsIgnoreCase("N/A in BC and SK")) {
                                    Objects.requireNonNull(beautylicenseInputLayout.getEditText()).getText().clear();
                                }
                                beautylicenseInputLayout.getEditText().setEnabled(true);
                                expDateEt.setEnabled(true);
                                uploadBeautyLicenseLL.setVisibility(View.VISIBLE);
                            }
                        }

                        //Show the selected license state in the drop-down text view
                        if (licenseStateRL != null && licenseStateRL.getVisibility() == View.VISIBLE) {
                            licenseStateTV.setText(selectedText.getText().toString());
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                loadingDialog.dismiss();
                // An "Unauthorized" error sends the user to the pre-sign-in screen. Any other
                // message is shown in a dialog.
                if (errorMsg.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), errorMsg);
                }

            }
        });

    }

    /**
     * Loads the mailing states for the country saved in preferences and fills the state spinner
     * used on page 2.
     */
    private void loadStates() {
        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
        loadingDialog.show();
        StateService.getInstance().getListWithLabel(PreferencesService.getInstance().getSelectedCountry(), new Response<List<State>>() {
            @Override
            public void onSuccess(final List<State> response) {
                loadingDialog.dismiss();
                CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(getContext(), response);
                stateSpinner.setAdapter(spinnerAdapter);
                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // The guard skips styling and selection when the spinner gives no item
                        // view, so stateObj keeps its previous value in that case.
                        if (view != null) {
                            TextView selectedText = view.findViewById(R.id.spinnerItemTV);
                            selectedText.setBackgroundColor(Color.TRANSPARENT);
                            selectedText.setPadding(0, 0, 0, 0);
                            selectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                            // The placeholder row keeps page 2 disabled. If that row carries a
                            // non-empty region code, focus still moves to the zip field; otherwise
                            // it goes to the salon name.
                            if (position == 0) {
                                isSpinnerSelected = false;
                                disableNextBtn(proffInfoBtn2of3);

                                if (response.get(position) != null && response.get(position).getRegionCode() != null && !response.get(position).getRegionCode().toString().isEmpty()) {
                                    zipCodeET.requestFocus();
                                    showKeyBoard(zipCodeET);
                                } else {
                                    salonNameInputLayout.getEditText().requestFocus();
                                }

                            } else {
                                isSpinnerSelected = true;
                                stateSpinnerInputLayout.setErrorEnabled(false);
                                enableNextBtn2WithProgress();
                                zipCodeET.requestFocus();
                                showKeyBoard(zipCodeET);

                            }
                            // Read by setModelData for the mailing address state.
                            stateObj = response.get(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                loadingDialog.dismiss();
                if (errorMsg.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), errorMsg);
                }
            }
        });
    }

    private void showKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Checks page 1 and turns its button on when every required item is present. It never disables
     * the button; the watchers and spinner listener do that. The names, license numbers and
     * expiration date are refreshed into fields on every call.
     */
    private void enableNextBtn1WithProgress() {
        firstName = firstNameInputLayout.getEditText().getText().toString().trim();
        lastName = lastNameInputLayout.getEditText().getText().toString().trim();

        switch (userType) {
            case "OwnerType":
                businessLicenseNumber = businesslicenseInputLayout.getEditText().getText().toString().trim();
                // Owners need first and last name, a business license number and an uploaded
                // photo. No license state or expiration date is checked.
                if (!firstName.isEmpty() && !lastName.isEmpty() && !businessLicenseNumber.isEmpty() && isPhotoUploaded) {
                    progressBar.setProgress(33);
                    proffInfoBtn1of3.setBackgroundColor(getResources().getColor(R.color.slate));
                    proffInfoBtn1of3.setEnabled(true);

                }
                break;
            case "BothType":
                businessLicenseNumber = businesslicenseInputLayout.getEditText().getText().toString().trim();
                beautyLicenseNumber = beautylicenseInputLayout.getEditText().getText().toString().trim();
                expirationDate = LoxaBeautyDateUtils.convertExpDate(exp_date);

                if (LoxaBeautyApp.getInstance().isCanadaUser()) {
                    //No license photo or expiration date is required for BC and SK
                    if (licenseStateObj.getRegionLabel().equalsIgnoreCase("British Columbia") || licenseStateObj.getRegionLabel().equalsIgnoreCase("Saskatchewan")) {
                        // The state requirement is met either by the shared isSpinnerSelected flag
                        // or by a non-empty code from getLicenseState.
                        if (!firstName.isEmpty() && !lastName.isEmpty() && !businessLicenseNumber.isEmpty() && !beautyLicenseNumber.isEmpty() && (isSpinnerSelected || (getLicenseState() != null && !getLicenseState().isEmpty()))) {
                            progressBar.setProgress(33);
                            proffInfoBtn1of3.setBackgroundColor(getResources().getColor(R.color.slate));
                            proffInfoBtn1of3.setEnabled(true);
                        }

                    } else if (!firstName.isEmpty() && !lastName.isEmpty() && !businessLicenseNumber.isEmpty() && !beautyLicenseNumber.isEmpty() && (isSpinnerSelected || (getLicenseState() != null && !getLicenseState().isEmpty())) & isPhotoUploaded && !expirationDate.isEmpty()) {
                        progressBar.setProgress(33);
                        proffInfoBtn1of3.setBackgroundColor(getResources().getColor(R.color.slate));
                        proffInfoBtn1of3.setEnabled(true);
                    }
                } else {
                    if (!firstName.isEmpty() && !lastName.isEmpty() && !businessLicenseNumber.isEmpty() && !beautyLicenseNumber.isEmpty() && (isSpinnerSelected || (getLicenseState() != null && !getLicenseState().isEmpty())) & isPhotoUploaded && !expirationDate.isEmpty()) {
                        progressBar.setProgress(33);
                        proffInfoBtn1of3.setBackgroundColor(getResources().getColor(R.color.slate));
                        proffInfoBtn1of3.setEnabled(true);
                    }
                }

                break;
            default:
                // The default type needs names, a beauty license number and a license state.
                // Outside the two exempt provinces it also needs an uploaded photo and a non-empty
                // expiration date.
                beautyLicenseNumber = beautylicenseInputLayout.getEditText().getText().toString().trim();
                expirationDate = LoxaBeautyDateUtils.convertExpDate(exp_date);
                if (LoxaBeautyApp.getInstance().isCanadaUser()) {
                    //No license photo or expiration date is required for BC and SK
                    if (licenseStateObj.getRegionLabel().equalsIgnoreCase("British Columbia") || licenseStateObj.getRegionLabel().equalsIgnoreCase("Saskatchewan")) {
                        if (!firstName.isEmpty() && !lastName.isEmpty() && !beautyLicenseNumber.isEmpty() && (isSpinnerSelected || (getLicenseState() != null && !getLicenseState().isEmpty()))) {
                            progressBar.setProgress(33);
                            proffInfoBtn1of3.setBackgroundColor(getResources().getColor(R.color.slate));
                            proffInfoBtn1of3.setEnabled(true);
                        }
                    } else if (!firstName.isEmpty() && !lastName.isEmpty() && !beautyLicenseNumber.isEmpty() && (isSpinnerSelected || (getLicenseState() != null && !getLicenseState().isEmpty())) & isPhotoUploaded && !expirationDate.isEmpty()) {
                        progressBar.setProgress(33);
                        proffInfoBtn1of3.setBackgroundColor(getResources().getColor(R.color.slate));
                        proffInfoBtn1of3.setEnabled(true);
                    }
                } else {
                    if (!firstName.isEmpty() && !lastName.isEmpty() && !beautyLicenseNumber.isEmpty() && (isSpinnerSelected || (getLicenseState() != null && !getLicenseState().isEmpty())) & isPhotoUploaded && !expirationDate.isEmpty()) {
                        progressBar.setProgress(33);
                        proffInfoBtn1of3.setBackgroundColor(getResources().getColor(R.color.slate));
                        proffInfoBtn1of3.setEnabled(true);
                    }
                }
                break;
        }
    }

    /**
     * Checks page 2. Salon name, street address, city, a spinner selection and a valid zip are
     * required, and the second address line is optional. All five values are saved for
     * setModelData.
     */
    private void enableNextBtn2WithProgress() {
        salonName = salonNameInputLayout.getEditText().getText().toString().trim();
        address1 = address1InputLayout.getEditText().getText().toString().trim();
        address2 = address2InputLayout.getEditText().getText().toString().trim();
        city = cityInputLayout.getEditText().getText().toString().trim();
        zipCode = zipCodeInputLayout.getEditText().getText().toString().trim();

        if (!salonName.isEmpty() && !address1.isEmpty() && !city.isEmpty() && isSpinnerSelected && isValidZipcode) {
            progressBar.setProgress(66);
            proffInfoBtn2of3.setBackgroundColor(getResources().getColor(R.color.slate));
            proffInfoBtn2of3.setEnabled(true);
        }
    }

    /**
     * Checks page 3. The phone must have passed the 12-character check, the email must be valid
     * and the password must have at least 8 characters. The password is taken untrimmed, so spaces
     * count toward the 8.
     */
    private void enableNextBtn3WithProgress() {
        mobileNo = mobileInputLayout.getEditText().getText().toString().trim();
        userEmail = emailInputLayout.getEditText().getText().toString().trim();
        password = passwordInputLayout.getEditText().getText().toString();

        if (!mobileNo.isEmpty() && !userEmail.isEmpty() && isPhoneNoValid
                && LoxaBeautyUtils.isEmailValid(userEmail) && password.length() >= 8) {
            progressBar.setProgress(100);
            proffInfoBtn3of3.setBackgroundColor(getResources().getColor(R.color.slate));
            proffInfoBtn3of3.setEnabled(true);
        }
    }

    /**
     * Shows the chosen photo in place of the upload prompt, marks it uploaded and checks page 1
     * again. The delete icon undoes all of this and disables page 1 directly.
     */
    private void showUploadedMedia(String clientMediaPath) {
        if (!TextUtils.isEmpty(clientMediaPath)) {
            ImageService.getInstance().showImageFromPathNew(clientMediaPath, licensePhoto);
        }
        licensePhotosLayout.setVisibility(View.VISIBLE);
        uploadBeautyLicenseLL.setVisibility(View.GONE);
        isPhotoUploaded = true;
        enableNextBtn1WithProgress();
        deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPhotoUploaded = false;
                licensePhotosLayout.setVisibility(View.GONE);
                uploadBeautyLicenseLL.setVisibility(View.VISIBLE);
                disableNextBtn(proffInfoBtn1of3);

            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * Steps back one page. secondFragment is checked before firstFragment. On page 3 both of those
     * are false, so the thirdFragment branch returns to page 2. On page 1, Back closes the form
     * through the host activity.
     */
    public void onBackClick() {
        if (secondFragment) {
            registrationHelpCloseIV.setImageDrawable(getResources().getDrawable(R.drawable.close_ca_icon));
            proffInfoLayout1.setVisibility(View.VISIBLE);
            proffInfoLayout2.setVisibility(View.GONE);
            btn1Layout.setVisibility(View.VISIBLE);
            btn2Layout.setVisibility(View.GONE);
            progressBar.setProgress(33);
            firstFragment = true;
            secondFragment = false;
        } else if (firstFragment) {
            mCallback.closeFragment();
            firstFragment = false;
        } else if (thirdFragment) {
            registrationHelpCloseIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_back_white));
            proffInfoLayout1.setVisibility(View.GONE);
            proffInfoLayout2.setVisibility(View.VISIBLE);
            proffInfoLayout3.setVisibility(View.GONE);
            btn2Layout.setVisibility(View.VISIBLE);
            btn3Layout.setVisibility(View.GONE);
            progressBar.setProgress(66);
            thirdFragment = false;
            secondFragment = true;
            firstFragment = false;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the mailing-text callback advances the page only after
        // proffInfoCreation1of3 clears this flag for the two exempt provinces.
        uploadLicenseCall = true; // To determine whether the UploadLicense API got triggered
        //SetCurrentScreen from Fragment in Firebase
        firebaseAnalytics.setCurrentScreen(getActivity(), TAG, null);
    }

    @Override
    public void onSuccessOrError(final LoginDto loginDto) {
        loadingDialog.dismiss();
        // On a first login, a salon is created from the business details in the login result.
        // Success and failure are ignored, and navigation does not wait for this call.
        if (loginDto.firstLogin) {
            Salon newSalon = new Salon();
            newSalon.setName(loginDto.businessName);
            newSalon.setAddress1(loginDto.businessAddress1);
            newSalon.setAddress2(loginDto.businessAddress2);
            newSalon.setCity(loginDto.businessCity);
            newSalon.setState(loginDto.businessState);
            newSalon.setZip(loginDto.businessZip);
            newSalon.setPhone(loginDto.businessPhone);
            SalonService.getInstance().add(newSalon, new SimpleResponse() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(final String errorMsg) {

                }
            });
        }
        LoxaBeautyUtils.goToDashboard(getContext());
        // The messaging token is requested with the activity as lifecycle owner, passed to
        // sendRegistrationToServer, and the activity is then finished. Without an activity, only
        // the dashboard navigation happens.
        if (getActivity() != null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String urbanAirshipToken = instanceIdResult.getToken();
                            Log.e("Updated Token", urbanAirshipToken);
                            MyInstanceIDListenerService.sendRegistrationToServer(urbanAirshipToken);
                        }
                    });
            getActivity().finish();
        }
    }
    /**
     * Auto login when the account already exists
     */
    private void autoLoginToDashboard() {
        // Builds the version string from the package name and code, e.g. versionName "2.3" and
        // versionCode 45 give "2.3.45". If the package lookup fails, a fixed string is used
        // instead.
        if (LoxaBeautyUtils.isInternetAvailable()) {
            String versionName;
            try {
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                versionName = pInfo.versionName + "." + pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = getString(R.string.version_not_available);
            }
            loadingDialog= LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
                loadingDialog.show();
            // Logs in with the email and password entered on page 3.
            SessionService.getInstance().login(userEmail, password, versionName, new Response<LoginDto>() {
                @Override
                        public void onError(final String errorMsg) {
                    // A failed login sends the user to the sign-in screen with a flag and the
                    // stored server message, then finishes this activity.
                    loadingDialog.dismiss();
                    Intent intent = new Intent(getContext(), SignInActivity.class);
                            intent.putExtra("alreadyRegistered",true);
                            intent.putExtra("registeredMsg",registeredInforMsg);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                        public void onSuccess(LoginDto response) {
                            // On success the credentials are stored under two fixed aliases and
                            // the login time is recorded. The activity is told to open the
                            // dashboard, a background job is scheduled, and push settings are
                            // applied for the saved country. The loading dialog is not dismissed
                            // here; onSuccessOrError dismisses it.
                            SecurityUtils.encryptText("ALIAS_USERNAME", userEmail);
                            SecurityUtils.encryptText("ALIAS_PASSWORD", password);
                    LoxaBeautyApp.loginTimeStamp = System.currentTimeMillis();
                    mCallback.navigateToDashBoard(response);
                    SecurityUtils.scheduleBackgroundServiceJob(LoxaBeautyApp.getInstance());
                    UrbanAirshipUtilService.getInstance().setUAMessageAddPush(PreferencesService.getInstance().getSelectedCountry());

                }
            });
        } else {

            LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.no_internet_connection_available);
        }
    }

    /**
     * Returns to page 1 from any page and resets all three page flags. The submit error handler
     * uses it when the server cannot find the license image.
     */
    private void showProfessionalInfo() {
        registrationHelpCloseIV.setImageDrawable(getResources().getDrawable(R.drawable.close_ca_icon));
        proffInfoLayout1.setVisibility(View.VISIBLE);
        proffInfoLayout2.setVisibility(View.GONE);
        proffInfoLayout3.setVisibility(View.GONE);
        btn1Layout.setVisibility(View.VISIBLE);
        btn2Layout.setVisibility(View.GONE);
        btn3Layout.setVisibility(View.GONE);
        progressBar.setProgress(33);
        firstFragment = true;
        secondFragment = false;
        thirdFragment = false;
    }

}
