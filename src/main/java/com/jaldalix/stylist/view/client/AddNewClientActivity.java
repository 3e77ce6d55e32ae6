/*
 * Collects a new client's name, email, phone, notes and optional photo and creates the client on
 * the server. A photo comes from the camera or the gallery: addPhoto offers both, each path checks
 * its permission first, and onRequestPermissionsResult retries the same path once access is
 * granted. The chosen image arrives in onActivityResult, which stores its file path in
 * clientPhotoPath and shows it. saveNewClient validates the fields, builds a Client, uploads it
 * with a downscaled photo and finishes with a result code. When launched with
 * addNewClientToScript, the form is prefilled from an extra and the saved client is also cached in
 * the bag.
 */
package com.jaldalix.stylist.view.client;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class AddNewClientActivity extends CustomAppCompatActivity {

    public ImageView addNewClientAddPhotoIV;
    public String clientPhotoPath;
    /**
     * TAKE_PHOTO and SELECT_PHOTO serve as both activity-result and permission request codes, so
     * the same values are checked in onActivityResult and onRequestPermissionsResult; ADDED_CLIENT
     * is a result code returned to the caller.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_PHOTO = 2;
    public static final int ADDED_CLIENT = 3;
    public Button saveBtn;
    public EditText addNewClientFullNameET, addNewClientEmailET, addNewClientPhoneET,
            addNewClientNotesET;
    public boolean addNewClientToScript;
    public FirebaseAnalytics firebaseAnalytics;

    public static final String TAG = AddNewClientActivity.class.getName();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_client);

        ToolbarFragment toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.clientsToolbarFragment);

        addNewClientAddPhotoIV = findViewById(R.id.addNewClientAddPhotoIV);
        addNewClientFullNameET = findViewById(R.id.addNewClientFullNameET);
        addNewClientEmailET = findViewById(R.id.addNewClientEmailET);
        addNewClientPhoneET = findViewById(R.id.addNewClientPhoneET);
        addNewClientPhoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        addNewClientNotesET = findViewById(R.id.addNewClientNotesET);
        LoxaBeautyUtils.makeContentScrollable(addNewClientNotesET);
        saveBtn = findViewById(R.id.saveNewClientBT);

        addNewClientFullNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) saveBtn.setBackgroundColor(getResources().getColor(R.color.slate));
                else saveBtn.setBackgroundColor(getResources().getColor(R.color.slate));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // When adding a client to the script, prefill the field matching the passed data
        Intent intent = getIntent();
        addNewClientToScript = intent.getBooleanExtra("addNewClientToScript", false);
        // The passed value fills one field only: digits only go to phone (e.g. "5551234567"), a
        // valid email to email, anything else to the full name.
        if (addNewClientToScript) {
            String addNewClientData = intent.getStringExtra("newClientData");
            if (LoxaBeautyUtils.isStringOnlyDigits(addNewClientData)) {
                addNewClientPhoneET.setText(addNewClientData);
            } else if (LoxaBeautyUtils.isEmailValid(addNewClientData)) {
                addNewClientEmailET.setText(addNewClientData);
            } else {
                addNewClientFullNameET.setText(addNewClientData);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with initApiCallsTiming(1) in onStart, which always runs before onResume, so each
        // start is matched by one decrease.
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Every case that does not return below ends in the placeholder image and an error dialog,
        // e.g. the user cancelling the camera gives a result other than RESULT_OK and reaches that
        // code.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                // The camera writes to the file passed as EXTRA_OUTPUT, so the path recorded in
                // takePhoto, restored after recreation if needed, is the only way to find the
                // image.
                if (clientPhotoPath != null) {
                    ImageService.getInstance().showRoundedImageFromPath(clientPhotoPath, addNewClientAddPhotoIV);
                    return;
                }
            } else if (requestCode == SELECT_PHOTO && imageReturnedIntent != null) {
                Uri selectedImage = imageReturnedIntent.getData();
                // The gallery returns a Uri; a null path means it could not be mapped to a file
                // and falls through to the error handling.
                clientPhotoPath = LoxaBeautyUtils.getAbsPathFromUri(selectedImage);
                if (clientPhotoPath != null) {
                    ImageService.getInstance().showRoundedImageFromPath(clientPhotoPath, addNewClientAddPhotoIV);
                    return;
                }
            }
        }
        addNewClientAddPhotoIV.setImageResource(R.drawable.no_profile_photo);
        clientPhotoPath = null;
        LoxaBeautyDialogUtils.showCustomDialog(AddNewClientActivity.this, R.string.could_not_load_photo);
    }

    /**
     * Allows user to select where to add a photo from.
     *
     * @param v the {@link View} that was clicked
     */
    public void addPhoto(View v) {
        LoxaBeautyDialogUtils.getAddPhotoAlertDialog(AddNewClientActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takePhoto();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectPhoto();
                    }
                }).show();
    }

    /**
     * Allows user to take photo for the new Client.
     *
     */
    private void takePhoto() {
        // When this returns false nothing is launched; onRequestPermissionsResult calls takePhoto
        // again if both permissions for TAKE_PHOTO are granted.
        if (PermissionService.getInstance().hasPermission(this, TAKE_PHOTO, null)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that the camera is available.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                // Display the photo taken, if not null
                File photo = LoxaBeautyUtils.createJpgImageFile();
                // If the image file cannot be created, no camera is opened and no message is
                // shown.
                if (photo != null) {
                    // Recorded before launching because the TAKE_PHOTO result branch reads only
                    // this field, not the returned intent.
                    clientPhotoPath = photo.getAbsolutePath();
                    Uri photoUri = LoxaBeautyUtils.getUriFromFile(AddNewClientActivity.this, photo);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(cameraIntent, TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Allows user to select photo for the new Client from existing device photos.
     *
     */
    private void selectPhoto() {
        if (PermissionService.getInstance().hasPermission(AddNewClientActivity.this, SELECT_PHOTO, null)) {
            Intent pickPhoto = new Intent();
            pickPhoto.setType("image/*");
            pickPhoto.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(pickPhoto, getString(R.string.select_a_photo)), SELECT_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == TAKE_PHOTO) {
            // The camera path needs exactly two granted results, while the gallery and contacts
            // paths check only the first result.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.take_photo_permissions_warning));
            }
        } else if (requestCode == SELECT_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPhoto();
            } else {
                PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.select_photo_permissions_warning));
            }
        } else if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importContacts(null);
            } else {
                PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.get_contacts_permissions_warning));
            }
        }
    }

    /**
     * Stores clientPhotoPath before the activity can be restarted or in the background.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needed because TAKE_PHOTO results depend on the path set before launching the camera.
        outState.putString("path", clientPhotoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Recovers clientPhotoPath
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        clientPhotoPath = savedInstanceState.getString("path");
    }

    /**
     * Opens the screen for importing clients from contacts.
     *
     * @param v the {@link View} that was clicked
     */
    public void importContacts(View v) {
        if (PermissionService.getInstance().hasPermission(AddNewClientActivity.this, 6, null)) {
            Intent intent = new Intent(this, ImportContactsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Adds a new Client.
     *
     * @param v the {@link View} that was clicked
     */
    public void saveNewClient(final View v) {
        // Disabled to block repeat submits; re-enabled on each validation failure and on
        // non-Unauthorized errors, while success finishes the activity.
        v.setEnabled(false);
        String firstName, lastName, email, phone, notes;

        /** Full name */
        String fullName = TextHelper.getTrimmedText(addNewClientFullNameET);

        email = TextHelper.getTrimmedText(addNewClientEmailET);
        // Strips brackets, slash, dash, N, comma, period, asterisk, semicolon, hash, plus and
        // spaces, e.g. "(555) 123-4567" becomes "5551234567", which passes the 10-character check,
        // while "+1 555 123 4567" becomes 11 characters and is rejected.
        phone = addNewClientPhoneET.getText().toString().trim().replaceAll("[(/)\\-N,.*;#+ ]", "");
        notes = TextHelper.getTrimmedText(addNewClientNotesET);

        if (!TextUtils.isEmpty(fullName)) {
            final Client client = new Client();

            /** When clientPhotoPath is null, the user may not have taken a photo for this Client,
             * or a photo was not successfully accessed from the user's File Explorer. */
            File downScaledImage = null;
            if (clientPhotoPath != null) {
                // Without a photo path downScaledImage stays null and is passed to addWithPhoto as
                // null.
                downScaledImage = ImageService.getInstance().getDownScaledImage(clientPhotoPath);
            }

            // Splits at the last space, so "Mary Ann Smith" gives first name "Mary Ann" and last
            // name "Smith"; a single word gives an empty last name.
            int lastSpaceIndex = fullName.lastIndexOf(" ");
            if (lastSpaceIndex != -1) { // Client's first and last name
                firstName = fullName.substring(0, lastSpaceIndex);
                lastName = fullName.substring(lastSpaceIndex + 1, fullName.length());
                client.setFirstName(firstName);
                client.setLastName(lastName);
            } else { // Client's first name
                client.setFirstName(fullName);
                client.setLastName("");
            }

            // Checks format of email address
            if (!email.isEmpty() && !LoxaBeautyUtils.isEmailValid(email)) {
                LoxaBeautyDialogUtils.showCustomDialog(AddNewClientActivity.this, R.string.enter_a_valid_email_address);
                v.setEnabled(true);
                return;
            }
            client.setEmail(email);

            // Checks the length on the phone number
            if (!phone.isEmpty() && phone.length() != 10) {
                LoxaBeautyDialogUtils.showCustomDialog(AddNewClientActivity.this, R.string.phone_number_length);
                v.setEnabled(true);
                return;
            }
            client.setPhone(phone);

            client.setNotes(notes);

            // Dismissed in both callbacks, so it stays up only while the upload is pending.
            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
            loadingDialog.show();
            ClientService.getInstance().addWithPhoto(client, downScaledImage, new SimpleResponse() {
                @Override
                public void onSuccess() {
                    TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                    firebaseAnalytics.logEvent("Client_Created", null);
                    recordCustomUrbanEvent(CustomAppCompatActivity.EventCategory.CLIENT.getName(), "Client created", 1);
                    ImageService.getInstance().clearDownscaledImagesCache();
                    loadingDialog.dismiss();
                    // In script mode the later setResult(RESULT_OK) replaces this, so the caller
                    // receives RESULT_OK instead of ADDED_CLIENT.
                    setResult(ADDED_CLIENT);

                    /** Caching the new client */
                    if (addNewClientToScript) {
                        // The same Client object sent to the server is cached, with the bag id
                        // cleared.
                        CacheService.getInstance().getMyBag().setClient(client);
                        CacheService.getInstance().getMyBag().setId(null);
                        setResult(RESULT_OK);
                    }

                    finish();
                }

                @Override
                public void onError(String errorMessage) {
                    loadingDialog.dismiss();
                    // On "Unauthorized" the button stays disabled because the user is sent to sign
                    // in.
                    if (errorMessage.equals("Unauthorized")) {
                        goToPreSignInActivity(AddNewClientActivity.this);
                    } else {
                        v.setEnabled(true);
                        LoxaBeautyDialogUtils.showCustomDialog(AddNewClientActivity.this, errorMessage);
                    }
                }
            });
        } else {
           // Full name was not entered
            v.setEnabled(true);
            LoxaBeautyDialogUtils.showCustomDialog(AddNewClientActivity.this, R.string.please_fill_in_the_client_name);
        }
    }

    public void goBack(View v) {
        finish();
    }
}
