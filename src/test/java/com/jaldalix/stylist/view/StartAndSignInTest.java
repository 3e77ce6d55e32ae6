/*
 * Drives the app's entry flow with Robolectric: each test builds a real activity, acts on its
 * views, then builds the next screen from the intent that activity started, using open. nextScreen
 * and dialogMessage poll with waitFor until asynchronous server answers have changed the screen.
 * signIn chains the entry screen and the sign-in screen so other tests can reuse it. Tests set up
 * and check state through the PreferencesService singleton and the server's store, so any
 * assertion on stored state runs only after the matching wait.
 */
package com.jaldalix.stylist.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalix.sdk.object.dto.CardLookUpDto;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.LoadingDialog;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.jaldalix.stylist.view.login.ForgotPasswordActivity;
import com.jaldalix.stylist.view.login.LookUpCardActivity;
import com.jaldalix.stylist.view.login.PreSignInActivity;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.jaldalix.stylist.view.registration.RegisterCosmoprofCardActivity;
import com.jaldalix.stylist.view.setting.CosmoprofCardActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code39Reader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher to the dashboard: the start, the service base URL, sign-in with its mistakes,
 * forgotten password and card look-up, each on the real screens against the replacement server.
 */
public class StartAndSignInTest extends AppTestCase {

    /** Builds the screen from the intent the previous one started, as Android would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent means the previous screen never navigated; without this check it would
        // surface later as a NullPointerException on getComponent.
        assertNotNull("no screen was started", intent);
        // Comparing class names catches navigation to the wrong screen before Robolectric tries to
        // build it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume and makes the activity visible, so its views are
        // laid out and clickable when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen that activity starts next and returns its intent. */
    static Intent nextScreen(Activity activity) {
        // peek leaves the intent in the shadow's queue so the wait can poll again; the get call
        // below removes it, so a later call sees the intent started after it.
        waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the app's dialog (LoxaBeautyDialogUtils) on screen, once it has appeared. */
    static String dialogMessage() {
        // All three checks are needed: the latest dialog may be another kind, such as the loading
        // dialog, which has no message view, or one that was already dismissed.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.customDialogMessageTV) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.customDialogMessageTV)).getText().toString();
    }

    /** Entry screen -> "Sign In" -> fills in e-mail and password and presses "Sign In". */
    public static SignInActivity signIn(String email, String password) {
        // A fresh entry screen on each call, so signIn always starts from the same state.
        PreSignInActivity entry = Robolectric.buildActivity(PreSignInActivity.class).setup().get();
        click(entry, "Sign In");
        // Read without waiting; open fails with a clear message if the button had not started a
        // screen yet.
        SignInActivity signIn = open(SignInActivity.class, shadowOf(entry).getNextStartedActivity());
        ((TextInputLayout) signIn.findViewById(R.id.email_text_layout)).getEditText().setText(email);
        ((TextInputLayout) signIn.findViewById(R.id.pwd_text_layout)).getEditText().setText(password);
        // Returns right after the click while the server request may still be running, so callers
        // wait with nextScreen or waitFor before checking the outcome.
        signIn.findViewById(R.id.btn_signin).performClick();
        return signIn;
    }

    private static void idleSplash() {
        // Advances the main looper's clock by the splash delay, so the splash screen's delayed
        // navigation runs at once instead of in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConstants.SPLASH_DISPLAY_TIME));
    }

    @Test
    public void startWithoutSessionResolvesTheBaseUrlAndOpensTheEntryScreen() {
        // Clearing the stored URL makes the splash resolve it again; the wait below watches for
        // the value to turn non-null.
        PreferencesService.getInstance().saveServiceBaseUrl(null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the resolved base URL", () -> PreferencesService.getInstance().getServiceBaseUrl() != null);
        assertEquals(server.baseUrl(), PreferencesService.getInstance().getServiceBaseUrl());
        // The splash delay runs only after the URL is stored, so the started intent is checked
        // against a resolved base URL.
        idleSplash();

        open(PreSignInActivity.class, shadowOf(splash).getNextStartedActivity());
        // isFinishing shows the splash closed itself after starting the entry screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithStoredSessionOpensTheDashboard() {
        // The token is issued by the server's store for account 1, so the stored session is one
        // the server accepts.
        PreferencesService.getInstance().saveSession(server.store().issueToken(server.store().account(1)));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleSplash();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Masking with NEW_TASK|CLEAR_TASK checks that both bits are set whatever other flags the
        // intent carries: 0x10000000 | 0x00008000 is 0x10008000, and the AND still gives
        // 0x10008000 when extra bits are present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void signInWithEmailAndPasswordOpensTheDashboard() {
        SignInActivity signIn = signIn("stylist@example.com", "Password1!");

        open(DashboardActivity.class, nextScreen(signIn));
        assertTrue(signIn.isFinishing());
        // The stored session must map back to an account in the server's store, so the saved token
        // is one the server issued.
        assertNotNull(server.store().accountForToken(PreferencesService.getInstance().retrieveSession()));
    }

    @Test
    public void signInMistakesShowTheScreensMessages() {
        // An empty password is refused on the screen; nothing is sent.
        SignInActivity signIn = signIn("stylist@example.com", "");
        // The error is set on the TextInputLayout, not on its EditText, so getError is read from
        // the layout.
        assertEquals(signIn.getString(R.string.please_enter_password),
                ((TextInputLayout) signIn.findViewById(R.id.pwd_text_layout)).getError().toString());
        assertFalse(signIn.loadingDialog.isShowing());

        // A wrong password: the server refuses it and the screen says so.
        ((TextInputLayout) signIn.findViewById(R.id.pwd_text_layout)).getEditText().setText("wrong");
        signIn.findViewById(R.id.btn_signin).performClick();
        TextView title = signIn.findViewById(R.id.signIn_tv);
        // The title changes only once the server's refusal has arrived, so it is the signal to
        // wait on before the other checks.
        waitFor("the sign-in error", () -> title.getText().toString().equals(signIn.getString(R.string.signin_error_text)));
        assertEquals(signIn.getString(R.string.signin_maincopy_error_text),
                ((TextView) signIn.findViewById(R.id.signIn_info_tv)).getText().toString());
        assertFalse(signIn.loadingDialog.isShowing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // After a refused sign-in the stored session reads as an empty string, not null.
        assertEquals("", PreferencesService.getInstance().retrieveSession());

        // The right password next, on the same screen: the cleared session left the endpoint setting.
        ((TextInputLayout) signIn.findViewById(R.id.pwd_text_layout)).getEditText().setText("Password1!");
        signIn.findViewById(R.id.btn_signin).performClick();
        // Succeeding on the same screen shows that the refused attempt left nothing that blocks a
        // retry.
        open(DashboardActivity.class, nextScreen(signIn));
    }

    @Test
    public void forgotPasswordSendsTheResetRequestAndShowsTheAnswer() {
        PreSignInActivity entry = Robolectric.buildActivity(PreSignInActivity.class).setup().get();
        click(entry, "Sign In");
        SignInActivity signIn = open(SignInActivity.class, shadowOf(entry).getNextStartedActivity());
        // click finds buttons by their visible text, so a text change in a layout breaks these
        // steps.
        click(signIn, "Forgot password?");
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, shadowOf(signIn).getNextStartedActivity());
        EditText email = ((TextInputLayout) forgot.findViewById(R.id.forgotPasswordEmailTIL)).getEditText();

        // An unknown address: the server's message is shown and the screen stays.
        email.setText("nobody@example.com");
        click(forgot, "Send");
        // dialogMessage waits for a showing dialog with a message view, so the text compared is
        // the server's answer.
        assertEquals("We could not find an account with that email address.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOkTV).performClick();
        // Dismissing with OK keeps the screen open for another try.
        assertFalse(forgot.isFinishing());

        email.setText("stylist@example.com");
        click(forgot, "Send");
        // The outer wait calls dialogMessage again until the new answer's text appears, because
        // the first dialog it finds may still be from before this request.
        waitFor("the reset answer", () -> dialogMessage().startsWith("We have sent"));
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOkTV).performClick();
        // Dismissing the success answer closes the screen, unlike the unknown-address case.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void lookUpCardShowsTheCardFound() throws Exception {
        PreSignInActivity entry = Robolectric.buildActivity(PreSignInActivity.class).setup().get();
        click(entry, "Look up my CosmoProf card");
        LookUpCardActivity lookUp = open(LookUpCardActivity.class, shadowOf(entry).getNextStartedActivity());

        // A missing first name is the first thing the screen asks for.
        click(lookUp, "Look Up");
        // With every field empty, the first name is the first one checked.
        assertEquals(lookUp.getString(R.string.please_enter_your_first_name), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOkTV).performClick();

        ((EditText) lookUp.findViewById(R.id.lookUpCardFirstNameET)).setText("Dana");
        ((EditText) lookUp.findViewById(R.id.lookUpCardLastNameET)).setText("Nobody");
        ((EditText) lookUp.findViewById(R.id.lookUpCardPhoneET)).setText("(555) 201-7788");
        ((EditText) lookUp.findViewById(R.id.lookUpCardZipCodeET)).setText("62704");

        // No card matches: the server's message is shown and the screen stays.
        click(lookUp, "Look Up");
        assertEquals("We could not find a card that matches the information you entered.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOkTV).performClick();
        // No card screen was started for the unmatched look-up.
        assertNull(shadowOf(lookUp).getNextStartedActivity());

        ((EditText) lookUp.findViewById(R.id.lookUpCardLastNameET)).setText("Reyes");
        // Only the last name changed, so whether the card is found turns on it.
        click(lookUp, "Look Up");

        CosmoprofCardActivity card = open(CosmoprofCardActivity.class, nextScreen(lookUp));
        // The card screen gets the look-up result as a Parcelable extra under "cardLookUpDetails".
        CardLookUpDto found = card.getIntent().getParcelableExtra("cardLookUpDetails");
        assertEquals("400000000001", found.getCardNumber());
        // Once the card screen's own loading dialog (if any) has closed, no error covers the card.
        waitFor("the card screen's requests", () -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("a dialog covers the card", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Dana Reyes", card.cosmoprofCardFullNameTV.getText().toString());
        assertEquals("400000000001", card.cosmoprofCardNumberTV.getText().toString());
        // Decoding the drawn barcode checks that the image really encodes the card number, not
        // merely that some image is set.
        assertEquals("400000000001", barcodeText(card.cosmoprofCardBarcodeIV));

        // Without an app account, going back offers one, with the card and ZIP filled in.
        card.onBackPressed();
        assertEquals(card.getString(R.string.cosmoprof_card_create_account), dialogMessage());
        TextView create = ShadowDialog.getLatestDialog().findViewById(R.id.customDialogLeftOptionTV);
        assertEquals(card.getString(R.string.create_app_account), create.getText().toString());
        create.performClick();
        // Choosing the left option starts registration with the card number and ZIP prefilled, and
        // closes the card screen.
        RegisterCosmoprofCardActivity register = open(RegisterCosmoprofCardActivity.class, nextScreen(card));
        assertEquals("400000000001", register.registerCosmoprofCardNumberET.getText().toString());
        assertEquals("62704", register.registerCosmoprofCardZipcodeET.getText().toString());
        assertTrue(card.isFinishing());
    }

    /** The text of the CODE_39 barcode an image view shows, read back with ZXing. */
    private static String barcodeText(ImageView view) throws Exception {
        // Expects the ImageView to hold a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row, which is the layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white; Code39Reader throws
        // NotFoundException when no CODE_39 symbol is found, which fails the test through throws
        // Exception.
        return new Code39Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
