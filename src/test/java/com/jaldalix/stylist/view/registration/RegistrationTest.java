/*
 * Drives the registration screens end to end under Robolectric. Each test starts an activity,
 * clicks or types into it, drains the main looper, and then builds the activity it launched from
 * the intent it recorded, so a flow moves screen by screen much as on a device. Server replies
 * arrive asynchronously, so tests wait on a condition (a started screen, a dialog text, a
 * fragment) before asserting on both the UI and the accounts held by the test server's store. The
 * helpers share no state of their own, only the main looper, the shadow's started-activity lists
 * and the latest-dialog record.
 */
package com.jaldalix.stylist.view.registration;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.AbstractResponse;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.login.PreSignInActivity;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

    /**
     * Robolectric's spinner otherwise reports setSelection at once with no row view; Android
     * reports it after layout with the row, which the screens' listeners style.
     */
    @Before
    public void realSpinnerSelection() {
        // A system property is process-wide, so this setting would carry into every later test in
        // the same JVM unless the @After method below clears it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // Clearing rather than setting it to false puts back the default for whatever runs next in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    //region helpers

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() drives create, start, resume and makes the window visible; idling the main
        // looper then runs work those callbacks posted, such as fragment transactions, so callers
        // get a laid-out screen.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Builds the activity that from started last, as Android would, and checks its class. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's list, so the same launch can
        // be taken only once; waitForStart peeks instead so the intent is still here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        // Only an explicit intent can pass, because the check reads the class name from its
        // component.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The recorded intent itself is handed to the new activity, so extras such as the typed
        // address or the alreadySignUp flag reach it.
        return start(expected, intent);
    }

    /**
     * Polls with peek, which leaves the intent queued for the next call to next or
     * getNextStartedActivity; without this wait, next would fail before the server's reply started
     * anything.
     */
    private static void waitForStart(Activity from) {
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /**
     * setText calls the field's text watchers synchronously, so any validation that enables or
     * disables buttons has run before the test's next step.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Depth-first walk that collects the text of each visible TextView, buttons and EditTexts
     * included since both extend TextView; visibility is the view's own flag, so a visible child
     * of a hidden parent is still collected.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        // Returns the same list it was given, so callers can start it inline with a new ArrayList.
        return into;
    }

    /** The texts of the dialog shown last, which must still be showing. */
    private static List<String> dialog() {
        // ShadowDialog.getLatestDialog returns the last dialog shown even after it was dismissed,
        // which is why showing is checked before its texts are read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("the last dialog is closed", dialog.isShowing());
        // The dialog has its own window, so its title, message and button texts are found under
        // its decor view rather than the activity's.
        return texts(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    private static String string(int id) {
        // Reading expected texts from the app's resources keeps the assertions in step with the
        // string resources.
        return RuntimeEnvironment.getApplication().getString(id);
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

        // The padded, mixed-case address shows that the screen trims the spaces but keeps the case
        // when it passes the address to sign-in, as the last assertion checks.
        type(register, R.id.registerEmailET, " Stylist@Example.com ");
        click(register, "Continue");
        // The lookup answers asynchronously; next would fail on an empty started list without this
        // wait.
        waitForStart(register);

        SignInActivity signIn = next(register, SignInActivity.class);
        assertEquals(string(R.string.tutorial_already_signed_up), ((TextView) signIn.findViewById(R.id.signIn_info_tv)).getText().toString());
        assertEquals("Stylist@Example.com", ((EditText) signIn.findViewById(R.id.signInUserNameET)).getText().toString());
    }

    @Test
    public void emptyOrUnknownEmailIsRefusedAndUnknownOffersTheSignUpPage() {
        RegisterEmailActivity register = start(RegisterEmailActivity.class, new Intent());
        // With the field empty the screen refuses locally, so the dialog is there at once and no
        // wait is needed.
        click(register, "Continue");
        assertTrue(dialog().contains(string(R.string.please_enter_email_address)));

        type(register, R.id.registerEmailET, "nobody@example.com");
        click(register, "Continue");
        // An unknown address is refused by the server's reply, so here the test must wait for the
        // dialog; afterwards no screen has been started.
        waitFor("the 404 dialog", () -> dialog().contains(
                "We could not find an account with this email address. You can sign up on our website."));
        assertNull(shadowOf(register).peekNextStartedActivity());

        installBrowser();
        // The button is searched inside the dialog's window, not the activity's, because the
        // dialog draws in a window of its own.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.take_me_there));
        Intent browser = shadowOf(register).getNextStartedActivity();
        // The button's intent is a view action whose data is the sign-up page address, read back
        // off the started list.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/register", browser.getDataString());
    }
    //endregion

    //region 2. account search by card number and ZIP, with the scanner

    @Test
    public void scannedCardAndZipOfAnAccountLeadToSignIn() {
        // The camera permission is granted before the screen is used, so the scan button goes
        // straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        click(welcome, "Register with my CosmoProf card");
        RegisterCosmoprofCardActivity register = next(welcome, RegisterCosmoprofCardActivity.class);

        click(register, "Scan card");
        // The for-result record is peeked first to keep the request intent that receiveResult
        // needs; next then takes the same launch off the plain started list.
        Intent scanIntent = shadowOf(register).peekNextStartedActivityForResult().intent;
        ScanCosmprofCardActivity scanner = next(register, ScanCosmprofCardActivity.class);
        // A 12-digit CODE_128 value is accepted: the scanner finishes itself with RESULT_OK and
        // the number in its result intent.
        scanner.handleResult(new Result("400000000001", null, null, BarcodeFormat.CODE_128));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The two activities were built separately, so the scanner's result is delivered to the
        // register screen by hand, matched by the recorded request intent.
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
        // An 8-digit value is refused: the scanner keeps running and shows the length message,
        // while the 12-digit value above passed.
        scanner.handleResult(new Result("40000001", null, null, BarcodeFormat.CODE_39));
        assertFalse(scanner.isFinishing());
        assertTrue(dialog().contains(string(R.string.cosmoprof_card_number_length)));

        RegisterCosmoprofCardActivity register = start(RegisterCosmoprofCardActivity.class, new Intent());
        type(register, R.id.registerCosmoprofCardNumberET, "400000000001");
        // A three-digit ZIP is refused locally with the ZIP length message, before any request is
        // sent.
        type(register, R.id.registerCosmoprofCardZipcodeET, "627");
        click(register, "Continue");
        assertTrue(dialog().contains(string(R.string.zipcode_number_length)));

        // the card of a web customer without an app account is not found
        type(register, R.id.registerCosmoprofCardNumberET, "400000000003");
        type(register, R.id.registerCosmoprofCardZipcodeET, "30301");
        click(register, "Continue");
        // The refusal comes from the server, so the test waits for the generic error text and then
        // checks that no screen started.
        waitFor("the 404 dialog", () -> dialog().contains(string(R.string.error_message)));
        assertNull(shadowOf(register).peekNextStartedActivity());
    }
    //endregion

    //region 3. find my web account and create an app account

    /** Finds the web customer of card and zip and waits for the confirm form with its states. */
    private static CreateAccountConfirmFragment findMyAccount(CreateAccountActivity find, String card, String zip) {
        find.cardNumberET.setText(card);
        find.zipCodeET.setText(zip);
        // The find button is checked as enabled first, so a validation change shows as a failed
        // assertion rather than a timeout; performClick returns true only when a click listener
        // ran.
        assertTrue(find.btnFindAcct.isEnabled());
        assertTrue(find.btnFindAcct.performClick());
        // The confirm form is added as a fragment only after the lookup answers, hence the wait
        // for the container to hold one.
        waitFor("the confirm form", () -> find.getSupportFragmentManager().findFragmentById(R.id.create_confirmation_fragment) != null);
        CreateAccountConfirmFragment confirm = (CreateAccountConfirmFragment) find.getSupportFragmentManager()
                .findFragmentById(R.id.create_confirmation_fragment);
        // stateObj stays null until the states have loaded, so waiting here lets callers read its
        // region code straight away.
        waitFor("the states", () -> confirm.stateObj != null);
        return confirm;
    }

    /**
     * Fills only the salon name, e-mail and password; the name and phone come back from the lookup
     * already filled in.
     */
    private static void fillAccount(CreateAccountConfirmFragment confirm, String email) {
        confirm.salonNameET.setText("Lee Hair Studio");
        confirm.emailTextLayout.getEditText().setText(email);
        confirm.pwdTextLayout.getEditText().setText("Secret123");
        // The looper is drained so that any work posted by the text watchers has run before the
        // create button's state is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webCustomerCreatesAnAccountThatOpensTheDashboardAndCanSignIn() {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        click(signIn, "Create an account");
        CreateAccountActivity find = next(signIn, CreateAccountActivity.class);

        // This card and ZIP belong to a web customer with no app account, so the lookup fills the
        // form with the stored name, phone and state.
        CreateAccountConfirmFragment confirm = findMyAccount(find, "400000000003", "30301");
        assertEquals("Jordan", confirm.firstNameET.getText().toString());
        assertEquals("555-442-0199", confirm.phoneNoET.getText().toString());
        assertEquals("GA", confirm.stateObj.getRegionCode());
        fillAccount(confirm, "jordan.lee@example.com");
        assertTrue(confirm.createAcctBtn.isEnabled());
        assertTrue(confirm.createAcctBtn.performClick());

        waitForStart(find);
        Intent dashboard = shadowOf(find).getNextStartedActivity();
        assertEquals("com.jaldalix.stylist.view.dashboard.DashboardActivity", dashboard.getComponent().getClassName());
        // The find screen finishes itself when it starts the dashboard.
        assertTrue(find.isFinishing());
        // The server store keeps the password as typed, so the check compares it directly.
        Account account = server.store().accountByEmail("jordan.lee@example.com");
        assertEquals("Secret123", account.password);
        assertEquals("400000000003", account.cardNumber);
        // the first sign-in (the create reply) adds the salon from the business address
        waitFor("the salon", () -> account.salon() != null);
        assertEquals("Lee Hair Studio", Account.string(account.salon(), "name"));
    }

    @Test
    public void wrongZipUnknownCardKnownCardAndUsedEmailAreTold() {
        CreateAccountActivity find = start(CreateAccountActivity.class, new Intent());
        find.cardNumberET.setText("400000000003");
        // A four-digit ZIP sets the error on its layout at once and keeps the find button
        // disabled; no request is sent.
        find.zipCodeET.setText("3030");
        assertEquals(string(R.string.please_enter_your_billing_zip_code), find.zipCodeLayout.getError().toString());
        assertFalse(find.btnFindAcct.isEnabled());

        // A well-formed ZIP that does not match the card passes the local checks, so the error
        // comes back from the server into the same layout.
        find.zipCodeET.setText("60614");
        find.btnFindAcct.performClick();
        waitFor("the ZIP error", () -> find.zipCodeLayout.getError() != null
                && string(R.string.zip_code_error).equals(find.zipCodeLayout.getError().toString()));

        // An unknown twelve-digit card gets its error on the card layout instead of the ZIP
        // layout.
        find.cardNumberET.setText("499999999999");
        find.btnFindAcct.performClick();
        waitFor("the card error", () -> find.cardNumberLayout.getError() != null
                && string(R.string.card_not_valid).equals(find.cardNumberLayout.getError().toString()));

        CreateAccountConfirmFragment confirm = findMyAccount(find, "400000000003", "30301");
        // a short password keeps the button off when another field is edited afterwards
        fillAccount(confirm, "stylist@example.com");
        // A five-character password fails the rule; the later edit of the salon name runs
        // validation again, and the button must stay disabled.
        confirm.pwdTextLayout.getEditText().setText("Pass1");
        confirm.salonNameET.setText("Lee Hair");
        assertFalse(confirm.createAcctBtn.isEnabled());
        // Filling again restores a valid password, so the create request is sent.
        fillAccount(confirm, "stylist@example.com");
        confirm.createAcctBtn.performClick();
        // The address already belongs to an account, so the server refuses and its message is
        // shown in a dialog.
        waitFor("the server's message", () -> dialog().contains("An account with this email address already exists. Please sign in."));
        // After the refusal no account holds the card, so nothing was stored.
        assertNull(server.store().accountByNumber("400000000003"));

        // the card of an app account goes to sign-in
        CreateAccountActivity again = start(CreateAccountActivity.class, new Intent());
        // This card and ZIP belong to an existing app account, as in the scan test, so the lookup
        // sends the user to sign-in with alreadySignUp set.
        again.cardNumberET.setText("400000000001");
        again.zipCodeET.setText("62704");
        again.btnFindAcct.performClick();
        waitForStart(again);
        Intent signIn = shadowOf(again).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("alreadySignUp", false));
    }
    //endregion

    //region 4. register for a new card, then personalise the profile

    /** A small picture file, as the camera or the gallery leaves one. */
    private static void writePicture(OutputStream out) throws IOException {
        // A 40 by 30 picture filled in blue; PNG is lossless, so the quality value of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream passed in is closed here, so callers hand over a fresh stream and do not
        // close it themselves.
        out.close();
    }

    /**
     * Chooses "Licensed professional" and fills the three pages up to the submit button: name,
     * licence number, state and a gallery picture of the licence; salon address in Illinois; phone,
     * e-mail and password.
     */
    private static ProfessionalInfoFragment fillCardRegistration(RegisterCardActivity register, String email, String password)
            throws IOException {
        // Choosing the professional type and pressing next brings in the first page, which only
        // exists after the looper is drained.
        assertTrue(register.findViewById(R.id.professional_ll).performClick());
        assertTrue(register.findViewById(R.id.next_btn).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ProfessionalInfoFragment info = (ProfessionalInfoFragment) register.getSupportFragmentManager()
                .findFragmentById(R.id.proff_info_fragment);
        // Both state spinners fill from the loaded states, and stateIndex below needs their
        // adapters.
        waitFor("the states", () -> info.licenseStateSpinner.getAdapter() != null && info.stateSpinner.getAdapter() != null);

        info.firstNameInputLayout.getEditText().setText("Riley");
        info.lastNameInputLayout.getEditText().setText("Moss");
        info.beautylicenseInputLayout.getEditText().setText("IL-7654321");
        // The state is chosen by region code through stateIndex, so the order of the states list
        // does not matter.
        info.licenseStateSpinner.setSelection(stateIndex(info.licenseStateSpinner, "IL"));
        // With the real-spinner property set, the selection is reported only after layout, so the
        // looper is drained to let the listener run.
        shadowOf(Looper.getMainLooper()).idle();
        // Storage permission is granted so the gallery choice opens a picker at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        info.getView().findViewById(R.id.uploadLicenseNumber).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Select from Gallery");
        // The picture file is written before the result is delivered, so the screen can read it
        // when the result arrives.
        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        writePicture(new FileOutputStream(licence));
        // The gallery is launched for a result as a chooser intent, taken off the for-result list
        // so its request can be answered.
        Intent gallery = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Intent peek = shadowOf(register).peekNextStartedActivity();
        // If the same chooser also sits on the plain started list, it is removed so a later next
        // or waitForStart sees the screen that follows and not the chooser.
        if (peek != null && Intent.ACTION_CHOOSER.equals(peek.getAction())) {
            shadowOf(register).getNextStartedActivity();
        }
        // A file URI is returned as the result data, the form a gallery pick takes.
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        // The first page's button enables only when its fields and the licence picture are all
        // set.
        assertTrue(info.proffInfoBtn1of3.isEnabled());
        info.proffInfoBtn1of3.performClick();
        // Page two appears asynchronously and so is waited for, while page three below is shown at
        // once and asserted directly.
        waitFor("page 2", () -> info.proffInfoLayout2.getVisibility() == View.VISIBLE);

        info.salonNameInputLayout.getEditText().setText("Moss Beauty Bar");
        info.address1InputLayout.getEditText().setText("10 State Street");
        info.cityInputLayout.getEditText().setText("Chicago");
        info.stateSpinner.setSelection(stateIndex(info.stateSpinner, "IL"));
        shadowOf(Looper.getMainLooper()).idle();
        info.zipCodeET.setText("60601");
        info.proffInfoBtn2of3.performClick();
        assertEquals(View.VISIBLE, info.proffInfoLayout3.getVisibility());

        // The third page is filled but not submitted, so each caller can check the button state or
        // the messages before submitting.
        info.mobileInputLayout.getEditText().setText("555-123-4567");
        info.emailInputLayout.getEditText().setText(email);
        info.passwordInputLayout.getEditText().setText(password);
        return info;
    }

    /**
     * Linear scan of the adapter for the first state with the given region code; each item must be
     * a State, or the cast fails.
     */
    private static int stateIndex(android.widget.Spinner spinner, String regionCode) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (regionCode.equals(((State) spinner.getAdapter().getItem(i)).getRegionCode())) {
                return i;
            }
        }
        // Throwing AssertionError makes a missing state fail the test with its code instead of
        // selecting a wrong row.
        throw new AssertionError("no state " + regionCode);
    }

    @Test
    public void newCardIsRegisteredPersonalisedAndSignedIn() throws IOException {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        click(signIn, "Register for a CosmoProf card");
        RegisterCardActivity register = next(signIn, RegisterCardActivity.class);
        ProfessionalInfoFragment info = fillCardRegistration(register, "riley.moss@example.com", "Secret123");
        assertEquals("Your CosmoProf card is mailed to this address. Use the address of your salon or business.",
                info.mailingInfoTV.getText().toString());
        assertTrue(info.proffInfoBtn3of3.isEnabled());
        info.proffInfoBtn3of3.performClick();

        // Submitting replaces the page fragment in the same container with the confirmation, so
        // the wait checks that container's fragment type.
        waitFor("the confirmation", () -> register.getSupportFragmentManager()
                .findFragmentById(R.id.proff_info_fragment) instanceof RegisterCardConfirmFragment);
        Account account = server.store().accountByEmail("riley.moss@example.com");
        // The licence number typed on page one is stored in the account's profile.
        assertEquals("IL-7654321", Account.string(account.profile, "license"));
        // the confirmation shows the new card number in the licence field
        assertNotNull(find(register.getWindow().getDecorView(), account.cardNumber));
        click(register, "Create a profile");
        // Back from the profile returns to the confirmation.
        register.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.getSupportFragmentManager()
                .findFragmentById(R.id.proff_info_fragment) instanceof RegisterCardConfirmFragment);
        click(register, "Create a profile");

        PersonalizeProfileFragment personalize = (PersonalizeProfileFragment) register.getSupportFragmentManager()
                .findFragmentById(R.id.proff_info_fragment);
        // Each field opens a list dialog; row 0 of the employee list and row 2 of the professional
        // list are chosen, which the asserts below find stored as one-item arrays.
        personalize.empTypeET.performClick();
        chooseInLatestList(0);
        personalize.profTypeET.performClick();
        chooseInLatestList(2);
        assertTrue(personalize.createProfileBtn.isEnabled());
        // Creating the profile starts the dashboard, and the chosen types are sent to the server.
        personalize.createProfileBtn.performClick();

        waitForStart(register);
        assertEquals("com.jaldalix.stylist.view.dashboard.DashboardActivity",
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The types are stored as JSON arrays, so they are compared through their JSON text.
        assertEquals("[\"Salon Owner\"]", account.profile.get("employeeTypes").toString());
        assertEquals("[\"Barber\"]", account.profile.get("professionalTypes").toString());
        // the first sign-in adds the salon of the registration
        waitFor("the salon", () -> account.salon() != null);
        assertEquals("Moss Beauty Bar", Account.string(account.salon(), "name"));
    }

    @Test
    public void finishOnTheConfirmationSignsTheNewCardInToTheDashboard() throws IOException {
        RegisterCardActivity register = start(RegisterCardActivity.class, new Intent());
        fillCardRegistration(register, "riley.moss@example.com", "Secret123").proffInfoBtn3of3.performClick();
        waitFor("the confirmation", () -> register.getSupportFragmentManager()
                .findFragmentById(R.id.proff_info_fragment) instanceof RegisterCardConfirmFragment);
        click(register, "Finish");

        waitForStart(register);
        assertEquals("com.jaldalix.stylist.view.dashboard.DashboardActivity",
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The register screen finishes itself when it starts the dashboard.
        assertTrue(register.isFinishing());
        Account account = server.store().accountByEmail("riley.moss@example.com");
        // The session saved in preferences is the token of the new account, so the finish button
        // signed that account in.
        assertEquals(account, server.store().accountForToken(PreferencesService.getInstance().retrieveSession()));
        // the first sign-in adds the salon of the registration
        waitFor("the salon", () -> account.salon() != null);
        assertEquals("Moss Beauty Bar", Account.string(account.salon(), "name"));
    }

    @Test
    public void turningTheScreenWhileTheConfirmationSignsInKeepsTheSignIn() throws IOException {
        // The controller is kept so the activity can be recreated; controller.get() returns the
        // new instance after recreate.
        ActivityController<RegisterCardActivity> controller = Robolectric.buildActivity(RegisterCardActivity.class).setup();
        fillCardRegistration(controller.get(), "riley.moss@example.com", "Secret123").proffInfoBtn3of3.performClick();
        waitFor("the confirmation", () -> controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.proff_info_fragment) instanceof RegisterCardConfirmFragment);
        // The server answers the sign-in only after the screen has turned.
        synchronized (server.store()) {
            // Finish and recreate both run while the test holds the store's monitor, and the
            // sign-in is checked only after the block gives it up.
            click(controller.get(), "Finish");
            controller.recreate();
        }
        Account account = server.store().accountByEmail("riley.moss@example.com");
        // The session must still belong to the new account even though the activity that asked for
        // it was destroyed.
        waitFor("the sign-in", () -> account.equals(server.store().accountForToken(PreferencesService.getInstance().retrieveSession())));
        // The wait passes once the scheduler holds a pending job with this id.
        waitFor("the background sign-in job", () -> RuntimeEnvironment.getApplication()
                .getSystemService(JobScheduler.class).getPendingJob(123) != null);
    }

    private static void chooseInLatestList(int position) {
        // The latest dialog must be an AppCompat AlertDialog, or the cast fails.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick gets the row view from the adapter and uses the position also as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is dismissed explicitly so none stays showing and the next list dialog
        // becomes the latest.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void shortPasswordIsRefusedAndAKnownEmailWithAnotherPasswordGoesToSignIn() throws IOException {
        RegisterCardActivity register = start(RegisterCardActivity.class, new Intent());
        ProfessionalInfoFragment info = fillCardRegistration(register, "stylist@example.com", "Pass1");
        // A five-character password shows the help text on the layout and keeps the submit button
        // disabled.
        assertEquals(string(R.string.pwd_help_text), info.passwordInputLayout.getError().toString());
        assertFalse(info.proffInfoBtn3of3.isEnabled());

        // With a valid password but an address already held by another account, the server sends
        // the user to sign-in with its message shown there.
        info.passwordInputLayout.getEditText().setText("Password2!");
        info.proffInfoBtn3of3.performClick();
        waitForStart(register);
        SignInActivity signIn = next(register, SignInActivity.class);
        assertEquals("You already have an account with this email address. Please sign in.",
                ((TextView) signIn.findViewById(R.id.signIn_info_tv)).getText().toString());
    }

    @Test
    public void aLostConnectionOnTheLastPageIsToldAndTheFormStays() throws IOException {
        RegisterCardActivity register = start(RegisterCardActivity.class, new Intent());
        ProfessionalInfoFragment info = fillCardRegistration(register, "riley.moss@example.com", "Secret123");
        // Stopping the server before submitting makes the request fail as a lost connection.
        server.stop();
        info.proffInfoBtn3of3.performClick();
        waitFor("the error", () -> dialog().contains(AbstractResponse.SERVER_RESPONSE_ERROR));
        // The submit button stays enabled after the error, so the user can send the filled form
        // again.
        assertTrue(info.proffInfoBtn3of3.isEnabled());
        assertNull(shadowOf(register).peekNextStartedActivity());
    }
    //endregion

    //region 5. first-login onboarding

    @Test
    public void firstSignInGoesThroughOnboardingToTheDashboard() throws IOException {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        ((EditText) signIn.findViewById(R.id.signInUserNameET)).setText("new.stylist@example.com");
        ((EditText) signIn.findViewById(R.id.signInPasswordET)).setText("Password1!");
        // This account has not yet been through onboarding, so signing in starts the verify screen
        // with its names filled in.
        signIn.findViewById(R.id.btn_signin).performClick();
        waitForStart(signIn);
        VerifyAccountActivity verify = next(signIn, VerifyAccountActivity.class);
        assertEquals("Sam", verify.firstName.getText().toString());
        assertEquals("Okafor", verify.lastName.getText().toString());

        // a photo from the camera, written where the screen asked (its FileProvider URI)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The capture intent needs a resolvable activity, so a camera app is registered with the
        // package manager first.
        installCameraApp();
        ((View) verify.profilePhoto.getParent()).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Take Photo");
        Intent camera = shadowOf(verify).getNextStartedActivityForResult().intent;
        // startActivityForResult also records the launch on the started list; removing it keeps
        // the later waitForStart from passing on the camera intent.
        shadowOf(verify).getNextStartedActivity(); // the same camera intent, off the started list
        // The screen asks for the picture through a FileProvider URI under the app's own
        // authority.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jaldalix.stylist.fileprovider", output.getAuthority());
        // The picture is written to the path the screen holds, then RESULT_OK with no data is
        // delivered, as camera apps writing to EXTRA_OUTPUT reply.
        writePicture(new FileOutputStream(verify.profilePhotoPath));
        shadowOf(verify).receiveResult(camera, Activity.RESULT_OK, null);

        // The edited last name is sent when continuing and is read back from the stored account.
        verify.lastName.setText("Okafor-Diaz");
        click(verify, "Continue");
        waitForStart(verify);
        Account account = server.store().accountByEmail("new.stylist@example.com");
        assertEquals("Okafor-Diaz", account.lastName());
        // The photo upload can finish after the next screen has started, so it is waited for, and
        // the stored media id must point to saved media.
        waitFor("the photo upload", () -> account.profile.getAsJsonObject("gallery") != null);
        assertNotNull(server.store().media(account.profile.getAsJsonObject("gallery").get("beauty_pro_media_id").getAsInt()));

        BusinessInfoActivity business = next(verify, BusinessInfoActivity.class);
        waitFor("the states", () -> business.businessInfoStateSP.getCount() > 1);
        // The business name and state come prefilled from the account.
        assertEquals("Lincoln Park Hair", business.businessInfoNameET.getText().toString());
        assertEquals("IL", ((State) business.businessInfoStateSP.getSelectedItem()).getRegionCode());
        click(business, "Next");
        waitForStart(business);
        // Next stores the salon on the account before the store screen starts.
        assertEquals("Lincoln Park Hair", Account.string(account.salon(), "name"));

        // no marketing e-mails yet: the store opt-in comes first
        StoreNotificationsActivity store = next(business, StoreNotificationsActivity.class);
        // Allowing store notifications stores isSubscribed as the string true.
        click(store, "Allow");
        waitForStart(store);
        assertTrue(Account.string(account.profile, "isSubscribed").equals("true"));
        AlertNotificationsActivity alerts = next(store, AlertNotificationsActivity.class);
        // Declining alerts stores isPushMessages as false and goes on to the dashboard.
        click(alerts, "Not now");
        waitForStart(alerts);
        assertEquals("com.jaldalix.stylist.view.dashboard.DashboardActivity",
                shadowOf(alerts).getNextStartedActivity().getComponent().getClassName());
        assertEquals("false", Account.string(account.profile, "isPushMessages"));
    }

    private static void installCameraApp() {
        // The package and class name only need to be present for the capture intent to resolve; no
        // such activity is built.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    @Test
    public void missingNameShortPhoneAndEmptyBusinessAreRefused() {
        // An empty first name comes in through the extras, so Continue is refused with the
        // full-name message.
        VerifyAccountActivity verify = start(VerifyAccountActivity.class, new Intent()
                .putExtra(VerifyAccountActivity.FIRST_NAME, "")
                .putExtra(VerifyAccountActivity.LAST_NAME, "Okafor"));
        click(verify, "Continue");
        assertTrue(dialog().contains(string(R.string.please_fill_in_your_full_name)));
        verify.firstName.setText("Sam");
        // A seven-digit phone is refused with the length message, and no screen starts.
        verify.phone.setText("555-1234");
        click(verify, "Continue");
        assertTrue(dialog().contains(string(R.string.phone_number_length)));
        assertNull(shadowOf(verify).peekNextStartedActivity());

        // Started with no extras, the business form is empty once the states load, so Next is
        // refused with the fill-in-all-fields message.
        BusinessInfoActivity business = start(BusinessInfoActivity.class, new Intent());
        waitFor("the states", () -> business.businessInfoStateSP.getCount() > 1);
        click(business, "Next");
        assertTrue(dialog().contains(string(R.string.please_fill_in_all_the_fields)));
    }
    //endregion
}
