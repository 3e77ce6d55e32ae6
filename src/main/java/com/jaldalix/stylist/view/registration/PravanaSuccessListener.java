package com.jaldalix.stylist.view.registration;

import com.jaldalix.sdk.object.dto.LoginDto;

/**
 * Callback that {@link com.jaldalix.stylist.view.registration.RegisterCardActivity} uses to hand the
 * sign-in result back to {@link com.jaldalix.stylist.view.registration.PersonalizeProfileFragment},
 * which then goes to the dashboard.
 */
public interface PravanaSuccessListener {
    /**
     * Receives the login result; called from RegisterCardActivity.navigateToDashboard only when a
     * listener is set.
     */
    public void onSuccessOrError(LoginDto loginData);
}
