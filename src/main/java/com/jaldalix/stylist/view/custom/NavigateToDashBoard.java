package com.jaldalix.stylist.view.custom;

import com.jaldalix.sdk.object.dto.LoginDto;

/**
 * Last step of the post-login chain (banner fetch, then Pravana availability). The loginDto is
 * null when the chain was started after an exception or without login data.
 */
public interface NavigateToDashBoard {
    void navigateToDashboard(LoginDto loginDto);
}
