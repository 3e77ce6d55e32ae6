package com.jaldalix.stylist.view.registration;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.login.PreSignInActivity;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration on the real screens against the replacement API server: account search by e-mail
 * and by card and ZIP, find my web account and create an app account, register for a new card,
 * and the first-login onboarding.
 */
public class RegistrationTest extends AppTestCase {

    //region helpers

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Builds the activity that from started last, as Android would, and checks its class. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    private static void waitForStart(Activity from) {
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Clicks the visible view whose text or content description is label. */
    private static void click(View root, String label) {
        View view = find(root, label);
        assertNotNull("no view labelled " + label, view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String label) {
        click(activity.getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && label.contentEquals(((TextView) view).getText()))
                || label.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The texts of the dialog shown last, which must still be showing. */
    private static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("the last dialog is closed", dialog.isShowing());
        return texts(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets ACTION_VIEW of url resolve, as with a browser installed. */
    private static void installBrowserFor(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }
    //endregion

    //region 1. account search by e-mail

    @Test
    public void emailOfAnAccountLeadsToSignInWithTheAddress() {
        PreSignInActivity entry = start(PreSignInActivity.class, new Intent());
        click(entry, "Create Account");
        WelcomeActivity welcome = next(entry, WelcomeActivity.class);
        click(welcome, "Register with my email");
        RegisterEmailActivity register = next(welcome, RegisterEmailActivity.class);

        type(register, R.id.registerEmailET, " Stylist@Example.com ");
        click(register, "Continue");
        waitForStart(register);

        SignInActivity signIn = next(register, SignInActivity.class);
        assertEquals(string(R.string.tutorial_already_signed_up), ((TextView) signIn.findViewById(R.id.signIn_info_tv)).getText().toString());
        assertEquals("Stylist@Example.com", ((EditText) signIn.findViewById(R.id.signInUserNameET)).getText().toString());
    }

    @Test
    public void emptyOrUnknownEmailIsRefusedAndUnknownOffersTheSignUpPage() {
        RegisterEmailActivity register = start(RegisterEmailActivity.class, new Intent());
        click(register, "Continue");
        assertTrue(dialog().contains(string(R.string.please_enter_email_address)));

        type(register, R.id.registerEmailET, "nobody@example.com");
        click(register, "Continue");
        waitFor("the 404 dialog", () -> dialog().contains(
                "We could not find an account with this email address. You can sign up on our website."));
        assertNull(shadowOf(register).peekNextStartedActivity());

        installBrowserFor("https://shop.example/register");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.take_me_there));
        Intent browser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/register", browser.getDataString());
    }
    //endregion

    //region 2. account search by card number and ZIP, with the scanner

    @Test
    public void scannedCardAndZipOfAnAccountLeadToSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        click(welcome, "Register with my CosmoProf card");
        RegisterCosmoprofCardActivity register = next(welcome, RegisterCosmoprofCardActivity.class);

        click(register, "Scan card");
        Intent scanIntent = shadowOf(register).peekNextStartedActivityForResult().intent;
        ScanCosmprofCardActivity scanner = next(register, ScanCosmprofCardActivity.class);
        scanner.handleResult(new Result("400000000001", null, null, BarcodeFormat.CODE_128));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(register).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("400000000001", register.registerCosmoprofCardNumberET.getText().toString());

        type(register, R.id.registerCosmoprofCardZipcodeET, "62704");
        click(register, "Continue");
        waitForStart(register);
        Intent signIn = shadowOf(register).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("alreadySignUp", false));
    }

    @Test
    public void shortScanShortZipAndUnknownCardAreRefused() {
        ScanCosmprofCardActivity scanner = start(ScanCosmprofCardActivity.class, new Intent());
        scanner.handleResult(new Result("40000001", null, null, BarcodeFormat.CODE_39));
        assertFalse(scanner.isFinishing());
        assertTrue(dialog().contains(string(R.string.cosmoprof_card_number_length)));

        RegisterCosmoprofCardActivity register = start(RegisterCosmoprofCardActivity.class, new Intent());
        type(register, R.id.registerCosmoprofCardNumberET, "400000000001");
        type(register, R.id.registerCosmoprofCardZipcodeET, "627");
        click(register, "Continue");
        assertTrue(dialog().contains(string(R.string.zipcode_number_length)));

        // the card of a web customer without an app account is not found
        type(register, R.id.registerCosmoprofCardNumberET, "400000000003");
        type(register, R.id.registerCosmoprofCardZipcodeET, "30301");
        click(register, "Continue");
        waitFor("the 404 dialog", () -> dialog().contains(string(R.string.error_message)));
        assertNull(shadowOf(register).peekNextStartedActivity());
    }
    //endregion
}
