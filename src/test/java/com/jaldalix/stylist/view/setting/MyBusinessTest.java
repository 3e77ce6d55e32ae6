/*
 * Drives the "My Business" screens with Robolectric against the stub API server, checking both
 * what the screens show and what the server's stored account now holds. Before each test, signIn
 * takes stub account 1, saves a token issued for it as the session and reloads the stylist. Tests
 * fill fields, press buttons by label or view, and read or answer the app's custom dialogs through
 * dialogMessage and enterPassword. Because network work is asynchronous, results are polled with
 * waitFor. Activities started for a result are opened by hand from the captured intent, and their
 * result is passed back with receiveResult. Most tests reopen a screen, often after reloadStylist,
 * to prove a setting survived.
 */
package com.jaldalix.stylist.view.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.jaldalix.sdk.callback.PravanaApiResponse;
import com.jaldalix.sdk.object.Pravana;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.PravanaAvailabilityService;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.commission.WithdrawCommissionActivity;
import com.jaldalix.stylist.view.login.SignInActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the "My Business" menu on the real screens against the replacement API server: the
 * profile, salon and photo, the settings saved with PUT /beautypros/v1 and seen again on
 * reopening, the digital card, commission withdrawal, feedback, help and the outside links.
 */
public class MyBusinessTest extends AppTestCase {

    /** The Airship tag of a stylist who takes message pushes. */
    private static final String OPTED = "messages_push_opted";

    /**
     * The stub server's live record of the signed-in stylist; assertions read its profile JSON and
     * fields directly to see what the app sent.
     */
    private Account account;

    @Before
    public void signIn() {
        // Runs before every test, so each one starts signed in as account 1 with the app's stylist
        // loaded from the server.
        account = server.store().account(1);
        PreferencesService.getInstance().saveSession(server.store().issueToken(account));
        reloadStylist();
    }

    @Test
    public void profileAndSalonEditsShowOnReopening() {
        ProfileSettingsActivity profile = open(ProfileSettingsActivity.class, null);
        waitFor("the profile", () -> "Dana Reyes".contentEquals(profile.profileSettingsNameTV.getText()));
        click(profile, "Edit");
        // Robolectric records the started edit screen but does not run it, so the test builds it
        // from the captured intent.
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditProfileSettingsActivity edit = open(EditProfileSettingsActivity.class, editIntent);
        Spinner states = edit.editProfileSettingsSalonStateSP;
        // The spinner is ready once its selected state is IL, the salon's stored state.
        waitFor("the states", () -> states.getSelectedItem() != null && "IL".equals(((State) states.getSelectedItem()).getRegionCode()));

        // A single word is refused as a name: a full name is required before anything is sent.
        edit.editProfileSettingsNameET.setText("Dana");
        click(edit, "Save");
        assertEquals("Please fill in your full name.", dialogMessage());

        // The double spaces are deliberate: the assertions below expect whitespace runs collapsed,
        // with everything before the last word stored as the first name ("Dana Maria") and the
        // city shown as "Eau Claire".
        edit.editProfileSettingsNameET.setText("Dana Maria  Reyes");
        edit.editProfileSettingsSalonNameET.setText("Studio Ten");
        edit.editProfileSettingsSalonCityET.setText("Eau  Claire");
        // Selects the state by region code rather than position; the loop has no break, so a later
        // match would win.
        for (int i = 0; i < states.getCount(); i++) {
            if ("WI".equals(((State) states.getItemAtPosition(i)).getRegionCode())) {
                states.setSelection(i);
            }
        }
        click(edit, "Save");
        waitFor("the edit screen to close", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Dana Maria", account.firstName());
        assertEquals("WI", Account.string(account.salon(), "state"));

        // Feeding RESULT_OK back to the profile screen is what triggers its reload.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, new Intent());
        waitFor("the reloaded profile", () -> "Studio Ten".contentEquals(profile.profileSettingsSalonNameTV.getText()));
        assertEquals("Dana Maria Reyes", profile.profileSettingsNameTV.getText().toString());
        assertEquals("100 Main Street Suite 9\nEau Claire, WI 62704", profile.profileSettingsSalonAddressTV.getText().toString());
    }

    @Test
    public void galleryPhotoReplacesTheProfilePicture() throws Exception {
        // The upload's content is the bytes of stored media 1, the current profile picture; that
        // media's removal at the end shows the old picture was replaced.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), server.store().media(1).bytes);
        // Granted up front so the gallery path is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileSettingsActivity profile = open(ProfileSettingsActivity.class, null);
        waitFor("the profile", () -> LoxaBeautyApp.getInstance().getLoggedInStylist() != null
                && "Dana Reyes".contentEquals(profile.profileSettingsNameTV.getText()));

        click(profile, "Change photo");
        ShadowDialog.getLatestDialog().findViewById(R.id.addPhotoSelectFromGalleryTV).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picker's answer is a file URI pointing at the temp file.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Done only when media 1 is gone from the store and the app has recorded a local path for
        // the updated photo.
        waitFor("the new picture", () -> server.store().media(1) == null
                && com.jaldalix.stylist.service.PreferencesService.getInstance().getUpdatedProfilePhoto() != null);
        JsonObject gallery = account.profile.getAsJsonObject("gallery");
        // The new gallery entry is expected to be stored as image/jpeg even though the source file
        // is a .png.
        assertEquals("image/jpeg", server.store().media(gallery.get("beauty_pro_media_id").getAsInt()).contentType);
        assertEquals(photo.getAbsolutePath(), com.jaldalix.stylist.service.PreferencesService.getInstance().getUpdatedProfilePhoto());
    }

    @Test
    public void businessHoursAreCheckedSavedAndShownOnReopening() {
        BusinessHoursActivity hours = open(BusinessHoursActivity.class, null);
        // The Tuesday opening spinner becoming visible marks the saved hours as loaded.
        waitFor("the hours", () -> hours.businessHoursOpenTuesdaySP.getVisibility() == View.VISIBLE);
        hours.businessHoursEditTV.performClick();
        // Tapping Monday's label in edit mode, then saving with its spinners untouched, must fail,
        // because closing is not after opening.
        hours.businessHoursMondayTV.performClick();
        hours.businessHoursSaveBT.performClick();
        assertEquals("On Monday the closing time must be later than the opening time.", dialogMessage());

        // Positions come from the screen's hours adapter, so the display strings must match its
        // entries exactly.
        hours.businessHoursOpenMondaySP.setSelection(hours.hoursArrayAdapter.getPosition("9:00 AM"));
        hours.businessHoursCloseMondaySP.setSelection(hours.hoursArrayAdapter.getPosition("5:00 PM"));
        hours.businessHoursSaveBT.performClick();
        waitFor("view mode", () -> !hours.edit && hours.businessHoursEditTV.getVisibility() == View.VISIBLE);
        // The server stores six businessHours entries after the save.
        assertEquals(6, account.profile.getAsJsonArray("businessHours").size());

        BusinessHoursActivity reopened = open(BusinessHoursActivity.class, null);
        waitFor("the saved hours", () -> reopened.businessHoursOpenMondaySP.getVisibility() == View.VISIBLE);
        assertEquals("9:00 AM", reopened.businessHoursOpenMondaySP.getSelectedItem());
        assertEquals("5:00 PM", reopened.businessHoursCloseMondaySP.getSelectedItem());
        // Sunday's spinners stay INVISIBLE in view mode.
        assertEquals(View.INVISIBLE, reopened.businessHoursOpenSundaySP.getVisibility());
    }

    @Test
    public void timeZoneReminderAndPushSettingsShowOnReopening() {
        // The spinner lists display names, so the test looks up the name the app shows for
        // America/New_York and selects by it.
        String newYork = LoxaBeautyUtils.getAvailableTimeZones().get("America/New_York");
        TimeZoneAndRemindersActivity zones = open(TimeZoneAndRemindersActivity.class, null);
        Spinner zoneSP = zones.findViewById(R.id.timeZoneAndRemindersSP);
        // There is no save button: changing the selection alone saves, as the poll on the server
        // profile shows.
        zoneSP.setSelection(((android.widget.ArrayAdapter<String>) zoneSP.getAdapter()).getPosition(newYork));
        waitFor("the time zone saved", () -> "America/New_York".equals(Account.string(account.profile, "timeZone")));
        zones.findViewById(R.id.timeZoneAndRemindersTB).performClick();
        // The reminder switch must reach both the server profile and the in-app stylist object.
        waitFor("the reminder saved", () -> !account.profile.get("appointmentReminder").getAsBoolean()
                && Boolean.FALSE.equals(LoxaBeautyApp.getInstance().getLoggedInStylist().getApptReminder()));

        PushManager airship = UAirship.shared().getPushManager();
        // The opted tag is added first so that turning message pushes off can be seen to remove it
        // from Airship.
        airship.editTags().addTag(OPTED).apply();
        AppSettingsActivity app = open(AppSettingsActivity.class, null);
        app.findViewById(R.id.enableNotificationsMessagesTB).performClick();
        waitFor("the message pushes off", () -> Boolean.FALSE.equals(LoxaBeautyApp.getInstance().getLoggedInStylist().getPushMessages()));
        assertFalse(account.profile.get("isPushMessages").getAsBoolean());
        assertFalse(airship.getTags().contains(OPTED));
        app.findViewById(R.id.enableNotificationsAppointmentsTB).performClick();
        waitFor("the appointment pushes off", () -> Boolean.FALSE.equals(LoxaBeautyApp.getInstance().getLoggedInStylist().getPushAppts()));
        assertFalse(account.profile.get("isPushAppts").getAsBoolean());

        // Reloading from the server before reopening ensures the screens show stored values, not
        // the in-memory ones.
        reloadStylist();
        TimeZoneAndRemindersActivity zonesAgain = open(TimeZoneAndRemindersActivity.class, null);
        assertEquals(newYork, ((Spinner) zonesAgain.findViewById(R.id.timeZoneAndRemindersSP)).getSelectedItem());
        assertFalse(((ToggleButton) zonesAgain.findViewById(R.id.timeZoneAndRemindersTB)).isChecked());
        AppSettingsActivity appAgain = open(AppSettingsActivity.class, null);
        ToggleButton messagesTB = appAgain.findViewById(R.id.enableNotificationsMessagesTB);
        assertFalse(messagesTB.isChecked());
        assertFalse(((ToggleButton) appAgain.findViewById(R.id.enableNotificationsAppointmentsTB)).isChecked());
        // Turning message pushes back on must restore the Airship tag and leave appointment pushes
        // off.
        messagesTB.performClick();
        waitFor("the message pushes on", () -> Boolean.TRUE.equals(LoxaBeautyApp.getInstance().getLoggedInStylist().getPushMessages()));
        assertTrue(account.profile.get("isPushMessages").getAsBoolean());
        assertTrue(airship.getTags().contains(OPTED));
        assertFalse(account.profile.get("isPushAppts").getAsBoolean());
    }

    @Test
    public void loxaScriptSettingsNeedTheRightPasswordAndShowOnReopening() {
        BeautyScriptSettings settings = open(BeautyScriptSettings.class, null);
        settings.mEditActionText.performClick();
        // An address without a top-level domain fails the local check before any password is asked
        // for.
        settings.mPaypalEmailWrite.setText("dana.pay@example");
        settings.mSaveButton.performClick();
        assertEquals("Please enter a valid email address.", dialogMessage());

        settings.mPaypalEmailWrite.setText("dana.pay@example.com");
        settings.defaultBeautyScriptMessageET.setText("Thanks for visiting!");
        settings.mSaveButton.performClick();
        // Saving asks for the account password; a wrong one brings the server's refusal.
        enterPassword("wrong");
        waitFor("the refusal", () -> "The password you entered is incorrect.".equals(dialogMessage()));
        // Clicking the refusal dialog's left option brings up a new password prompt, which the
        // next enterPassword fills as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogLeftOptionTV).performClick();
        enterPassword("Password1!");
        waitFor("read-only mode", () -> !settings.mEditMode && "dana.pay@example.com".contentEquals(settings.mPaypalEmailRO.getText()));

        reloadStylist();
        BeautyScriptSettings reopened = open(BeautyScriptSettings.class, null);
        assertEquals("Thanks for visiting!", reopened.defaultBeautyScriptMessageTV.getText().toString());
        assertEquals("dana.pay@example.com", reopened.mPaypalEmailRO.getText().toString());
    }

    @Test
    public void digitalCardAddsItsWalletPassAndTakesANewNumber() throws Exception {
        // Kept as a controller so the screen can be paused and resumed later, as on returning from
        // the wallet app.
        ActivityController<CosmoprofCardActivity> controller = Robolectric.buildActivity(CosmoprofCardActivity.class).setup();
        CosmoprofCardActivity card = controller.get();
        assertEquals("400000000001", card.cosmoprofCardNumberTV.getText().toString());
        // The wallet pass link arrives asynchronously; the Google Pay row is shown only once it is
        // set.
        waitFor("the wallet pass", () -> card.walletPassURL != null);
        assertEquals(View.VISIBLE, card.cosmoprofGooglePayRl.getVisibility());
        card.cosmoprofGooglePayRl.performClick();
        Intent wallet = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        // The wallet app opens the link, which saves the pass.
        try (InputStream in = new URL(wallet.getDataString()).openStream()) {
            // Reading one byte is enough to send the request that stores the pass.
            in.read();
        }
        // Pause and resume make the screen check the pass again, and the installed-pass icon
        // appears.
        controller.pause().resume();
        waitFor("the installed pass", () -> card.viewGooglePayIV.getVisibility() == View.VISIBLE);

        click(card, "Edit");
        Intent editIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        EditCosmoprofCardActivity edit = open(EditCosmoprofCardActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.editCosmoprofCardNumberET)).setText("400000000099");
        // A new number without a billing ZIP is rejected before anything is sent.
        click(edit, "Save");
        assertEquals("Please enter a 5-digit ZIP code.", dialogMessage());
        ((EditText) edit.findViewById(R.id.editCosmoprofCardZipcodeET)).setText("62701");
        click(edit, "Save");
        waitFor("the edit screen to close", edit::isFinishing);
        // The edit screen's own result code is passed back, so the card screen reacts as it would
        // in the app.
        shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), new Intent());
        waitFor("the new number", () -> "400000000099".contentEquals(card.cosmoprofCardNumberTV.getText()));
        assertEquals("400000000099", account.cardNumber);
        assertEquals("62701", account.billingZip);
    }

    @Test
    public void payPalConnectsAndWithdrawalCannotPassTheBalance() {
        // Removing the PayPal email shows the not-connected layout; a balance of 125.5 is shown as
        // "$125.50".
        account.profile.remove("payPalEmail");
        account.profile.addProperty("availableCommission", 125.5);
        reloadStylist();
        WithdrawCommissionActivity withdraw = open(WithdrawCommissionActivity.class, null);
        assertEquals(View.VISIBLE, withdraw.withdrawCommissionNotConnectedToPaypalLL.getVisibility());
        ((EditText) withdraw.findViewById(R.id.withdrawCommissionPaypalEmailET)).setText("dana.pay@example.com");
        click(withdraw, "Connect to PayPal");
        enterPassword("Password1!");
        waitFor("the connected layout", () -> withdraw.withdrawCommissionConnectedToPaypalLL.getVisibility() == View.VISIBLE);
        assertEquals("$125.50", withdraw.withdrawCommissionAmountTV.getText().toString());

        withdraw.withdrawCommissionDifferentAmountRB.performClick();
        // The amount field is in cents: 20000 is $200.00, above $125.50, so it is refused locally.
        withdraw.withdrawCommissionDifferentAmountET.setText("20000");
        click(withdraw, "Withdraw");
        assertEquals("The amount selected is greater than the amount available for withdrawal.", dialogMessage());

        // 2550 cents is $25.50, and 125.50 - 25.50 leaves the $100.00 waited for below.
        withdraw.withdrawCommissionDifferentAmountET.setText("2550");
        click(withdraw, "Withdraw");
        enterPassword("Password1!");
        waitFor("the server's message", () -> dialogMessage() != null && dialogMessage().contains("dana.pay@example.com"));
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOkTV).performClick();
        waitFor("the new balance", () -> "$100.00".contentEquals(withdraw.withdrawCommissionAmountTV.getText()));
        // Exactly one withdrawal is recorded in the account's stub data.
        assertEquals(1, account.data("withdrawals", java.util.ArrayList::new).size());
    }

    @Test
    public void expiredSessionDuringWithdrawalLeadsToSignIn() {
        account.profile.addProperty("availableCommission", 40.0);
        reloadStylist();
        WithdrawCommissionActivity withdraw = open(WithdrawCommissionActivity.class, null);
        // Tokens are revoked after the screen has loaded, so only the withdrawal request meets the
        // expired session.
        server.store().revokeTokens(account);
        click(withdraw, "Withdraw");
        enterPassword("Password1!");
        // getNextStartedActivity pops one recorded intent per call, so each poll looks at the next
        // started screen until it is SignInActivity.
        waitFor("the sign-in screen", () -> {
            Intent next = shadowOf(withdraw).getNextStartedActivity();
            return next != null && SignInActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The failed request must leave the balance untouched.
        assertEquals(40.0, account.profile.get("availableCommission").getAsDouble(), 0.0);
    }

    @Test
    public void helpCallsSupportOpensTheFaqAndSendsFeedback() {
        // A browser is installed so the view intents for links resolve and are recorded.
        installBrowser();
        HelpActivity help = open(HelpActivity.class, null);
        click(help, "Call customer service");
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0100", dial.getDataString());
        help.findViewById(R.id.helpFaqLL).performClick();
        assertEquals("https://www.stylistapp.example/faq", shadowOf(help).getNextStartedActivity().getDataString());
        help.findViewById(R.id.helpSendFeedbackLL).performClick();

        // The feedback screen is built from the intent the help screen started.
        FeedbackActivity feedback = open(FeedbackActivity.class, shadowOf(help).getNextStartedActivity());
        click(feedback, "Send");
        assertEquals("Please enter a subject.", dialogMessage());
        feedback.feedbackSubjectET.setText("Calendar");
        feedback.feedbackMessageET.setText("Please add a week view.");
        click(feedback, "Send");
        waitFor("the server's message", () -> "Thank you for your feedback!".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOkTV).performClick();
        assertTrue(feedback.isFinishing());
        // The stub stores each feedback request body, with the fields nested under a "feedback"
        // object.
        JsonObject sent = server.store().area("feedback", com.google.gson.JsonArray::new).get(0).getAsJsonObject();
        assertEquals("Calendar", sent.getAsJsonObject("feedback").get("subject").getAsString());
    }

    @Test
    public void legalStoreLocatorAndPravanaOpenTheirPages() {
        installBrowser();
        // Calls the Pravana availability service directly and saves its URLs and flags as the app
        // would, so the settings screen shows the Pravana links; the no-argument onSuccess ignores
        // the result.
        PravanaAvailabilityService.getInstance().getPravanaAvailability(new PravanaApiResponse() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccess(Pravana pravana) {
                PreferencesService.getInstance().savePravanaUrl(pravana.getmPravanaDashboardUrl(),
                        pravana.ismPravanaDashBoardEnabled(), pravana.getmPravanaSettingdUrl(), pravana.ismPravanaSettingEnabled());
            }
        });
        waitFor("the Pravana check", () -> PreferencesService.getInstance().isPravanaSettingEnabled());
        Application application = RuntimeEnvironment.getApplication();
        // Coarse location, an enabled network provider and a last-known fix at 39.75, -89.5 feed
        // the store locator, whose URL carries those coordinates and a radius of 50.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.75);
        here.setLongitude(-89.5);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        SettingsActivity settings = open(SettingsActivity.class, null);
        settings.findViewById(R.id.settingsShopAtPravanaLL).performClick();
        assertEquals("https://brand.example/pravana/shop", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settingsStoreLocatorLL).performClick();
        assertEquals("https://stores.beautysupply.example/search?lat=39.75&lng=-89.5&rad=50",
                shadowOf(settings).getNextStartedActivity().getDataString());

        LegalActivity legal = open(LegalActivity.class, null);
        legal.findViewById(R.id.legalTermsOfUseLL).performClick();
        assertEquals("https://www.stylistapp.example/legal/terms-of-use", shadowOf(legal).getNextStartedActivity().getDataString());
    }

    //region helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the screen through setup; the always-true waitFor still gives the new screen one
        // pass of waitFor's processing before the test uses it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor("the screen", () -> true);
        return activity;
    }

    /** The message of the app's dialog on screen, or null. */
    private static String dialogMessage() {
        // Null when there is no dialog, when the latest one is hidden, or when it has no message
        // view, as with the password prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.customDialogMessageTV) : null;
        return message != null ? message.getText().toString() : null;
    }

    private static void enterPassword(String password) {
        // The latest dialog must be the password prompt; otherwise the field lookup fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.requestPasswordET)).setText(password);
        dialog.findViewById(R.id.requestPasswordEnterTV).performClick();
    }
    //endregion
}
