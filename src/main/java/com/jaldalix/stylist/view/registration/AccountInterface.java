/*
 * Declares one callback that receives login data to open the dashboard.
 */
package com.jaldalix.stylist.view.registration;

import com.jaldalix.sdk.object.dto.LoginDto;

public interface AccountInterface {

    void navigateToDashBoard(LoginDto loginDto);

}
