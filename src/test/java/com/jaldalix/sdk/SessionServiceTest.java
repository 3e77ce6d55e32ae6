/*
 * Signs the seeded stylist in through SessionService with a correct and a wrong password, and
 * checks what the SDK keeps as its session. login blocks until one of the two callbacks fills its
 * field, and each test then reads signedIn and error. JUnit creates a new instance per test, so
 * both fields start empty.
 */
package com.jaldalix.sdk;

import android.text.TextUtils;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.AppTestCase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in through the SDK against the replacement API server. */
public class SessionServiceTest extends AppTestCase {

    private final AtomicReference<LoginDto> signedIn = new AtomicReference<>();
    private final AtomicReference<String> error = new AtomicReference<>();

    private void login(String password) {
        SessionService.getInstance().login("stylist@example.com", password, "1.3.3", new Response<LoginDto>() {
            @Override
            public void onSuccess(LoginDto loginDto) {
                signedIn.set(loginDto);
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        // Waits for either outcome, because only one of the two callbacks runs per call.
        waitFor("the sign-in answer", () -> signedIn.get() != null || error.get() != null);
    }

    @Test
    public void signInStoresTheSessionThatLaterCallsCarry() {
        login("Password1!");

        assertNull(error.get());
        String session = PreferencesService.getInstance().retrieveSession();
        assertFalse(TextUtils.isEmpty(session));
        // The stored session must be a token the stub server issued to an account, not just any
        // non-empty value.
        assertTrue(server.store().accountForToken(session) != null);
    }

    @Test
    public void wrongPasswordGivesTheServersMessageAndNoSession() {
        login("wrong");

        assertNull(signedIn.get());
        assertEquals("The email address or password you entered is incorrect.", error.get());
        // TextUtils.isEmpty counts both null and an empty string as no session.
        assertTrue(TextUtils.isEmpty(PreferencesService.getInstance().retrieveSession()));
    }
}
