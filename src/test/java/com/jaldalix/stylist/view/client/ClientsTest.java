/*
 * Drives the client screens end to end under Robolectric against a stub API server. Most tests
 * sign in the seeded stylist, start real activities, type and click as a user would, and then
 * check both the screen and the server's store. Screens are not linked to one another here, so a
 * test reads the intent a screen started, starts the next activity from it, and delivers results
 * back with receiveResult. Server replies arrive asynchronously, so each check that depends on
 * them goes through waitFor. Two content providers, registered under the real contacts and media
 * authorities, serve the data the import and photo screens read.
 */
package com.jaldalix.stylist.view.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.stubserver.AppointmentRoutes;
import com.jaldalix.stubserver.ClientRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.AlphabetListAdapter;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.gallery.GalleryActivity;
import com.jaldalix.stylist.view.gallery.GalleryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clients jobs on the real screens against the replacement API server: browse, search and pick
 * (ClientsActivity), add with a photo, import from contacts, details with call/text/e-mail and a
 * new photo, edit and delete, and the full-screen gallery.
 */
public class ClientsTest extends AppTestCase {

    /**
     * The application context used to build intents, reach the cache directory where the picked
     * photo is written, and grant runtime permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    //region helpers

    /** The signed-in stylist's clients as the server keeps them. */
    private Map<Integer, JsonObject> serverClients() {
        // The tests add clients by putting entries into this map, and they read the app's saves
        // and deletions back from it.
        return ClientRoutes.clients(server.store(), server.store().account(1));
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and its first requests have been issued when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app's message dialog (LoxaBeautyDialogUtils) and returns it. */
    private static Dialog messageDialog() {
        // The latest dialog may be some other dialog, such as a loading one. The wait therefore
        // also requires that it is showing and contains the message view.
        waitFor("a message dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.customDialogMessageTV) != null;
        });
        // The dialog is fetched again after the wait because the lambda cannot hand out the dialog
        // it found.
        return ShadowDialog.getLatestDialog();
    }

    private static String messageText() {
        Dialog dialog = messageDialog();
        String text = ((TextView) dialog.findViewById(R.id.customDialogMessageTV)).getText().toString();
        // The dialog is dismissed so that the next messageDialog call waits for a new one. If it
        // were left showing, that call would return this stale dialog at once.
        dialog.dismiss();
        return text;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Picks a picture through the screen's add-photo dialog and the gallery app's answer: a content
     * URI whose provider serves the picture and gives no DATA path, as with scoped storage.
     */
    private void pickPhoto(Activity activity, Runnable openDialog) throws IOException {
        // The file must exist before the gallery provider's openFile is asked for it, because that
        // method opens this same cache file.
        photo();
        Robolectric.setupContentProvider(TestGalleryProvider.class, MediaStore.AUTHORITY);
        // The permission is granted before the dialog opens, so it is already held when the
        // gallery option is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openDialog.run();
        // The add-photo dialog is the latest dialog because openDialog has just shown it;
        // performClick returns true only if a click listener ran.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.addPhotoSelectFromGalleryTV).performClick());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The gallery's answer is delivered by hand. The provider's query turns the URI's last
        // segment, 104, into the image's _ID and gives no file path, so the screen has to read the
        // picture through openFile.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/104")));
    }

    private File photo() throws IOException {
        File photo = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(server.store().resourceBytes("/media/profile.png"));
        }
        // The file is returned for callers such as addMedia, which upload it directly.
        return photo;
    }

    private static AlphabetListAdapter.AlphabetClient row(ClientsActivity activity, int position) {
        Object item = activity.alphabetListAdapter.getItem(position);
        // Only items that are AlphabetClient instances are clients. For every other item this
        // returns null, and callers skip those positions.
        return item instanceof AlphabetListAdapter.AlphabetClient ? (AlphabetListAdapter.AlphabetClient) item : null;
    }

    private static List<String> shownNames(ClientsActivity activity) {
        List<String> names = new ArrayList<>();
        // The loop walks adapter positions rather than child views, so it also counts rows that
        // are not laid out on screen. It yields client names in list order, for example index 53
        // for the last of 54 clients.
        for (int i = 0; i < activity.alphabetListAdapter.getItemCount(); i++) {
            if (row(activity, i) != null) {
                names.add(row(activity, i).getClient().getFullName());
            }
        }
        return names;
    }

    private static void clickRow(ClientsActivity activity, String name) {
        for (int i = 0; i < activity.alphabetListAdapter.getItemCount(); i++) {
            if (row(activity, i) != null && name.equals(row(activity, i).getClient().getFullName())) {
                // Scrolling alone does not bind a holder. Idling the main looper runs the layout
                // pass, and without it findViewHolderForAdapterPosition can return null for rows
                // that are off screen.
                activity.clientsAlphabetRV.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = activity.clientsAlphabetRV.findViewHolderForAdapterPosition(i);
                assertNotNull(name + " has no row on screen", holder);
                assertTrue(holder.itemView.performClick());
                return;
            }
        }
        // This is reached only when no client row carries the name, so a typo or a failed load
        // fails the test here rather than later with a confusing message.
        throw new AssertionError(name + " is not listed");
    }

    private ClientDetailsActivity details(int clientId, String name) {
        // The details screen reads the client's id as an int extra named "client" and loads the
        // rest from the server.
        ClientDetailsActivity details = start(ClientDetailsActivity.class,
                new Intent(app, ClientDetailsActivity.class).putExtra("client", clientId));
        // The wait ends once the full-name view shows the expected name, which means the
        // asynchronous load has been applied to the views.
        waitFor("the client's details", () -> name.contentEquals(details.clientDetailsFullNameTV.getText()));
        return details;
    }
    //endregion

    /** The paged list from the dashboard, a search, a search without results, and a pick. */
    @Test
    public void browseSearchAndPickAClient() {
        signInSeededStylist();
        Map<Integer, JsonObject> clients = serverClients();
        // Fifty more clients, ids 600 to 649, push the list past one page. The %02d format gives
        // Walk00 to Walk49, so names sort in number order (Walk05 before Walk10), and with the
        // seeded clients the total becomes the 54 awaited below.
        for (int i = 0; i < 50; i++) {
            JsonObject client = new JsonObject();
            client.addProperty("clientId", 600 + i);
            client.addProperty("firstName", "Zoe");
            client.addProperty("lastName", String.format("Walk%02d", i));
            clients.put(600 + i, client);
        }

        ClientsActivity list = start(ClientsActivity.class, new Intent(app, ClientsActivity.class));
        // The first page holds 50 clients, and totalPages 2 follows from the 54 in all.
        waitFor("the first page", () -> list.clientsList.size() == 50);
        assertEquals("Ava Brooks", shownNames(list).get(0));
        assertEquals(2, list.totalPages);
        // Scrolling to the last position is what makes the list ask for page two. Afterwards the
        // last of the 54 names sits at index 53.
        list.clientsAlphabetRV.scrollToPosition(list.alphabetListAdapter.getItemCount() - 1);
        waitFor("the second page", () -> list.clientsList.size() == 54);
        assertEquals("Zoe Walk49", shownNames(list).get(53));

        type(list, R.id.clientsET, "lee");
        // Typing into the search field triggers the query by itself. The wait ends once a single
        // client row is left.
        waitFor("the search results", () -> shownNames(list).size() == 1);
        assertEquals("Marcus Lee", shownNames(list).get(0));
        clickRow(list, "Marcus Lee");
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ClientDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // A row click in normal mode opens the details screen and passes the client's id, 204, as
        // the "client" extra.
        assertEquals(204, opened.getIntExtra("client", 0));

        type(list, R.id.clientsET, "nobody");
        // An empty result is signalled by the no-results view becoming visible. That view's text
        // quotes the search term.
        waitFor("the empty search", () -> list.clientListNoSearchResultsTV.getVisibility() == View.VISIBLE);
        assertEquals("No results found for \"nobody\".", list.clientListNoSearchResultsTV.getText().toString());

        // Select mode (the appointment screen picks a client): the row goes back as the result.
        ClientsActivity picker = start(ClientsActivity.class,
                new Intent(app, ClientsActivity.class).putExtra("enableSelectMode", true));
        waitFor("the picker's list", () -> picker.clientsList.size() == 50);
        clickRow(picker, "Ben Carter");
        // In select mode the row click does not open details. The activity finishes with RESULT_OK
        // and a "bundle" string extra that carries the chosen client.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNotNull(shadowOf(picker).getResultIntent().getStringExtra("bundle"));
    }

    /**
     * A new client with a name, e-mail, phone, notes and a photo from the gallery, added
     * from the list after a search was cleared, and then listed.
     */
    @Test
    public void addAClientWithAPhoto() throws IOException {
        signInSeededStylist();
        ClientsActivity list = start(ClientsActivity.class, new Intent(app, ClientsActivity.class));
        waitFor("the list", () -> shownNames(list).contains("Ava Brooks"));
        // The search is made and then cleared first, so the test checks that clearing restores the
        // whole list before Add is used.
        type(list, R.id.clientsET, "lee");
        waitFor("the search results", () -> shownNames(list).size() == 1);
        type(list, R.id.clientsET, "");
        waitFor("the whole list again", () -> shownNames(list).contains("Ava Brooks"));
        click(list, "Add");
        // The list starts the add screen for a result. Keeping this record lets its intent both
        // start the add screen and route the result back later.
        ShadowActivity.IntentForResult adding = shadowOf(list).getNextStartedActivityForResult();
        AddNewClientActivity add = start(AddNewClientActivity.class, adding.intent);
        // A three-word full name. The checks below show that the last word becomes lastName
        // ("Quinn") and the rest becomes firstName ("Nora Jean").
        type(add, R.id.addNewClientFullNameET, "Nora Jean Quinn");
        type(add, R.id.addNewClientEmailET, "nora@example.com");
        type(add, R.id.addNewClientPhoneET, "(555) 201-3300");
        type(add, R.id.addNewClientNotesET, "Curly hair.");
        pickPhoto(add, () -> add.findViewById(R.id.addNewClientAddPhotoIV).performClick());

        add.findViewById(R.id.saveNewClientBT).performClick();
        // The save is asynchronous. The add screen finishes only after the server has answered.
        waitFor("the new client", add::isFinishing);
        assertEquals(ClientsActivity.ADDED_CLIENT, shadowOf(add).getResultCode());
        // The result is delivered by hand because the two activities are not linked here.
        // ADDED_CLIENT is what makes the list reload and show the new client.
        shadowOf(list).receiveResult(adding.intent, ClientsActivity.ADDED_CLIENT, null);
        waitFor("the new client in the list", () -> shownNames(list).contains("Nora Jean Quinn"));

        JsonObject saved = null;
        // The new client's id is chosen by the server, so the client is found by last name
        // instead.
        for (JsonObject client : serverClients().values()) {
            if ("Quinn".equals(client.get("lastName").getAsString())) {
                saved = client;
            }
        }
        assertNotNull(saved);
        assertEquals("Nora Jean", saved.get("firstName").getAsString());
        // The formatted phone "(555) 201-3300" is stored as its ten digits, 5552013300.
        assertEquals("5552013300", saved.get("phone").getAsString());
        assertEquals("Curly hair.", saved.get("note").getAsString());
        // The photo upload gives the client a URL on the stub server's own media path.
        assertTrue(saved.get("photoUrl").getAsString().startsWith(server.baseUrl() + "/media/"));
    }

    /** Provides the device's contacts for the import screen: two named contacts and a nameless one. */
    public static class TestContactsProvider extends ContentProvider {

        /**
         * Each row holds id, display name, photo URI, has-phone flag, phone and e-mail. The third
         * contact has an empty name and no phone, and the tests expect the import list to show
         * only the two named ones.
         */
        private static final Object[][] CONTACTS = {
                {"1", "Iris Novak", null, 1, "+1 (555) 201-9900", "iris@example.com"},
                {"2", "Omar Haddad", null, 1, "555-201-4411", null},
                {"3", "", null, 0, null, null},
        };

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The contacts URI returns every contact, with only the first four columns.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (Object[] contact : CONTACTS) {
                    cursor.addRow(new Object[]{contact[0], contact[1], contact[2], contact[3]});
                }
                return cursor;
            }
            // Any other URI is answered as an e-mail query unless it is the phone URI. So the
            // query for a contact's details picks column 4 (phone) or column 5 (e-mail).
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(new String[]{phones
                    ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.CommonDataKinds.Email.DATA});
            for (Object[] contact : CONTACTS) {
                Object value = contact[phones ? 4 : 5];
                // selectionArgs[0] must hold the contact id as a string, so callers must pass at
                // least one selection argument. Null values add no row: contact "2" asked for its
                // e-mail yields an empty cursor.
                if (contact[0].equals(selectionArgs[0]) && value != null) {
                    cursor.addRow(new Object[]{value});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are given, and the writes below change nothing. The screens only read
            // contacts.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The contacts are listed, all are selected and imported, then the client list opens. */
    /** The gallery app's media provider: one picture, served as a stream only. */
    public static class TestGalleryProvider extends TestContactsProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever URI is asked for, the cursor has only the _ID column and one row, with no
            // DATA path. The picture's file path therefore cannot be found through the cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same cache file that photo() writes, read-only. So pickPhoto
            // must write it before the screen reads it.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void importClientsFromContacts() {
        signInSeededStylist();
        // The provider is registered under the real contacts authority, so the app's queries for
        // Contacts and its Phone and Email data reach TestContactsProvider.
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ClientsActivity list = start(ClientsActivity.class, new Intent(app, ClientsActivity.class));
        // The import action is a click handler, and it is called here with a null view.
        list.importContacts(null);
        Intent opened = shadowOf(list).getNextStartedActivity();

        ImportContactsActivity contacts = start(ImportContactsActivity.class, opened);
        ListView contactsLV = contacts.findViewById(R.id.importContactsLV);
        // The third, nameless contact is not listed, so two rows are expected.
        waitFor("the contacts", () -> contactsLV.getAdapter().getCount() == 2);
        click(contacts, "Select All");
        // Both listed contacts are selected, so the confirmation below reports 2.
        contacts.findViewById(R.id.importSelectedContactsBT).performClick();

        Dialog done = messageDialog();
        assertEquals("You imported 2 contacts to your client list!",
                ((TextView) done.findViewById(R.id.customDialogMessageTV)).getText().toString());
        done.findViewById(R.id.customDialogOkTV).performClick();
        Intent next = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ClientsActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP sends the user back to the existing client list instead of stacking a new one
        // on top.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        List<String> imported = new ArrayList<>();
        for (JsonObject client : serverClients().values()) {
            // Only Iris's number is checked. Her "+1 (555) 201-9900" is expected as the ten digits
            // 5552019900, without the leading country code, so exactly one entry is expected in
            // the output.
            if (client.has("phone") && client.get("phone").getAsString().equals("5552019900")) {
                imported.add(client.get("firstName").getAsString() + " " + client.get("lastName").getAsString()
                        + " " + client.get("email").getAsString());
            }
        }
        assertEquals("[Iris Novak iris@example.com]", imported.toString());
    }

    /** The user leaves the import screen (a call, another app) while the contacts load, and comes back. */
    @Test
    public void importContactsAfterLeavingTheScreenWhileTheyLoad() {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        // Paused executors hold every AsyncTask's background work until runAll. This keeps the
        // contacts load pending across the pause and resume below.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ImportContactsActivity> screen =
                Robolectric.buildActivity(ImportContactsActivity.class, new Intent(app, ImportContactsActivity.class)).setup();
        // The loading dialog is taken right after setup, while the load is still held.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The pause and resume must come before runAll, so the screen is left and resumed while
        // the load is unfinished. This is the case under test.
        screen.pause().resume();
        background.runAll();
        ListView contactsLV = screen.get().findViewById(R.id.importContactsLV);
        waitFor("the contacts", () -> contactsLV.getAdapter().getCount() == 2);
        // After the delayed load completes, the loading dialog taken before the pause must no
        // longer be showing.
        assertFalse(loading.isShowing());
    }

    /**
     * Details with photos, notes and past appointments; call (and back through
     * EndCallListener), text and e-mail; a new photo is uploaded and shown.
     */
    @Test
    public void viewClientDetailsContactTheClientAndAddAPhoto() throws IOException {
        signInSeededStylist();
        ClientDetailsActivity details = details(201, "Ava Brooks");
        assertEquals("ava.brooks@example.com", details.clientDetailsEmailTV.getText().toString());
        assertEquals("(555) 201-3344", details.clientDetailsPhoneTV.getText().toString());
        assertEquals("Prefers warm tones.", details.clientDetailsNotesTV.getText().toString());
        // Client 201 starts with two photo tiles and one past appointment. The photo upload below
        // raises the tiles to three.
        assertEquals(2, details.clientDetailsPhotosLL.getChildCount());
        assertEquals(1, details.clientDetailsPastApptsLV.getAdapter().getCount());
        // The adapter's row view is built and clicked directly. Opening the appointment needs a
        // server round trip, so the test waits for the started activity.
        details.clientDetailsPastApptsLV.getAdapter().getView(0, null, details.clientDetailsPastApptsLV).performClick();
        waitFor("the appointment's details", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(AppointmentDetailsActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        details.findViewById(R.id.callClientIV).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses only the phone's digits, as in tel:5552013344.
        assertEquals("tel:5552013344", dial.getDataString());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook and then idle is the call sequence after which the app reopens the
        // details screen for the same client.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(ClientDetailsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(201, back.getIntExtra("client", 0));

        ComponentName smsApp = new ComponentName("com.example.sms", "com.example.sms.Compose");
        // A package activity that handles VIEW with the sms scheme and the default category is
        // registered, so the test device has an SMS handler to resolve.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(smsApp);
        IntentFilter smsFilter = new IntentFilter(Intent.ACTION_VIEW);
        smsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        smsFilter.addDataScheme("sms");
        packages.addIntentFilterForActivity(smsApp, smsFilter);
        details.findViewById(R.id.textClientIV).performClick();
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals("sms:5552013344", sms.getDataString());
        // The SMS body and the e-mail subject both carry the same bracketed tag, and the SMS body
        // also ends with a newline.
        assertEquals("[STYLIST]\n", sms.getStringExtra("sms_body"));

        details.findViewById(R.id.emailClientIV).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity();
        assertEquals("mailto:ava.brooks@example.com", mail.getDataString());
        assertEquals("[STYLIST]", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        pickPhoto(details, () -> click(details, "Add Photo"));
        waitFor("the new photo", () -> details.clientDetailsPhotosLL.getChildCount() == 3);
        // The server's mediaList grows from two to three, matching the new tile.
        assertEquals(3, serverClients().get(201).getAsJsonArray("mediaList").size());
        // EDITED_CLIENT is set as the pending result, so a caller such as the list can tell that
        // the client changed.
        assertEquals(ClientsActivity.EDITED_CLIENT, shadowOf(details).getResultCode());
    }

    /** An edit is saved and seen on the details screen; then the client is deleted. */
    @Test
    public void editThenDeleteAClient() {
        signInSeededStylist();
        ClientDetailsActivity details = details(202, "Ben Carter");
        click(details, "Edit");
        // The edit screen is started for a result, and this record is used to feed RESULT_OK back
        // into the details screen.
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        EditClientActivity editor = start(EditClientActivity.class, edit.intent);
        // The edit form is prefilled with the first and last name joined.
        assertEquals("Ben Carter", ((EditText) editor.findViewById(R.id.editClientFullNameET)).getText().toString());
        type(editor, R.id.editClientFullNameET, "Benjamin Carter");
        type(editor, R.id.editClientNotesET, "Beard trim.");
        click(editor, "Save");
        waitFor("the saved edit", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Delivering RESULT_OK makes the details screen reload the client from the server. The
        // wait then sees the new name.
        shadowOf(details).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitFor("the reloaded client", () -> "Benjamin Carter".contentEquals(details.clientDetailsFullNameTV.getText()));
        assertEquals("Beard trim.", details.clientDetailsNotesTV.getText().toString());
        // After a saved edit, the details screen's own result becomes EDITED_CLIENT.
        assertEquals(ClientsActivity.EDITED_CLIENT, shadowOf(details).getResultCode());

        click(details, "Edit");
        EditClientActivity deleter = start(EditClientActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        click(deleter, "Delete");
        Dialog confirm = messageDialog();
        assertEquals("Are you sure you want to delete this client?",
                ((TextView) confirm.findViewById(R.id.customDialogMessageTV)).getText().toString());
        // In this dialog the left option confirms the deletion, and the server removes client 202
        // in reply.
        confirm.findViewById(R.id.customDialogLeftOptionTV).performClick();
        waitFor("the deletion", () -> !serverClients().containsKey(202));
        Dialog deleted = messageDialog();
        assertEquals("Client deleted successfully.",
                ((TextView) deleted.findViewById(R.id.customDialogMessageTV)).getText().toString());
        deleted.findViewById(R.id.customDialogOkTV).performClick();
        // Closing the success dialog sends the user to the client list.
        Intent next = shadowOf(deleter).getNextStartedActivity();
        assertEquals(ClientsActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A client photo tile opens the full-screen gallery, where the photo is deleted; then the
     * same for a photo of the client's past appointment.
     */
    @Test
    public void viewAPhotoFullScreenAndDeleteIt() throws IOException {
        signInSeededStylist();
        // A one-element array is used because the anonymous callback can only write to an
        // effectively final variable. It holds "ok" on success or the error message, and stays
        // null until one of the two runs.
        Object[] added = new Object[1];
        // The photo is added to appointment 503 through the SDK directly, not through a screen, so
        // the appointment has a photo for the gallery part of the test.
        AppointmentService.getInstance().addMedia(503, photo(), new SimpleResponse() {
            @Override
            public void onSuccess() {
                added[0] = "ok";
            }

            @Override
            public void onError(String message) {
                added[0] = message;
            }
        });
        waitFor("the appointment photo", () -> added[0] != null);
        assertEquals("ok", added[0]);
        // This is the appointment's media array in the store. It is read again at the end, when
        // its size must have dropped to 0.
        JsonArray apptMedia = AppointmentRoutes.book(server.store(), server.store().account(1)).appointments.get(503)
                .getAsJsonArray("media");
        int apptMediaId = apptMedia.get(0).getAsJsonObject().get("mediaId").getAsInt();

        ClientDetailsActivity details = details(201, "Ava Brooks");
        // The id of the client's first photo is kept, so the test can check afterwards that the
        // store no longer holds it.
        int mediaId = serverClients().get(201).getAsJsonArray("mediaList").get(0).getAsJsonObject()
                .get("client_media_id").getAsInt();
        details.clientDetailsPhotosLL.getChildAt(0).performClick();
        // The label "1 of 2" confirms that the gallery opened on the first of the client's two
        // photos.
        Intent back = deleteInGallery(shadowOf(details).getNextStartedActivity(), "1 of 2");
        assertEquals(ClientDetailsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(201, back.getIntExtra("client", 0));
        // Deleting the photo takes mediaList from two entries to one and removes the media itself
        // from the store.
        assertEquals(1, serverClients().get(201).getAsJsonArray("mediaList").size());
        assertNull(server.store().media(mediaId));

        details.clientDetailsPastApptsLV.getAdapter().getView(0, null, details.clientDetailsPastApptsLV).performClick();
        waitFor("the appointment's details", () -> shadowOf(details).peekNextStartedActivity() != null);
        AppointmentDetailsActivity appt = start(AppointmentDetailsActivity.class, shadowOf(details).getNextStartedActivity());
        waitFor("the appointment's photo", () -> appt.appointmentDetailsApptPhotosLL.getChildCount() == 1);
        appt.appointmentDetailsApptPhotosLL.getChildAt(0).performClick();
        // The appointment had one photo, so the label reads "1 of 1".
        Intent next = deleteInGallery(shadowOf(appt).getNextStartedActivity(), "1 of 1");
        assertEquals(AppointmentDetailsActivity.class.getName(), next.getComponent().getClassName());
        AppointmentDetailsActivity reloaded = start(AppointmentDetailsActivity.class, next);
        // When the app comes back from the gallery it reopens the appointment screen marked as
        // coming from GalleryFragment, for the same appointment, 503.
        assertEquals(GalleryFragment.TAG, reloaded.comesFrom);
        assertEquals(503, reloaded.appointment.getId().intValue());
        // With no photos left, the photo strip is hidden.
        assertEquals(View.GONE, reloaded.appointmentDetailsApptPhotosLL.getVisibility());
        assertEquals(0, apptMedia.size());
        assertNull(server.store().media(apptMediaId));
    }

    /** Opens the gallery, deletes the photo shown, and returns the screen the app goes to next. */
    private static Intent deleteInGallery(Intent opened, String label) {
        assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened).setup().get();
        // The gallery shows its photo and its position label only after queued main-looper work
        // has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The label is expected as "position of count", counting from 1.
        assertEquals(label, ((TextView) gallery.findViewById(R.id.galleryMediaTV)).getText().toString());
        gallery.findViewById(R.id.galleryDeleteIV).performClick();
        Dialog confirm = messageDialog();
        assertEquals("Are you sure you want to delete this photo?",
                ((TextView) confirm.findViewById(R.id.customDialogMessageTV)).getText().toString());
        confirm.findViewById(R.id.customDialogLeftOptionTV).performClick();
        // The delete goes to the server first. The screen to return to is started only after the
        // server answers.
        waitFor("the way back", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        return shadowOf(gallery).getNextStartedActivity();
    }

    /**
     * Harmless mistakes the screens check before sending anything: a client without a name or
     * with a bad e-mail, an edited phone number that is too short, an import with nothing
     * selected.
     */
    @Test
    public void mistakesAreShownAndNothingIsSent() {
        signInSeededStylist();
        // The count taken here is compared at the end, showing that none of the mistakes below
        // created a client.
        int before = serverClients().size();
        AddNewClientActivity add = start(AddNewClientActivity.class, new Intent(app, AddNewClientActivity.class));
        type(add, R.id.addNewClientEmailET, "nora@example.com");
        add.findViewById(R.id.saveNewClientBT).performClick();
        // An e-mail without a name is rejected before any request is sent.
        assertEquals("Please fill in the client's name.", messageText());
        type(add, R.id.addNewClientFullNameET, "Nora Quinn");
        // "nora@example" has no dot after the @, and the test expects it to be rejected as an
        // invalid address.
        type(add, R.id.addNewClientEmailET, "nora@example");
        add.findViewById(R.id.saveNewClientBT).performClick();
        assertEquals("Please enter a valid email address.", messageText());
        // After a rejected save, the button stays enabled and the screen stays open, so the user
        // can correct the form.
        assertTrue(add.findViewById(R.id.saveNewClientBT).isEnabled());
        assertFalse(add.isFinishing());

        ClientDetailsActivity details = details(204, "Marcus Lee");
        click(details, "Edit");
        EditClientActivity editor = start(EditClientActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        // "555-201" has only six digits, fewer than the ten the message asks for.
        type(editor, R.id.editClientPhoneET, "555-201");
        click(editor, "Save");
        assertEquals("The phone number must have 10 digits.", messageText());
        assertFalse(editor.isFinishing());
        // The stored phone keeps its old ten digits, so the rejected edit never reached the
        // server.
        assertEquals("5552017788", serverClients().get(204).get("phone").getAsString());

        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ImportContactsActivity contacts = start(ImportContactsActivity.class, new Intent(app, ImportContactsActivity.class));
        ListView contactsLV = contacts.findViewById(R.id.importContactsLV);
        waitFor("the contacts", () -> contactsLV.getAdapter().getCount() == 2);
        // No contact is selected before the import button is pressed, so the screen shows a
        // message and imports nothing.
        contacts.findViewById(R.id.importSelectedContactsBT).performClick();
        assertEquals("Please select the contacts you want to import.", messageText());
        assertEquals(before, serverClients().size());
    }
}
