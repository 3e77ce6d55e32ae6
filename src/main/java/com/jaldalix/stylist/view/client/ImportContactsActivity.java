/*
 * Lists the device's contacts as selectable clients and sends the chosen ones to the client
 * service. On creation, a background task reads the contacts provider, builds a Client for each
 * contact with a non-empty display name, and loads the list adapter, which the search box then
 * filters. The import button passes the selected clients to a second background task that copies
 * each contact photo into a temporary file and trims long phone numbers. It then calls
 * ClientService with the clients and a photo-file list that lines up with them by position. Both
 * tasks are kept in fields so onDestroy can cancel them, and each shows a loading dialog from
 * onPreExecute until its result is handled.
 */
package com.jaldalix.stylist.view.client;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ContactArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImportContactsActivity extends CustomAppCompatActivity {

    public static final String TAG = ImportContactsActivity.class.getName();

    public TextView importContactsTV;
    public Button importContactBtn;

    public EditText importContactsET;

    public ContactArrayAdapter contactArrayAdapter;

    /**
     * Kept so onDestroy can cancel the contact-loading task.
     */
    public AsyncTask<Void, Void, List<Client>> mCreateClientsFromContactsAsyncTask;
    /**
     * Kept so onDestroy can cancel the photo-preparation task that leads into the upload.
     */
    public AsyncTask<Void, Void, List<File>> mAdjustClientsBeforeImportAsyncTask;

    /**
     * Reads every contact off the main thread and turns it into a Client. The main-thread
     * callbacks show a loading dialog, hand the result to the adapter and report how long the
     * screen took to load.
     */
    public class CreateClientsFromContactsAsyncTask extends AsyncTask<Void, Void, List<Client>> {

        public Context context;
        public Dialog loadingDialog;
        /**
         * Set in onPreExecute and subtracted from the current time in onPostExecute, so the
         * tracked loading time covers the whole query.
         */
        public long startScreenLoadingTime;

        public CreateClientsFromContactsAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            startScreenLoadingTime = TextHelper.getCurrentTimeMillis();
            loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(context, false);
            loadingDialog.show();
        }

        @Override
        public List<Client> doInBackground(Void... params) {

            List<Client> clients = new ArrayList<>();

            // Only the four columns that createClientFromContact reads are fetched. Phones and
            // emails come from separate per-contact queries.
            String[] projection =
                    new String[] {
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.PHOTO_URI,
                            ContactsContract.Contacts.HAS_PHONE_NUMBER };
            String selection = null;
            String[] selectionArgs = null;
            // Sorting by display name in the query gives the adapter contacts already in
            // alphabetical order.
            String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC ";
            ContentResolver contentResolver = ImportContactsActivity.this.getContentResolver();
            Cursor contactsCursor = contentResolver.query(
                                        ContactsContract.Contacts.CONTENT_URI,
                                        projection, selection, selectionArgs, sortOrder);
            // Contacts with an empty display name yield null and are left out, so the list can be
            // shorter than the cursor.
            while (contactsCursor.moveToNext()) {

                Client client = createClientFromContact(contactsCursor);
                if (client != null) {
                    clients.add(client);
                }
            }
            contactsCursor.close();
            return clients;
        }

        @Override
        public void onPostExecute(List<Client> clients) {
            loadingDialog.dismiss();
            contactArrayAdapter.updateClients(clients);
            // An empty result still replaces the adapter contents, and the user is told there is
            // nothing to import.
            if (clients.isEmpty()) {
                LoxaBeautyDialogUtils.showCustomDialog(context, "Could not find contacts to import");
            }
            // The elapsed time is measured from onPreExecute, so it includes the dialog being
            // shown, the provider queries and the adapter update.
            LoxaBeautyApp.getInstance().trackScreenLoadingTime(TAG, null, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
            if (mCreateClientsFromContactsAsyncTask != null) {
                mCreateClientsFromContactsAsyncTask.cancel(true);
            }
        }

        /**
         * Builds one Client from the cursor's current row. It runs up to two extra provider
         * queries keyed on the contact id, one for phones and one for emails. It returns null when
         * the contact has no display name.
         */
        private Client createClientFromContact(Cursor contactsCursor) {

            String contactId = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(
                    ContactsContract.Contacts._ID));

            String name = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(
                    ContactsContract.Contacts.DISPLAY_NAME));

            if (TextUtils.isEmpty(name)) {
                return  null;
            }

            String photoUri = null;
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
            // That is caught here so the contact is still imported, with photoUri left null.
            try {
                photoUri = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(
                        ContactsContract.Contacts.PHOTO_URI));
            } catch (IllegalArgumentException e) {
                // Photo not available
            }

            int hasPhoneNumber = contactsCursor.getInt(contactsCursor
                    .getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String phoneNumber = null;
            // The phone table is queried only when the contact row reports a phone number.
            if (hasPhoneNumber == 1) {
                Cursor phonesCursor = ImportContactsActivity.this.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{ contactId }, null);

                // Each row overwrites phoneNumber, so a contact with several numbers keeps only
                // the last row returned.
                while (phonesCursor.moveToNext()) {
                    phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phonesCursor.close();
            }

            // fetch email
            String email = null;
            // Emails are queried for every contact, without a flag check. As with phones, the last
            // returned row wins.
            Cursor emailsCursor = ImportContactsActivity.this.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            while (emailsCursor.moveToNext()) {
                email = emailsCursor.getString(emailsCursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Email.DATA));
            }
            emailsCursor.close();

            Client client = new Client();

            // Splitting at the last space puts everything before it in the first name. For
            // example, "first middle last" gives the first name "first middle" and the last name
            // "last". A name with no space becomes the first name, with an empty last name.
            int idxOfSpace = name.lastIndexOf(" ");
            if (idxOfSpace != -1) {
                client.setFirstName(name.substring(0, idxOfSpace));
                client.setLastName(name.substring(idxOfSpace + 1, name.length()));
            } else {
                client.setFirstName(name);
                client.setLastName("");
            }
            if (phoneNumber != null) {
                // Strips brackets, slashes, hyphens, the letter N, commas, dots, asterisks,
                // semicolons, hashes, plus signs and spaces. For example, "+1 (555) 123-4567"
                // becomes "15551234567", which the import task later trims.
                phoneNumber = phoneNumber.replaceAll("[(/)\\-N,.*;#+ ]", "");
                client.setPhone(phoneNumber);
            }
            if (email != null){
                client.setEmail(email);
            }
            if (photoUri != null){
                client.setPhotoUrl(photoUri);
            }
            return client;
        }
    }

    /**
     * Runs after the user picks contacts. In the background it turns photo URIs into temporary
     * files and trims phone prefixes, changing the Client objects in place. Then it uploads them
     * through importContacts, which also dismisses the loading dialog.
     */
    public class AdjustClientsBeforeImportAsyncTask extends AsyncTask<Void, Void, List<File>> {

        public Context context;
        public List<Client> clients;
        public Dialog loadingDialog;

        public AdjustClientsBeforeImportAsyncTask(Context context, List<Client> clients) {
            this.context = context;
            this.clients = clients;
        }

        @Override
        public void onPreExecute() {
            loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(context, false);
            loadingDialog.show();
        }

        @Override
        public List<File> doInBackground(Void... params) {
            // Exactly one entry is added per client, null when there is no photo, so
            // photoFiles.get(i) always belongs to clients.get(i).
            List<File> photoFiles = new ArrayList<>();

            for (Client client : clients) {

                File photoFile = null;

                // Get photo file for this client
                String photoUrl = client.getPhotoUrl();
                // The photo URL is cleared once the file has been taken, and also when reading
                // failed. The upload then relies only on the file list.
                if (! TextUtils.isEmpty(photoUrl)) {
                    photoFile = getPhotoFile(photoUrl);
                    // Set PhotoUrl to null since photos are sent as files.
                    client.setPhotoUrl(null);
                }
                photoFiles.add(photoFile);

                // If the phone number starts with country code 1 (or 001), remove it
                String phone = client.getPhone();
                // Only numbers longer than ten digits are trimmed. For example, "15551234567"
                // loses its first "1" and becomes "5551234567". A number starting with "001" does
                // not start with "1", so it falls to the second branch and loses its "001".
                if (! TextUtils.isEmpty(phone) &&  phone.length() > 10) {
                    String mismatchDigits = null;
                    if (phone.startsWith("1")) {
                        mismatchDigits = phone.replaceFirst("1", "");
                    } else if (phone.startsWith("001")){
                        mismatchDigits = phone.replaceFirst("001", "");
                    }
                    if (mismatchDigits != null) {
                        client.setPhone(mismatchDigits);
                    }
                }
            }
            return photoFiles;
        }

        @Override
        public void onPostExecute(List<File> photoFiles) {
            // The upload is started from the main thread with the dialog still showing. The
            // response callbacks dismiss it.
            importContacts(loadingDialog, clients, photoFiles);
            if (mAdjustClientsBeforeImportAsyncTask != null) {
                mAdjustClientsBeforeImportAsyncTask.cancel(true);
            }
        }

        /**
         * Copies the contact photo behind the URI into a temporary .jpg file. It returns null when
         * no bytes can be read or when any IOException occurs, including the URI failing to open.
         */
        private File getPhotoFile(String photoUrl) {
            File photoFile = null;
            try {
                Uri uri = Uri.parse(photoUrl);
                AssetFileDescriptor fd = ImportContactsActivity.this.getContentResolver()
                        .openAssetFileDescriptor(uri, "r");
                InputStream is = fd.createInputStream();
                // When the first stream reports no available bytes, the last path segment is
                // removed from the URI to get the contact URI. The photo is then read through
                // openContactPhotoInputStream, asking for the high-resolution version.
                if (is.available() == 0) {

                    // Fall back to the contact's photo stream
                    String thumbnailUrl = photoUrl.substring(0, photoUrl.lastIndexOf("/"));
                    Uri thumnailUri = Uri.parse(thumbnailUrl);
                    is = ContactsContract.Contacts.openContactPhotoInputStream(
                            ImportContactsActivity.this.getContentResolver(), thumnailUri, true);
                    if (is == null || is.available() == 0) {
                        return photoFile;
                    }
                }
                // The buffer is sized from available(), and a single read fills it before the
                // bytes are written to the temporary file.
                byte[] buf = new byte[is.available()];
                is.read(buf);

                photoFile = File.createTempFile("contact", ".jpg");
                FileOutputStream fos = new FileOutputStream(photoFile);
                fos.write(buf);
                fos.flush();
                fos.close();

            } catch (IOException e) {
                photoFile = null;
            }
            return photoFile;
        }

        /**
         * Uploads the clients and their matching photo files in one call. On success it shows a
         * count dialog. On an "Unauthorized" error it sends the user to sign in again; on other
         * errors it clears the selection and shows the server message.
         */
        private void importContacts(final Dialog loadingDialog,
                                       final List<Client> clients, List<File> photoFiles) {
            ClientService.getInstance().createClientsWithPhoto(clients, photoFiles,
                    new Response<Integer>() {

                        @Override
                        public void onSuccess(final Integer numberOfClientsCreated) {
                            loadingDialog.dismiss();

                            SpannableStringBuilder message;
                            SpannableStringBuilder ssb = new SpannableStringBuilder();
                            // Builds text such as "You imported 3 contacts to your client list!".
                            // Here the bold span runs from index 13, after "You imported ", to
                            // index 24, the end of "3 contacts ". The word "contact" is used when
                            // exactly one client was created.
                            ssb.append("You imported ");
                            int styledTextIndexStart = ssb.length();
                            ssb.append(String.valueOf(numberOfClientsCreated));
                            if (numberOfClientsCreated == 1) {
                                ssb.append(" contact ");
                            } else {
                                ssb.append(" contacts ");
                            }
                            int styledTextIndexEnd = ssb.length();
                            ssb.append("to your client list!");

                            ssb.setSpan(new StyleSpan(Typeface.BOLD),
                                        styledTextIndexStart, styledTextIndexEnd,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            message = ssb;

                            LoxaBeautyDialogUtils.showCustomDialog(ImportContactsActivity.this,
                                    message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismissing the dialog always clears the search text and the
                                    // selection. The client list is opened with CLEAR_TOP only
                                    // when at least one client was created.
                                    dialog.dismiss();
                                    clearSelectedContacts();
                                    if (numberOfClientsCreated != 0) {
                                        ImportContactsActivity.this.startActivity(new Intent(
                                                ImportContactsActivity.this,
                                                ClientsActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            loadingDialog.dismiss();
                            // The message is compared exactly, so only the literal "Unauthorized"
                            // triggers the sign-in redirect.
                            if (message.equals("Unauthorized")) {
                                goToPreSignInActivity(ImportContactsActivity.this);
                            } else {
                                deselectAll(null);
                                LoxaBeautyDialogUtils.showCustomDialog(
                                        ImportContactsActivity.this, message);
                            }
                        }
                    });
        }
    }

    /**
     * Clearing the search text also resets the adapter filter through the TextWatcher, and then
     * every contact is deselected.
     */
    private void clearSelectedContacts() {
        importContactsET.setText("");
        deselectAll(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);

        ToolbarFragment toolbarFragment = (ToolbarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.importContactsToolbarFragment);

        importContactsTV = (TextView) findViewById(R.id.importContactsTV);
        importContactBtn = (Button) findViewById(R.id.importSelectedContactsBT);


        // Starts empty. CreateClientsFromContactsAsyncTask fills it through updateClients once the
        // contacts are read.
        contactArrayAdapter = new ContactArrayAdapter(this, 0, new ArrayList<Client>());

        ListView contactsListView = (ListView) findViewById(R.id.importContactsLV);
        contactsListView.setAdapter(contactArrayAdapter);

        importContactsET = (EditText) findViewById(R.id.importContactsET);
        importContactsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-filters the adapter with the full current text, so clearing the box
                // shows all contacts again.
                contactArrayAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Loading starts as soon as the views exist, because onPostExecute writes to the adapter
        // set up above.
        mCreateClientsFromContactsAsyncTask = new CreateClientsFromContactsAsyncTask(this).execute();
    }

    /**
     * Takes a View so it can serve as a layout click handler. The import error path calls
     * deselectAll with null.
     */
    public void selectAll(View view) {
        contactArrayAdapter.selectAll();
    }

    public void deselectAll(View view) {
        contactArrayAdapter.deselectAll();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Click handler for the import button. With nothing selected it shows a prompt. Otherwise it
     * starts the preparation task, which runs the upload when it finishes.
     */
    public void importSelectedContacts(View view) {
        List<Client> selectedClients = contactArrayAdapter.getSelectedClients();

        if (selectedClients.isEmpty()) {
            // The string resource id is passed as a boxed Integer rather than as resolved text.
            LoxaBeautyDialogUtils.showCustomDialog(this,
                    Integer.valueOf(R.string.please_select_the_contacts_you_want_to_import));
        } else {
            mAdjustClientsBeforeImportAsyncTask = new AdjustClientsBeforeImportAsyncTask(this,
                    selectedClients).execute();
        }
    }

    /**
     * Updates the title and the import button to reflect the number of selected contacts.
     * @param selectedContacts number of selected contacts
     */
    public void updateSelectionCount(int selectedContacts) {
        // With no selection, the plain title and the concrete button background are shown. With a
        // count n, the title gets " (n)" appended and the button switches to the slate background
        // and midnight blue text.
        if (selectedContacts == 0) {
            importContactsTV.setText(R.string.import_contacts);
            importContactBtn.setBackgroundColor(getResources().getColor(R.color.concrete));
        } else {
            String importContactsWithCount = getString(R.string.import_contacts) +
                    " (" + selectedContacts + ")";
            importContactsTV.setText(importContactsWithCount);
            importContactBtn.setBackgroundColor(getResources().getColor(R.color.slate));
            importContactBtn.setTextColor(getResources().getColor(R.color.midnight_blue));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not run onPostExecute, so results that finish after the
        // activity is destroyed are not applied.
        if (mCreateClientsFromContactsAsyncTask != null) {
            mCreateClientsFromContactsAsyncTask.cancel(true);
        }
        if (mAdjustClientsBeforeImportAsyncTask != null) {
            mAdjustClientsBeforeImportAsyncTask.cancel(true);
        }
    }
}
