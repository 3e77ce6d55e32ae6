/*
 * Drives the appointment screens end to end. Each test signs in the seeded stylist, builds screens
 * from intents shaped like the app's own (bundles stored with CustomAppCompatActivity.setData),
 * calls the screens' public methods, then checks the appointment JSON held by the server's store,
 * read through appointments(), against what the screens show. load fetches an appointment through
 * AppointmentService as the app does, so screens receive a parsed Appointment. nextStarted and
 * waitForStarted follow navigation past intents that name no component. Every asynchronous server
 * answer is awaited with waitFor before anything is asserted. One test registers CalendarProvider
 * for the calendar authority, so the app's calendar inserts and deletes are recorded in its static
 * list.
 */
package com.jaldalix.stylist.view.appointment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.client.ClientList;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stubserver.AppointmentRoutes;
import com.jaldalix.stubserver.SquareRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.view.client.ClientsActivity;
import com.jaldalix.stylist.view.adapter.ScheduleArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.schedule.ScheduleActivity;
import com.squareup.sdk.pos.PosSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking, details, no-show, editing, rescheduling, cancelling, history and calendar sync. */
public class AppointmentTest extends AppTestCase {

    /** Seeded: Ava Brooks's haircut on 2026-03-10 16:00 UTC (data/appointments.json). */
    private static final int HAIRCUT = 501;

    private Map<Integer, JsonObject> appointments() {
        // Account 1 is the signed-in stylist whose appointments the screens change.
        Account account = server.store().account(1);
        // Returns the appointments the server's store keeps for this account, keyed by appointment
        // id; tests call it again after each wait rather than keeping an earlier result.
        return AppointmentRoutes.book(server.store(), account).appointments;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(int id) {
        // Throws if the latest dialog has no TextView with this id, so waits that may see another
        // dialog type check findViewById first.
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    private static Appointment load(int id) {
        // Holds the Appointment on success or the error message on failure, so one reference
        // serves both callbacks and the wait ends on either answer.
        AtomicReference<Object> result = new AtomicReference<>();
        AppointmentService.getInstance().load(id, new com.jaldalix.sdk.callback.Response<Appointment>() {
            @Override
            public void onSuccess(Appointment appointment) {
                result.set(appointment);
            }

            @Override
            public void onError(String message) {
                result.set(message);
            }
        });
        waitFor("appointment " + id, () -> result.get() != null);
        // When the server answered with an error, the String stored fails this cast with
        // ClassCastException, which stops the test here.
        return (Appointment) result.get();
    }

    /** Opens the details screen as a schedule row does. */
    private AppointmentDetailsActivity details(Appointment appointment) {
        // The bundle keys match what a schedule row passes; setData puts the bundle on the intent
        // where the screens read it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsActivity.class);
        Bundle data = new Bundle();
        // Setting comesFrom to the schedule adapter's TAG makes the details screen treat the
        // schedule as its caller.
        data.putString("comesFrom", ScheduleArrayAdapter.TAG);
        data.putInt("scheduleVisualizationOption", 0);
        data.putParcelable("appointment", appointment);
        CustomAppCompatActivity.setData(intent, data);
        return Robolectric.buildActivity(AppointmentDetailsActivity.class, intent).setup().get();
    }

    /** The next screen the activity started, past the permission requests it made on its way. */
    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents with no component, such as implicit permission requests, are skipped; a null
        // ends the loop when nothing else was started.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the screen the activity goes to once the server has answered. */
    private static Intent waitForStarted(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // updateAndGet keeps the first intent found, so once one has arrived later polls stop
        // taking further intents from the queue.
        waitFor("the next screen", () -> next.updateAndGet(i -> i != null ? i : nextStarted(activity)) != null);
        return next.get();
    }

    private static Service haircut() {
        // Service id 11 with a one-hour initial duration (3600 seconds) and no processing or
        // finishing time; the booking test expects exactly these values on the server.
        Service service = new Service();
        service.setServiceId(11);
        service.setBeautyProServiceId(0);
        service.setCategoryId(1);
        service.setName("Haircut");
        service.setPrice(45.0);
        service.setPriceType("FIXED");
        service.setColor("#3F51B5");
        service.setInitialDuration(3600);
        service.setProcessingDuration(0);
        service.setFinishingDuration(0);
        return service;
    }


    @Test
    public void bookingFromTheScheduleSavesItAndReturnsToTheSchedule() {
        signInSeededStylist();
        Date day = Date.from(Instant.parse("2026-03-10T16:00:00Z"));
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, new Intent()
                .putExtra("scheduleVisualizationOption", 0).putExtra("date", day)).setup().get();
        ListView slots = schedule.findViewById(R.id.scheduleDayLV);
        // The day's slots must be loaded before adding, so the booking starts from a filled
        // schedule.
        waitFor("the day's slots", () -> slots.getAdapter().getCount() > 0);
        schedule.findViewById(R.id.scheduleAddApptIV).performClick();
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class,
                nextStarted(schedule)).setup().get();

        // A harmless mistake: saving before picking a client.
        booking.saveAppt(null);
        assertEquals(booking.getString(R.string.select_a_client), dialogText(R.id.customDialogMessageTV));

        // The client and the service as the pickers hand them back.
        booking.selectClient(null);
        // selectClient starts the client picker; the test then hands back its result directly
        // instead of running that screen.
        assertEquals(ClientsActivity.class.getName(), nextStarted(booking).getComponent().getClassName());
        Intent client = new Intent();
        Bundle picked = new Bundle();
        picked.putParcelable("clientList", new ClientList(201, "Ava", "Brooks", ""));
        CustomAppCompatActivity.setData(client, picked);
        // The request codes route each result to the matching handler; the client travels in a
        // setData bundle, while the service is a plain "service" extra.
        booking.onActivityResult(AppointmentActivity.SELECT_CLIENT, Activity.RESULT_OK, client);
        booking.onActivityResult(AppointmentActivity.SELECT_SERVICE, Activity.RESULT_OK, new Intent().putExtra("service", haircut()));
        ((EditText) booking.findViewById(R.id.appointmentNotesET)).setText("Bring photos");
        booking.saveAppt(null);

        // Three appointments exist before this booking (the series test subtracts the same 3), so
        // a size of 4 means the new one has been saved.
        waitFor("the booking", () -> appointments().size() == 4);
        JsonObject booked = appointments().values().stream()
                .filter(a -> "Bring photos".equals(Account.string(a, "notes"))).findFirst().get();
        assertEquals(201, booked.get("clientId").getAsInt());
        // 3600 seconds from start to end equals the service's initial duration, since processing
        // and finishing are both 0.
        assertEquals(3600, Instant.parse(Account.string(booked, "appointmentTo")).getEpochSecond()
                - Instant.parse(Account.string(booked, "appointmentFrom")).getEpochSecond());
        // The server stores the chosen service's id 11 under beautyProServicesId.
        assertEquals(11, booked.getAsJsonArray("services").get(0).getAsJsonObject().get("beautyProServicesId").getAsInt());
        Intent back = waitForStarted(booking);
        assertEquals(ScheduleActivity.class.getName(), back.getComponent().getClassName());

        // The fourth appointment makes the server ask for a rating: the schedule shows the prompt.
        ScheduleActivity again = Robolectric.buildActivity(ScheduleActivity.class, back).setup().get();
        // The rating dialog is recognised by its yes option, since other dialogs may show first.
        waitFor("the rating prompt", () -> latestDialog() != null && latestDialog().findViewById(R.id.rateAppYesTV) != null);
        latestDialog().findViewById(R.id.rateAppYesTV).performClick();
        latestDialog().findViewById(R.id.rateTheAppNowTV).performClick();
        // Rating now starts an ACTION_VIEW intent whose data is the app's store URL string.
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(again.getString(R.string.google_play_android_app_url), store.getDataString());
    }

    /**
     * With no date yet the picker opens on the current moment, which is not one of its quarter-hour
     * options. java.util.Date reads the real clock, which Robolectric does not control, so the
     * Korean locale ("10:15 오전" against "10:15 AM") makes the time off the options at any hour.
     */
    @Test
    @Config(qualifiers = "ko")
    public void confirmingThePickerWithNoDateYetTakesADateAndTime() {
        signInSeededStylist();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class);
        Bundle data = new Bundle();
        // Only the visualization option is set, so the screen opens with no date chosen.
        data.putInt("scheduleVisualizationOption", 0);
        CustomAppCompatActivity.setData(intent, data);
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        booking.selectDateAndTime(null);
        latestDialog().findViewById(R.id.appointmentDateTimePickerConfirmTV).performClick();
        // Confirming has to close the picker and set appointmentDatetime even though the current
        // moment matched none of the options.
        assertFalse(latestDialog().isShowing());
        assertNotNull(booking.appointmentDatetime);
        assertFalse(((TextView) booking.findViewById(R.id.appointmentDatetimeTV)).getText().toString().isEmpty());
    }

    @Test
    public void detailsShowTheAppointmentAndMarkANoShow() {
        signInSeededStylist();
        AppointmentDetailsActivity details = details(load(HAIRCUT));
        assertEquals("Ava Brooks", ((TextView) details.findViewById(R.id.appointmentDetailsClientFullNameTV)).getText().toString());
        // The total is the haircut's price of 45.0 shown with a currency sign and two decimals.
        assertEquals("$45.00", ((TextView) details.findViewById(R.id.appointmentDetailsTotalTV)).getText().toString());
        // One past appointment is listed for this client.
        assertEquals(1, ((ListView) details.findViewById(R.id.appointmentDetailsPastApptLV)).getAdapter().getCount());

        // The screen marks a no-show in red once the server copy is reloaded.
        TextView noShowTV = details.findViewById(R.id.appointmentDetailsNoShowTV);
        // Marking is immediate with no confirmation; the second call below, on a marked
        // appointment, asks first.
        details.noShow(null);
        // The label turns red only after the reloaded server copy arrives, so its colour is the
        // signal to wait on.
        waitFor("the no-show", () -> noShowTV.getCurrentTextColor() == details.getColor(R.color.red_255_56));
        assertTrue(details.appointment.getNoShow());
        // The icon's colour filter shows the marked state; removing the mark clears it back to
        // null.
        assertNotNull(details.appointmentDetailsNoShowIV.getColorFilter());
        assertTrue(appointments().get(HAIRCUT).get("noShow").getAsBoolean());

        // Removing it asks first.
        details.noShow(null);
        assertEquals(details.getString(R.string.remove_the_no_show_on_this_clients_appointment),
                dialogText(R.id.customDialogMessageTV));
        assertEquals(details.getString(R.string.confirm), dialogText(R.id.customDialogLeftOptionTV));
        // The left option confirms the removal.
        latestDialog().findViewById(R.id.customDialogLeftOptionTV).performClick();
        // alpha_60_black is the colour of the unmarked label.
        waitFor("the removal", () -> noShowTV.getCurrentTextColor() == details.getColor(R.color.alpha_60_black));
        assertFalse(details.appointment.getNoShow());
        assertNull(details.appointmentDetailsNoShowIV.getColorFilter());
        assertFalse(appointments().get(HAIRCUT).get("noShow").getAsBoolean());
    }

    @Test
    public void checkoutChargesTheAppointmentInPointOfSaleAndRecordsIt() {
        signInSeededStylist();
        // Gives account 1's point-of-sale link an access token so checkout can go ahead.
        SquareRoutes.link(server.store().account(1)).accessToken = "linked";
        // PosSdk reports the point-of-sale app as installed and approves the next charge with the
        // given client and server transaction ids.
        PosSdk.setPointOfSaleInstalled(true);
        PosSdk.succeedNextCharge("client-tx-9", "server-tx-9");
        // The finally block resets PosSdk so the installed flag and the queued charge do not carry
        // over into other tests.
        try {
            AppointmentDetailsActivity details = details(load(HAIRCUT));
            details.checkoutAppointment(null);
            AtomicReference<Intent> charge = new AtomicReference<>();
            // Each poll takes one started intent from the queue; only one addressed to the
            // com.squareup package is kept, so any other intents started first are passed over.
            waitFor("the charge request", () -> {
                Intent started = shadowOf(details).getNextStartedActivity();
                if (started != null && "com.squareup".equals(started.getPackage())) {
                    charge.set(started);
                }
                return charge.get() != null;
            });
            // answerCharge builds the result the point-of-sale app returns; receiveResult delivers
            // it to the screen's onActivityResult with the same request intent.
            Instrumentation.ActivityResult result = PosSdk.answerCharge(charge.get());
            shadowOf(details).receiveResult(charge.get(), result.getResultCode(), result.getResultData());
            waitFor("the success message", () -> latestDialog().findViewById(R.id.customDialogMessageTV) != null && details.getString(
                    R.string.transaction_successfully_processed_by_square_register).equals(dialogText(R.id.customDialogMessageTV)));

            // Only one transaction is expected, so the first value is checked: the appointment id,
            // the total of 45.0 and the server transaction id given to succeedNextCharge.
            JsonObject transaction = SquareRoutes.transactions(server.store().account(1)).values().iterator().next();
            assertEquals(HAIRCUT, transaction.get("appointmentId").getAsInt());
            // A delta of 0 demands an exact total.
            assertEquals(45.0, transaction.get("total").getAsDouble(), 0);
            assertEquals("server-tx-9", transaction.get("squareTransactionId").getAsString());
        } finally {
            PosSdk.resetHost();
        }
    }

    @Test
    public void editingSavesNotesAndANewPhoto() throws Exception {
        signInSeededStylist();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsEditActivity.class);
        Bundle data = new Bundle();
        data.putInt("scheduleVisualizationOption", 0);
        data.putParcelable("appointment", load(HAIRCUT));
        CustomAppCompatActivity.setData(intent, data);
        AppointmentDetailsEditActivity edit = Robolectric.buildActivity(AppointmentDetailsEditActivity.class, intent).setup().get();

        // The photo is copied from a test resource into the cache directory so a file: URI can
        // come back as a gallery pick would.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/media/profile.png");
             FileOutputStream out = new FileOutputStream(photo)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB blocks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.addMedia(null);
        latestDialog().findViewById(R.id.addPhotoSelectFromGalleryTV).performClick();
        // getNextStartedActivityForResult keeps the request so receiveResult can match the picked
        // file's URI to it.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) edit.findViewById(R.id.appointmentDetailsEditNotesET)).setText("Trim and fringe");
        edit.saveAppt(null);

        // The screen finishes once the server has saved, so isFinishing marks the end of the
        // request.
        waitFor("the edit", () -> edit.isFinishing());
        JsonObject saved = appointments().get(HAIRCUT);
        assertEquals("Trim and fringe", Account.string(saved, "notes"));
        // The service list is kept unchanged by the edit.
        assertEquals("Haircut", Account.string(saved.getAsJsonArray("services").get(0).getAsJsonObject(), "name"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The uploaded photo is attached to the appointment as media, and its id must exist in the
        // server's media store.
        int mediaId = saved.getAsJsonArray("media").get(0).getAsJsonObject().get("mediaId").getAsInt();
        assertNotNull(server.store().media(mediaId));

        // Clearing the notes from the details screen: the reloaded screen drops the old text.
        AppointmentDetailsActivity details = details(load(HAIRCUT));
        details.editAppointment(null);
        // The edit screen is built from the intent details started, so it gets the bundle the app
        // itself passes.
        Intent editIntent = nextStarted(details);
        AppointmentDetailsEditActivity clear = Robolectric.buildActivity(AppointmentDetailsEditActivity.class, editIntent).setup().get();
        ((EditText) clear.findViewById(R.id.appointmentDetailsEditNotesET)).setText("");
        clear.saveAppt(null);
        waitFor("the second edit", () -> clear.isFinishing());
        // The old reference is kept because the reload puts in a new Appointment object; a change
        // of identity shows the reload finished.
        Appointment before = details.appointment;
        // Passes the edit screen's actual result code and data back to details, as the framework
        // would on return.
        shadowOf(details).receiveResult(editIntent, shadowOf(clear).getResultCode(), shadowOf(clear).getResultIntent());
        waitFor("the reload", () -> details.appointment != before);
        assertEquals("", details.appointmentDetailsNotesTV.getText().toString());
    }

    @Test
    public void reschedulingBooksTheNewOneAndDeletesTheOld() {
        signInSeededStylist();
        AppointmentDetailsActivity details = details(load(HAIRCUT));
        // reschedule needs the client, which the details screen loads after it opens.
        waitFor("the client", () -> details.selectedClient != null);
        details.reschedule(null);
        // The four-week option opens booking with the service and notes carried over; the check
        // below expects a start exactly 28 days after the original, at the same hour.
        latestDialog().findViewById(R.id.rescheduleAppt4WeeksTV).performClick();
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class,
                nextStarted(details)).setup().get();
        // Saving without changes accepts the prefilled values.
        booking.saveAppt(null);

        waitFor("the old one deleted", () -> !appointments().containsKey(HAIRCUT));
        JsonObject moved = appointments().values().stream()
                .filter(a -> "Trim only".equals(Account.string(a, "notes"))).findFirst().get();
        assertEquals(Instant.parse("2026-04-07T16:00:00Z"), Instant.parse(Account.string(moved, "appointmentFrom")));
        // After rescheduling, the booking returns to the details screen, not the schedule.
        assertEquals(AppointmentDetailsActivity.class.getName(), waitForStarted(booking).getComponent().getClassName());
    }

    @Test
    public void cancellingAnOccurrenceOrTheWholeSeries() {
        signInSeededStylist();
        AtomicReference<Appointment> head = new AtomicReference<>();
        // Books client 202 with the argument 2, which yields the series counted below; the
        // callback implements only onSuccess.
        AppointmentService.getInstance().addAndLoad(202, Date.from(Instant.parse("2026-04-01T15:00:00Z")),
                Date.from(Instant.parse("2026-04-01T16:00:00Z")), false, "", "", new ArrayList<>(), new ArrayList<>(), 2,
                new com.jaldalix.sdk.callback.Response<Appointment>() {
                    @Override
                    public void onSuccess(Appointment appointment) {
                        head.set(appointment);
                    }
                });
        waitFor("the series", () -> head.get() != null);
        // Subtracting the 3 appointments present beforehand leaves the series size, expected to be
        // 26.
        int seriesSize = appointments().size() - 3;
        assertEquals(26, seriesSize);
        List<Integer> occurrences = new ArrayList<>();
        appointments().forEach((id, a) -> {
            // Occurrences are the entries whose pairedAppointmentId equals the head's id.
            if (a.get("pairedAppointmentId").getAsInt() == head.get().getId()) {
                occurrences.add(id);
            }
        });

        // One occurrence: only that one goes.
        AppointmentDetailsActivity first = details(load(occurrences.get(0)));
        first.cancelAppt(null);
        // This option deletes only the chosen occurrence; its confirmation message is the signal
        // that the server has answered.
        latestDialog().findViewById(R.id.deleteOccurrenceTitleTv).performClick();
        String occurrenceDeleted = first.getString(R.string.delete_occurrence_confirm_content_title);
        waitFor("the occurrence deleted", () -> latestDialog().findViewById(R.id.customDialogMessageTV) != null
                && occurrenceDeleted.equals(dialogText(R.id.customDialogMessageTV)));
        assertFalse(appointments().containsKey(occurrences.get(0)));
        // Exactly one fewer: 26 becomes 25.
        assertEquals(seriesSize - 1, appointments().size() - 3);

        // The series from another occurrence: all of it goes.
        AppointmentDetailsActivity second = details(load(occurrences.get(1)));
        second.cancelAppt(null);
        // This option deletes the whole series, even when chosen from a different occurrence.
        latestDialog().findViewById(R.id.deleteSeriesTitleTv).performClick();
        String seriesDeleted = second.getString(R.string.delete_series_confirm_content_title);
        waitFor("the series deleted", () -> latestDialog().findViewById(R.id.customDialogMessageTV) != null
                && seriesDeleted.equals(dialogText(R.id.customDialogMessageTV)));
        // Only the 3 earlier appointments remain, so every member of the series was removed.
        assertEquals(3, appointments().size());
    }

    @Test
    public void historyListsPastAppointmentsAndSearchesByClientName() {
        signInSeededStylist();
        AppointmentHistoryActivity history = Robolectric.buildActivity(AppointmentHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.appointmentHistoryRV);
        // The first page holds 3 entries.
        waitFor("the first page", () -> history.appointmentHistoryArrayAdapter.getItemCount() == 3);
        assertEquals("Ben Carter", history.appointmentHistoryArrayAdapter.getItem(0).getClientName());

        EditText search = history.findViewById(R.id.appointmentHistorySearchET);
        // A lower-case term still finds the client whose name starts with a capital, leaving 2
        // results.
        search.setText("ava");
        waitFor("the search results", () -> history.appointmentHistoryArrayAdapter.getItemCount() == 2);
        assertEquals("Ava Brooks", history.appointmentHistoryArrayAdapter.getItem(1).getClientName());

        // A name nobody has.
        search.setText("zed");
        TextView none = history.findViewById(R.id.appointmentHistoryNoSearchResultsTV);
        waitFor("no results", () -> none.getVisibility() == View.VISIBLE);
        // The message is the format string with the search term put in.
        assertEquals(String.format(history.getString(R.string.no_search_results_for), "zed"), none.getText().toString());
        // The list is hidden while the no-results message shows.
        assertFalse(list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void bookingAndCancellingKeepTheGoogleCalendarInStep() {
        signInSeededStylist();
        // Registers CalendarProvider for the calendar authority, so the app's CalendarContract
        // queries, inserts and deletes reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The account name must match the one CalendarProvider.query checks before returning its
        // calendar row.
        CacheService.getInstance().getGoogleCalendarInfo().setAccountName("dana@gmail.com");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class);
        Bundle data = new Bundle();
        // Opened as if from client details, with the date and client preset, so no picker is
        // needed.
        data.putInt("caller", AppointmentActivity.CLIENT_DETAILS_CALLER);
        data.putInt("scheduleVisualizationOption", 2);
        data.putSerializable("date", Date.from(Instant.parse("2026-05-05T15:00:00Z")));
        data.putParcelable("clientList", new ClientList(202, "Ben", "Carter", ""));
        CustomAppCompatActivity.setData(intent, data);
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        // Calendar id 7 comes from the row CalendarProvider returned, read while the screen was
        // set up.
        assertEquals("7", CacheService.getInstance().getGoogleCalendarInfo().getCalendarId());
        booking.increaseDuration(null);
        booking.saveAppt(null);
        waitFor("the calendar event", () -> CalendarProvider.events.size() == 1);
        ContentValues event = CalendarProvider.events.get(0);
        assertEquals("Ben Carter", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(Long.valueOf(7), event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        // DTSTART holds the appointment start in epoch milliseconds.
        assertEquals(Date.from(Instant.parse("2026-05-05T15:00:00Z")).getTime(),
                (long) event.getAsLong(CalendarContract.Events.DTSTART));

        String uri = event.getAsString(CalendarContract.Events.CUSTOM_APP_URI);
        // The appointment id is the last path segment of the custom app URI written on the event;
        // a URI ending in /504 would give 504.
        int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
        AppointmentDetailsActivity details = details(load(id));
        details.cancelAppt(null);
        // For a single appointment the left option confirms the cancellation.
        latestDialog().findViewById(R.id.customDialogLeftOptionTV).performClick();
        waitFor("the event removed", () -> CalendarProvider.events.isEmpty());
        assertFalse(appointments().containsKey(id));
    }

    /**
     * The device's calendar provider: one Google calendar (id 7) of dana@gmail.com, and the events
     * added to it.
     */
    public static class CalendarProvider extends ContentProvider {

        /**
         * Static so the test can read events without a provider reference; onCreate clears it when
         * Robolectric sets the provider up, so each registering test starts empty.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            events.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the caller's projection; addRow below supplies two values and throws
            // if the projection has a different number of columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Returns the calendar only for the Calendars URI with arguments account name, account
            // type and a minimum access level no higher than owner; a level argument of 700 passes
            // because CAL_ACCESS_OWNER is 700.
            if (uri.equals(CalendarContract.Calendars.CONTENT_URI) && "dana@gmail.com".equals(selectionArgs[0])
                    && "com.google".equals(selectionArgs[1])
                    && CalendarContract.Calendars.CAL_ACCESS_OWNER >= Integer.parseInt(selectionArgs[2])) {
                cursor.addRow(new Object[]{"7", "dana@gmail.com"});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The id appended is the list size after adding, so the first event gets id 1.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = events.size();
            // Matches the selection arguments in order, namely calendar id, app package, app URI,
            // and returns how many events were removed.
            events.removeIf(e -> e.getAsString(CalendarContract.Events.CALENDAR_ID).equals(selectionArgs[0])
                    && selectionArgs[1].equals(e.getAsString(CalendarContract.Events.CUSTOM_APP_PACKAGE))
                    && selectionArgs[2].equals(e.getAsString(CalendarContract.Events.CUSTOM_APP_URI)));
            return before - events.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
