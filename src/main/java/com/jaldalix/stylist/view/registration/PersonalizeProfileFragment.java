/*
 * Collects a new account's employment and professional types through two multi-choice dialogs,
 * sends them with the registration details received as arguments, and then signs the user in. The
 * create button runs customizeProfile, and on success that calls autoLoginToDashboard. A
 * successful login there calls the host's navigateToDashBoard through mCallback. The host later
 * reaches onSuccessOrError through the static listener this fragment registers in onCreateView.
 * The two selection lists are shared state: the dialog listeners change them, the onChange methods
 * join them into the text fields and gate the button, and customizeProfile sends them; skipping
 * calls autoLoginToDashboard directly.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.SalonService;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.security.SecurityUtils;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.service.UrbanAirshipUtilService;
import com.jaldalix.stylist.service.pushnotification.MyInstanceIDListenerService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Objects;

public class PersonalizeProfileFragment extends Fragment implements PravanaSuccessListener {

    public static final String TAG = PersonalizeProfileFragment.class.getName();

    public Button createProfileBtn;
    public TextInputLayout empTypeInputLayout, profTypeInputLayout;
    public TextInputEditText empTypeET, profTypeET;
    public ImageView empTypeIV, profTypeIV;

    /**
     * Option labels loaded from string resources. Dialog row indices map into these arrays, and
     * the selected lists hold these exact strings, so contains and remove compare against them.
     */
    public String empTypeArray[], profTypeArray[];
    /**
     * Chosen labels in tap order. While either list is empty, the create button stays disabled.
     */
    public ArrayList<String> selectedEmpItems = new ArrayList<>();
    public ArrayList<String> selectedProfItems = new ArrayList<>();
    /**
     * Comma-joined forms of the two selection lists, rebuilt on every toggle and shown in the
     * matching text fields.
     */
    public String empValStr, profValStr;
    /**
     * Host activity, cast in onAttach and used after a successful login to pass the LoginDto back.
     */
    public ProfessionalInfoFragment.OnRegisterCardSuccessListener mCallback;
    /**
     * Registration details copied from the arguments and passed unchanged to personaliseProfile
     * and login; they stay null when no arguments were supplied.
     */
    public String cardNumber, custId, zipCode, password, email;
    /**
     * Opened by autoLoginToDashboard and closed either in its login error path or in
     * onSuccessOrError, so onSuccessOrError expects autoLoginToDashboard to have run first.
     */
    public Dialog loadingDialog;
    public FirebaseAnalytics firebaseAnalytics;
    public TextView profileHeaderTv, skipProfileTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personalize_profile, container, false);
        empTypeArray = getResources().getStringArray(R.array.employee_type_array);
        profTypeArray = getResources().getStringArray(R.array.professional_type_array);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // These keys match the ones RegisterCardActivity.createProfileFragment puts in the bundle;
        // if one side is renamed, the field here silently stays null.
        if (getArguments() != null) {
            cardNumber = getArguments().getString("beautyLicenseNo");
            custId = getArguments().getString("customerId");
            zipCode = getArguments().getString("zipCode");
            email = getArguments().getString("email");
            password = getArguments().getString("password");

        }
        profileHeaderTv = view.findViewById(R.id.profile_header_tv);
        empTypeInputLayout = view.findViewById(R.id.emp_type_input_layout);
        profTypeInputLayout = view.findViewById(R.id.professional_type_input_layout);
        empTypeET = view.findViewById(R.id.empTypeET);
        profTypeET = view.findViewById(R.id.professionalTypeET);
        empTypeIV = view.findViewById(R.id.emp_type_drop_down_iv);
        profTypeIV = view.findViewById(R.id.professional_type_drop_down_iv);

        // Puts this fragment in the activity's single static slot so that
        // RegisterCardActivity.navigateToDashboard can reach onSuccessOrError; any later
        // registration replaces it.
        RegisterCardActivity.setOnPravanaSuccessListener(this);

        // The text field and its arrow icon open the same dialog, so either can be tapped.
        empTypeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectEmpOptionsDialog();
            }
        });
        empTypeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectEmpOptionsDialog();
            }
        });

        profTypeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectProfOptionsDialog();
            }
        });

        profTypeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectProfOptionsDialog();
            }
        });
        createProfileBtn = view.findViewById(R.id.btn_create_profile);
        createProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeProfile();
            }
        });

        // Skipping bypasses personaliseProfile and signs in directly with the same email and
        // password.
        skipProfileTv = view.findViewById(R.id.skip_profile_tv);
        skipProfileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLoginToDashboard();
            }
        });
        return view;
    }

    /**
     * Function to call the Auto-Login service from within the Personalize Profile Fragment.
     */
    private void autoLoginToDashboard() {
        // Without connectivity, only an error dialog is shown and no loading dialog is created.
        if (LoxaBeautyUtils.isInternetAvailable()) {
            String version = "";
            try {
                PackageManager manager = getContext().getPackageManager();
                PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
                // The version is the name and code joined by a dot; for example, versionName 2.3
                // with versionCode 41 gives 2.3.41. If the package lookup fails, a localized
                // placeholder is sent instead.
                version = info.versionName + "." + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                version = getString(R.string.version_not_available);
            }

            loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);
            loadingDialog.show();
            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Skip_For_Now", null);
            LoxaBeautyApp.getInstance().recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(), "Skip For Now", 1);
            // Copied to a final local so the anonymous Response can capture it.
            final String finalVersion = version;
            SessionService.getInstance().login(email, password, finalVersion, new Response<LoginDto>() {
                @Override
                public void onError(String errorMsg) {
                    // On failure, the dialog closes and the service's message is shown, and the
                    // user stays on this screen.
                    loadingDialog.dismiss();
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), errorMsg);
                }

                @Override
                public void onSuccess(LoginDto response) {
                    // Credentials are stored under these two aliases only after the login
                    // succeeds.
                    SecurityUtils.encryptText("ALIAS_USERNAME", email);
                    SecurityUtils.encryptText("ALIAS_PASSWORD", password);
                    LoxaBeautyApp.loginTimeStamp = System.currentTimeMillis();
                    // Control passes to the host, and the loading dialog stays open here; it is
                    // closed later in onSuccessOrError.
                    mCallback.navigateToDashBoard(response);

                    /**
                     * Schedule the background service job.
                     */
                    SecurityUtils.scheduleBackgroundServiceJob(LoxaBeautyApp.getInstance());

                    /**
                     * After a successful sign-in, set up push messages for the selected country.
                     */
                    UrbanAirshipUtilService.getInstance().setUAMessageAddPush(PreferencesService.getInstance().getSelectedCountry());
                }
            });
        }else {
            LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.no_internet_connection_available);
        }
    }

    /**
     * Function to Personalize the User Profile.
     */
    private void customizeProfile() {
        if (LoxaBeautyUtils.isInternetAvailable()) {
            // This local dialog is separate from the loadingDialog field and is closed before
            // autoLoginToDashboard opens its own.
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getCustomLoadingDialog(getContext(), false, true, getString(R.string.loading_new));
            loadingDialog.show();
            // Sends both selection lists as collected. When this is reached through the create
            // button, enableCreateProfileButton has already required each list to hold at least
            // one entry.
            SessionService.getInstance().personaliseProfile(cardNumber, custId, email, password, zipCode, selectedEmpItems, selectedProfItems, new SimpleResponse() {
                @Override
                public void onError(String errorMsg) {
                    loadingDialog.dismiss();
                    // Failure is shown inline by changing the header text and colour rather than
                    // with a dialog; the selections are kept so the user can retry.
                    profileHeaderTv.setText(getString(R.string.profile_header_error));
                    profileHeaderTv.setTextColor(ContextCompat.getColor(getContext(), R.color.sign_in_error));
                }

                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    autoLoginToDashboard();
                }
            });
        }else {
            LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.no_internet_connection_available);
        }
    }

    // This function is called when employee selection checkbox option is changed
    public void onChangeEmpSelectedOptions() {

        // With several items, each label gets a trailing separator and the regex then removes the
        // last one: [X, Y] builds "X, Y, " and ends as "X, Y". One item gives "X", and an empty
        // list gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        //Loop the array list and append the single string into this builder
        for (int i = 0; i < selectedEmpItems.size(); i++) {
            if (selectedEmpItems.size() == 1) {
                stringBuilder.append(selectedEmpItems.get(i));
            } else {
                stringBuilder.append(selectedEmpItems.get(i));
                // separate the items with a comma
                stringBuilder.append(", ");
            }
        }
        empValStr = stringBuilder.toString().replaceAll(", $", "");
        // Button state is re-evaluated from both lists on every toggle, not from this list alone.
        enableCreateProfileButton();
        Objects.requireNonNull(empTypeInputLayout.getEditText()).setText(empValStr);
    }

    // This function is called when professional selection checkbox option is changed
    public void onChangeProfSelectedOptions() {

        // Same joining as onChangeEmpSelectedOptions, applied to the professional list.
        StringBuilder stringBuilder = new StringBuilder();
        //Loop the array list and append the single string into this builder
        for (int i = 0; i < selectedProfItems.size(); i++) {
            if (selectedProfItems.size() == 1) {
                stringBuilder.append(selectedProfItems.get(i));
            } else {
                stringBuilder.append(selectedProfItems.get(i));
                // separate the items with a comma
                stringBuilder.append(", ");
            }
        }
        profValStr = stringBuilder.toString().replaceAll(", $", "");
        enableCreateProfileButton();
        Objects.requireNonNull(profTypeInputLayout.getEditText()).setText(profValStr);
    }

    // Display Multi Selection Dialog
    public void showSelectEmpOptionsDialog() {

        // Pre-checks each option already in the selected list. A reopened dialog therefore shows
        // earlier choices, and tapping a checked row reports it as unchecked.
        final boolean[] checkedValues = new boolean[empTypeArray.length];
        for (int i = 0; i < empTypeArray.length; i++) {
            checkedValues[i] = selectedEmpItems.contains(empTypeArray[i]);
        }
        DialogInterface.OnMultiChoiceClickListener selectProfTypesListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                //If user select the option then add selected option to arraylist
                // otherwise remove selected option from arraylist
                if (isChecked) {

                    // which is the tapped row index; it is valid for empTypeArray because the
                    // dialog was built from that same array.
                    selectedEmpItems.add(empTypeArray[which]);

                } else {

                    // remove(Object) deletes the first equal label.
                    selectedEmpItems.remove(empTypeArray[which]);
                }
                // Runs on every tap, so the field and the button update while the dialog is still
                // open.
                onChangeEmpSelectedOptions();
            }
        };
        displaySelectionDialog(empTypeArray, true, checkedValues, selectProfTypesListener);
    }

    // Display Multi Selection Dialog
    public void showSelectProfOptionsDialog() {

        final boolean[] checkedValues = new boolean[profTypeArray.length];
        for (int i = 0; i < profTypeArray.length; i++) {
            checkedValues[i] = selectedProfItems.contains(profTypeArray[i]);
        }
        DialogInterface.OnMultiChoiceClickListener selectProfTypesListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                //If user select the option then add selected option to arraylist
                // otherwise remove selected option from arraylist
                if (isChecked) {

                    selectedProfItems.add(profTypeArray[which]);

                } else {

                    selectedProfItems.remove(profTypeArray[which]);
                }
                onChangeProfSelectedOptions();
            }
        };

        // false selects the professional arrow icon and bottom gravity in displaySelectionDialog.
        displaySelectionDialog(profTypeArray, false, checkedValues, selectProfTypesListener);
    }

    // Display Multi Selection Dialog
    private void displaySelectionDialog(String selectTypesArray [], final boolean isEmpType, boolean[] checkedValues, DialogInterface.OnMultiChoiceClickListener selectTypesListener) {
        // requireNonNull throws if the fragment is detached, because getContext then returns null.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        // set the multi-choice items and their listener
        builder.setMultiChoiceItems(selectTypesArray, checkedValues, selectTypesListener);
        AlertDialog dialog = builder.create();

        // However the dialog closes, the matching arrow is switched back to pointing down.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (isEmpType) {
                    empTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_drop_down));
                }else {
                    profTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_drop_down));
                }
            }
        });

        if (!dialog.isShowing()) {
            if (isEmpType){
                // The arrow points up while the list is open.
                empTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_drop_up));
            }else {
                profTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_drop_up));
            }
            //Don't dim the background behind the dialog.
            Objects.requireNonNull(dialog.getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Employee options are centred horizontally and professional options sit at the
            // bottom; both are offset by 5 dp and sized to their content.
            WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
            if (isEmpType) {
                wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            }else {
                wlmp.gravity = Gravity.BOTTOM;
            }
            wlmp.x = LoxaBeautyUtils.dpToPx(5);
            wlmp.y = LoxaBeautyUtils.dpToPx(5);
            wlmp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
        } else {
            // If dialog is in showing mode, dismiss the dialog
            dialog.dismiss();
            if (isEmpType){
                empTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_drop_down));
            }else {
                profTypeIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow_drop_down));
            }
        }
    }

    // Check create profile button is enable or not
    private void enableCreateProfileButton() {

        // The button is enabled only when both lists hold at least one entry.
        if (selectedEmpItems != null && selectedEmpItems.size() > 0 && selectedProfItems != null && selectedProfItems.size() > 0) {
            createProfileBtn.setBackgroundColor(getResources().getColor(R.color.slate));
            createProfileBtn.setEnabled(true);
        } else {
            createProfileBtn.setBackgroundColor(getResources().getColor(R.color.slate));
            createProfileBtn.setEnabled(false);
        }
    }

    /**
     * This interface is to communicate back to RegisterCardActivity that user sign in is successful.
     * @param context
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // Fails at attach time if the host does not implement the listener, rather than at the
            // first login callback.
            mCallback = (ProfessionalInfoFragment.OnRegisterCardSuccessListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnRegisterCardSuccessListener");
        }
    }

    /**
     * Dismiss the progress dialog and navigate to dashboard when user sign in is successful.
     */
    @Override
    public void onSuccessOrError(LoginDto loginData) {
        // Closes the dialog opened by autoLoginToDashboard; this method is reached through the
        // static listener held by RegisterCardActivity.
        loadingDialog.dismiss();

        // On a first login, a Salon is built from the business fields of the login response and
        // added. Both callbacks are empty, and navigation below does not wait for the result.
        if (loginData.firstLogin) {
            Salon salon = new Salon();
            salon.setName(loginData.businessName);
            salon.setAddress1(loginData.businessAddress1);
            salon.setAddress2(loginData.businessAddress2);
            salon.setCity(loginData.businessCity);
            salon.setState(loginData.businessState);
            salon.setZip(loginData.businessZip);
            salon.setPhone(loginData.businessPhone);

            SalonService.getInstance().add(salon, new SimpleResponse() {

                @Override
                public void onError(String errorMsg) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }

        LoxaBeautyUtils.goToDashboard(getContext());
        // Token registration and finishing are skipped when the fragment is no longer attached to
        // an activity.
        if (getActivity() != null) {
            // Registering with the activity scopes the listener to it, so Firebase drops the
            // listener once that activity stops. On success, the token is sent to the server.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.e("Updated Token", "Instance ID token received");
                    MyInstanceIDListenerService.sendRegistrationToServer(newToken);
                }
            });

            // Ends the registration activity once the dashboard has been started.
            getActivity().finish();
        }
    }
}
