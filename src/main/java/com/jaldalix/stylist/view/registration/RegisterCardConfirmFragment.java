/*
 * Shows the confirmation screen after a card registration and offers two ways on: create a
 * profile, or finish and log straight in. onCreateView copies the registration values from the
 * fragment arguments into public fields and fills read-only inputs with them. The two click
 * handlers read those fields later. Finishing calls SessionService.login, stores the credentials
 * encrypted and passes the LoginDto to the host activity. Because the fragment registers itself as
 * RegisterCardActivity's success listener, the closing step then arrives in onSuccessOrError,
 * which dismisses the shared loading dialog, optionally creates a salon, opens the dashboard and
 * finishes the activity.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class RegisterCardConfirmFragment extends Fragment implements PravanaSuccessListener {

    public static final String TAG = RegisterCardConfirmFragment.class.getName();

    public ProfessionalInfoFragment.OnRegisterCardSuccessListener mCallback;
    public TextView createProfileLink;
    public Dialog loadingDialog;
    public String userName, lastName, beautyLicenseNo, custId, zipCode, password, email;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement OnRegisterCardSuccessListener, because both
            // handlers route through mCallback. Any other host fails at attach time with a
            // ClassCastException that names the activity.
            mCallback = (ProfessionalInfoFragment.OnRegisterCardSuccessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRegisterCardSuccessListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.congrats_register_card, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Without arguments every field stays null, and those nulls are later passed unchanged to
        // login and createProfileFragment.
        if(getArguments() != null) {
            userName = getArguments().getString("userName");
            lastName = getArguments().getString("lastName");
            beautyLicenseNo = getArguments().getString("beautyLicenseNo");
            custId = getArguments().getString("customerId");
            zipCode = getArguments().getString("zipCode");
            email = getArguments().getString("email");
            password = getArguments().getString("password");
        }

        TextView congratsTv = view.findViewById(R.id.congrats_tv);
        congratsTv.setText(String.format(getString(R.string.congrats_text), userName));
        // The layout must hold TextInputEditText views under these ids, or these casts throw.
        EditText firstNameET = (TextInputEditText) view.findViewById(R.id.firstNameET);
        EditText lastNameET = (TextInputEditText) view.findViewById(R.id.lastNameET);
        EditText beautyLicenseET = (TextInputEditText) view.findViewById(R.id.beautyLicenseNumberET);
        createProfileLink = view.findViewById(R.id.create_profile_link);
        firstNameET.setText(userName);
        lastNameET.setText(lastName);
        beautyLicenseET.setText(beautyLicenseNo);
        // One dialog is built per view and shared by autoLoginToDashboard, the login error
        // callback and onSuccessOrError.
        loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false, false);

        // The registration is static on RegisterCardActivity, so onSuccessOrError is invoked on
        // whichever fragment instance registered last.
        RegisterCardActivity.setOnPravanaSuccessListener(this);

        Button finishBtn = view.findViewById(R.id.btn_finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLoginToDashboard();
            }
        });

        createProfileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createProfile();
            }
        });

        return view;
    }

    private void createProfile() {
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Create_A_Profile", null);
        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(
                CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(),
                "Create A Profile",
                1);
        // Only the license number, customer id, zip code, email and password go to the host; the
        // first and last names are not passed on.
        mCallback.createProfileFragment(beautyLicenseNo, custId, zipCode, email, password);
    }

    private void autoLoginToDashboard() {
        // With no connection, nothing is logged or shown except the dialog, and the loading dialog
        // is never opened.
        if (!LoxaBeautyUtils.isInternetAvailable()) {
            LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.no_internet_connection_available);
            return;
        }

        String version;
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // A versionName of "2.4" with versionCode 31 yields "2.4.31", which is sent with the
            // login.
            version = pInfo.versionName + "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = getString(R.string.version_not_available);
        }

        // The dialog stays up on success; here only onError dismisses it, otherwise
        // onSuccessOrError does.
        loadingDialog.show();
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Register_Card_Finished", null);
        LoxaBeautyApp.getInstance().recordCustomUrbanEvent(
                CustomAppCompatActivity.EventCategory.REGISTER_CARD.getName(),
                "Finish",
                1);

        SessionService.getInstance().login(email, password, version, new Response<LoginDto>() {
            @Override
            public void onError(String errorMsg) {
                loadingDialog.dismiss();
                LoxaBeautyDialogUtils.showCustomDialog(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(LoginDto object) {
                // The credentials are stored encrypted under fixed aliases before navigation, so
                // they are already saved when the dashboard step runs.
                SecurityUtils.encryptText("ALIAS_USERNAME", email);
                SecurityUtils.encryptText("ALIAS_PASSWORD", password);
                LoxaBeautyApp.loginTimeStamp = System.currentTimeMillis();

                mCallback.navigateToDashBoard(object);
                SecurityUtils.scheduleBackgroundServiceJob(LoxaBeautyApp.getInstance());
                UrbanAirshipUtilService.getInstance().setUAMessageAddPush(PreferencesService.getInstance().getSelectedCountry());
            }
        });
    }

    @Override
    public void onSuccessOrError(LoginDto loginDto) {
        loadingDialog.dismiss();

        // The salon is built only from the business fields of a first login. Its add call is not
        // awaited and both callbacks are empty, so a failure is ignored and navigation continues
        // at once.
        if (loginDto.firstLogin) {

            Salon salon = new Salon();
            salon.setName(loginDto.businessName);
            salon.setAddress1(loginDto.businessAddress1);
            salon.setAddress2(loginDto.businessAddress2);
            salon.setCity(loginDto.businessCity);
            salon.setState(loginDto.businessState);
            salon.setZip(loginDto.businessZip);
            salon.setPhone(loginDto.businessPhone);

            SalonService.getInstance().add(salon, new SimpleResponse() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String errorMsg) {
                }
            });
        }


        LoxaBeautyUtils.goToDashboard(getContext());

        // getActivity() is null once the fragment is detached, and in that case neither the push
        // token is sent nor the activity finished.
        if (getActivity() != null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String updatedToken = instanceIdResult.getToken();
                            MyInstanceIDListenerService.sendRegistrationToServer(updatedToken);
                        }
                    });
            // The activity finishes right after the dashboard is started, so back navigation does
            // not return to this registration step.
            getActivity().finish();
        }

    }
}
