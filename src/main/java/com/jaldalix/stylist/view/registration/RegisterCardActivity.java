/*
 * Hosts the card-registration flow in one container and swaps fragments in this order:
 * professional type selection, professional info, confirmation, then profile personalization. Each
 * step starts from a listener callback raised by the current fragment. That callback logs an
 * analytics event, bundles the step's data as string arguments, and replaces the container with
 * the next fragment on the back stack. After sign-in, navigateToDashBoard passes the LoginDto on,
 * while navigateToDashboard forwards it to the fragment held in the static pravanaSuccessListeners
 * field.
 */
package com.jaldalix.stylist.view.registration;

import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.NavigateToDashBoard;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class RegisterCardActivity extends CustomAppCompatActivity implements ProfessionalInfoFragment.OnRegisterCardSuccessListener, SelectProfessionalTypeFragment.SelectProfessionalTypeListener, NavigateToDashBoard {

    public static final String TAG = RegisterCardActivity.class.getName();
    public String selectedUserType;
    public FragmentManager mFragmentManager;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * A single static slot where the last setter wins. It is null until a
     * PersonalizeProfileFragment creates its view, and while it is null navigateToDashboard does
     * nothing; being static, it is not tied to one activity instance.
     */
    public static PravanaSuccessListener pravanaSuccessListeners;

    public static void setOnPravanaSuccessListener(PravanaSuccessListener listener) {
        pravanaSuccessListeners = listener;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_card);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFragmentManager = getSupportFragmentManager();
        // Runs only on a fresh start. After recreation, the FragmentManager restores the fragments
        // and back stack itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            goToSelectProfessionalType();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        firebaseAnalytics.setCurrentScreen(this, TAG, null);
        // onStart always runs before onResume, so the timing set up in onStart is in place before
        // this decrease.
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }

    @Override
    public void onBackPressed() {
        // The last fragment in the list is treated as the one on screen; with no fragments,
        // default back handling applies.
        List<Fragment> fragmentList = mFragmentManager.getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            super.onBackPressed();
        } else {

            int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
            Fragment fragment = fragmentList.get(fragmentList.size() - 1);
            if (fragment != null) {
                // ProfessionalInfoFragment handles its own back behaviour.
                if (fragment instanceof ProfessionalInfoFragment) {
                    ((ProfessionalInfoFragment) fragment).onBackClick();
                } else if (fragment instanceof SelectProfessionalTypeFragment) {
                    // Pops the selection screen's entry first, then lets the default handling run
                    // on what remains.
                    mFragmentManager.popBackStackImmediate();
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Adds SelectProfessionalTypeFragment to the fragment container.
     */
    public void goToSelectProfessionalType() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        SelectProfessionalTypeFragment selectProfessionalTypeFragment = SelectProfessionalTypeFragment.newInstance();
        // Added with an unnamed back-stack entry, so back can pop this first screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.proff_info_fragment, selectProfessionalTypeFragment);
        fragmentTransaction.commit();
    }

    /**
     * This method opens the sign-in screen.
     * @param view
     */
    @Override
    public void goToSignIn(View view) {
        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Account_Sign_In", null);
        recordCustomUrbanEvent(EventCategory.REGISTER_CARD.getName(), "Account Sign In", 1);
        Intent signInIntent = new Intent(RegisterCardActivity.this, SignInActivity.class);
        // With CLEAR_TOP, if a sign-in activity is already in the task, the activities above it
        // are closed and it is brought forward instead of stacking a new one.
        signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(signInIntent);
    }

    @Override
    public void goToProfessionalInfo(View view, String userType) {
        selectedUserType = userType;

        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Profession_Type_Selected", null);
        recordCustomUrbanEvent(EventCategory.REGISTER_CARD.getName(), "Profession Type Selected", 1);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("userType", userType);
        ProfessionalInfoFragment professionalInfoFragment = new ProfessionalInfoFragment();
        professionalInfoFragment.setArguments(bundle);
        fragmentTransaction.addToBackStack("proffInfoFragment");
        // replace with a named back-stack entry, so back pops this fragment and restores the
        // previous one.
        fragmentTransaction.replace(R.id.proff_info_fragment, professionalInfoFragment);
        fragmentTransaction.commit();
    }

    /**
     * This method is closing the current opened fragment and go to parent fragment
     */
    @Override
    public void closeFragment() {
        // Pops only when an entry exists, so calling this on an empty stack does nothing.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public String getselectedUserType() {
        return selectedUserType;
    }

    /**
     * Opens {@link RegisterCardConfirmFragment} with the entered registration details.
     */
    @Override
    public void onCompletionSuccess(String userName, String lastName, String beautyLicenseNo, String customerId, String zipCode, String email, String password) {

        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Register_Card_Confirmation", null);
        recordCustomUrbanEvent(EventCategory.REGISTER_CARD.getName(), "", 1);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        bundle.putString("lastName", lastName);
        // These keys are the arguments handed to RegisterCardConfirmFragment, including the
        // password.
        bundle.putString("beautyLicenseNo", beautyLicenseNo);
        bundle.putString("customerId", customerId);
        bundle.putString("zipCode", zipCode);
        bundle.putString("email", email);
        bundle.putString("password",password);
        RegisterCardConfirmFragment registerCardConfirmFragment =  new RegisterCardConfirmFragment();
        registerCardConfirmFragment.setArguments(bundle);
        fragmentTransaction.addToBackStack("registerCardSuccessFragment");
        fragmentTransaction.replace(R.id.proff_info_fragment, registerCardConfirmFragment);
        fragmentTransaction.commit();
    }

    /**
     * Opens {@link PersonalizeProfileFragment} to personalize the profile of the users.
     */
    @Override
    public void createProfileFragment(String beautyLicenseNo, String customerId, String zipCode, String email, String password) {

        TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
        firebaseAnalytics.logEvent("Personalize_Profile", null);
        recordCustomUrbanEvent(EventCategory.REGISTER_CARD.getName(), "", 1);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // These keys must match the ones PersonalizeProfileFragment.onCreateView reads.
        bundle.putString("beautyLicenseNo", beautyLicenseNo);
        bundle.putString("customerId", customerId);
        bundle.putString("zipCode", zipCode);
        bundle.putString("email", email);
        bundle.putString("password", password);

        PersonalizeProfileFragment personalizeProfileFragment = new PersonalizeProfileFragment();
        personalizeProfileFragment.setArguments(bundle);
        fragmentTransaction.addToBackStack("createProfileFragment");
        fragmentTransaction.replace(R.id.proff_info_fragment, personalizeProfileFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void navigateToDashBoard(LoginDto loginData) {
        // PersonalizeProfileFragment calls this through its mCallback after a successful login;
        // the LoginDto goes on to fetchPromtionalBannerImageAvailability.
        fetchPromtionalBannerImageAvailability(loginData, false, this, false, null);
    }

    @Override
    public void navigateToDashboard(LoginDto loginData) {
        // Differs from navigateToDashBoard above only by the case of one letter. This one forwards
        // the LoginDto to the registered fragment's onSuccessOrError.
        if (pravanaSuccessListeners != null) {
            pravanaSuccessListeners.onSuccessOrError(loginData);
        }
    }
}
