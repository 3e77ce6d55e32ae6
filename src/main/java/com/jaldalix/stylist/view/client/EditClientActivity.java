/*
 * Edits one existing client: the form is filled from a Client object, and the same object is
 * updated and sent with an optional downscaled photo to ClientService. On first launch the client
 * comes from the launching data. After recreation it comes from InstanceStateService, under an id
 * that onSaveInstanceState stored in the Bundle, together with the pending photo path. Photo
 * changes go through a choice dialog, a PermissionService check, and the camera or a picker; their
 * results land in onActivityResult, which sets clientPhotoPath for saveEditedClient to read.
 * Deletion asks for confirmation, then returns to ClientsActivity.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.CustomDialog;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class EditClientActivity extends CustomAppCompatActivity {
    public static final String TAG = EditClientActivity.class.getName();

    /**
     * These two codes serve both as startActivityForResult request codes and as permission request
     * codes handed to PermissionService, so onActivityResult and onRequestPermissionsResult both
     * branch on them.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_PHOTO = 2;

    /**
     * All form views are looked up in onCreate and stay null before it runs.
     */
    public EditText editClientFullNameET;
    public EditText editClientEmailET;
    public EditText editClientPhoneET;
    public EditText editClientNotesET;
    public ImageView editClientAddPhotoIV;

    // Holds the photo path if we take or select a new one
    public String clientPhotoPath;

    // The client selected
    public Client selectedClient;

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPump here because attachBaseContext runs before
        // onCreate inflates the layout, so the library can intercept that inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void changePhoto(View view) {
        // Each listener dismisses the choice dialog before starting the camera or picker, so it is
        // not left open when the user returns.
        final DialogInterface.OnClickListener onClickBtn2Listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takePhoto();
                    }
                };
        final DialogInterface.OnClickListener onClickBtn3Listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectPhoto();
                    }
                };

        LoxaBeautyDialogUtils.getAddPhotoAlertDialog(this, onClickBtn2Listener,
                onClickBtn3Listener).show();
    }

    private void selectPhoto() {
        // When hasPermission returns false nothing is started here; onRequestPermissionsResult
        // calls selectPhoto again once the SELECT_PHOTO result comes back granted.
        if (PermissionService.getInstance().hasPermission(EditClientActivity.this,
                SELECT_PHOTO, null)) {
            Intent selectPhotoIntent = new Intent();
            selectPhotoIntent.setType("image/*");
            selectPhotoIntent.setAction(Intent.ACTION_PICK);

            startActivityForResult(Intent.createChooser(selectPhotoIntent,
                    getString(R.string.select_a_photo)), SELECT_PHOTO);
        }
    }

    private void takePhoto() {
        if (PermissionService.getInstance().hasPermission(EditClientActivity.this, TAKE_PHOTO,
                null)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no app able to handle ACTION_IMAGE_CAPTURE, the request is silently dropped.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = LoxaBeautyUtils.createJpgImageFile();
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The path is stored before launching because the camera writes to
                    // EXTRA_OUTPUT and returns no path; onActivityResult reads this field.
                    // onSaveInstanceState also keeps it if the activity is recreated while the
                    // camera is open.
                    clientPhotoPath = photoFile.getAbsolutePath();
                    Uri photoURI = LoxaBeautyUtils.getUriFromFile(this, photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, TAKE_PHOTO);
                }
            }
        }
    }

    public void deleteClient(View view) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // The left option confirms deletion and the right option only closes the dialog.
        builder.setMessage(R.string.delete_client_confirmation_message)
               .setLeftOptionClickListener(new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       final Dialog loadingDialog =
                               LoxaBeautyDialogUtils.getLoadingDialog(EditClientActivity.this,
                                       false);
                       loadingDialog.show();

                       // The loading dialog stays up until one of the two callbacks dismisses it.
                       ClientService.getInstance()
                                    .delete(selectedClient.getClientId(), new Response<String>() {
                                        @Override
                                        public void onSuccess(String resultMessage) {
                                            loadingDialog.dismiss();
                                            LoxaBeautyDialogUtils.showCustomDialog(EditClientActivity.this,
                                                    resultMessage,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                            Intent clientsIntent =
                                                                    new Intent(EditClientActivity.this,
                                                                            ClientsActivity.class);
                                                            // CLEAR_TOP finishes any activities above an
                                                            // existing ClientsActivity in the task, this edit
                                                            // screen included, so back navigation cannot reach
                                                            // the deleted client.
                                                            clientsIntent.addFlags(
                                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(clientsIntent);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError(String resultMessage) {
                                            loadingDialog.dismiss();
                                            // Only an error message exactly equal to
                                            // "Unauthorized" sends the user to the pre-sign-in
                                            // screen; any other text is shown as the dialog
                                            // message.
                                            if (resultMessage.equals("Unauthorized")) {
                                                goToPreSignInActivity(EditClientActivity.this);
                                            }
                                            else {
                                                LoxaBeautyDialogUtils.showCustomDialog(EditClientActivity.this,
                                                        resultMessage);
                                            }
                                        }
                                    });
                   }
               })
               .setRightOptionClickListener(new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
               });
        builder.create().show();
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only two paths return early, both showing the new image. Every other outcome falls
        // through to the reset below and shows the error dialog. That includes a cancelled camera
        // or picker, an unknown request code, a null photo path, missing data, or a Uri that
        // cannot be turned into a path.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                if (clientPhotoPath != null) {
                    ImageService.getInstance()
                                .showRoundedImageFromPath(clientPhotoPath, editClientAddPhotoIV);
                    return;
                }
            }
            else if (requestCode == SELECT_PHOTO) {
                if (data != null) {
                    Uri photoUri = data.getData();

                    // getAbsPathFromUri may yield null, which sends control to the reset below.
                    clientPhotoPath = LoxaBeautyUtils.getAbsPathFromUri(photoUri);

                    if (clientPhotoPath != null) {
                        ImageService.getInstance()
                                    .showRoundedImageFromPath(clientPhotoPath, editClientAddPhotoIV);
                        return;
                    }
                }
            }
        }

        // Clearing the path means a later save sends no photo file and keeps the client's existing
        // photo.
        editClientAddPhotoIV.setImageResource(R.drawable.no_profile_photo);
        clientPhotoPath = null;
        LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_load_photo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_client);

        ToolbarFragment toolbarFragment =
                (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.editClientToolbarFragment);

        // On recreation the client and photo path are read back from the map saved under the
        // stored id. If the service no longer holds that map, the user is sent to the dashboard
        // and the activity finishes before any view is touched.
        if (savedInstanceState != null) {
            savedInstanceStateId =
                    savedInstanceState.getString("savedInstanceStateId", null);
            if (savedInstanceStateId != null) {
                HashMap<String, String> newSavedHashMap =
                        InstanceStateService.getInstance().restoreInstanceState(savedInstanceStateId);
                if (newSavedHashMap != null) {
                    selectedClient = InstanceStateService.getInstance()
                                                         .getObjectFromString(newSavedHashMap.get("client"),
                                                                 Client.class);
                    clientPhotoPath = newSavedHashMap.get("path");
                } else {
                    LoxaBeautyUtils.goToDashboard(this);
                    super.finish();
                    return;
                }
            }
        }
        else {
            // On a first launch the data must carry a parcelable under "client"; with no data at
            // all the screen goes to the dashboard and closes.
            final Bundle activityData = getDataAndRemove();
            if (activityData == null) {
                LoxaBeautyUtils.goToDashboard(this);
                super.finish();
                return;
            }

            selectedClient = activityData.getParcelable("client");
        }

        // Adding a thumbnail for the existing client if any
        editClientAddPhotoIV = findViewById(R.id.editClientAddPhotoIV);
        // Only the client's stored photoUrl is shown here; a restored clientPhotoPath is not
        // displayed in onCreate.
        String photoUrl = selectedClient.getPhotoUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageService.getInstance().showRoundedImageFromUrl(photoUrl, editClientAddPhotoIV);
        }

        editClientFullNameET = findViewById(R.id.editClientFullNameET);
        editClientFullNameET.setText(selectedClient.getFullName());
        editClientEmailET = findViewById(R.id.editClientEmailET);
        editClientEmailET.setText(selectedClient.getEmail());
        editClientPhoneET = findViewById(R.id.editClientPhoneET);
        // The formatting watcher is attached before setText so the stored phone number is
        // formatted as it is inserted.
        editClientPhoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editClientPhoneET.setText(selectedClient.getPhone());
        editClientNotesET = findViewById(R.id.editClientNotesET);
        LoxaBeautyUtils.makeContentScrollable(editClientNotesET);
        editClientNotesET.setText(selectedClient.getNotes());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == TAKE_PHOTO) {
            // Taking a photo needs exactly two permissions both granted; any other array length
            // counts as a denial. Selecting needs only the first result granted.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
            else {
                PermissionService.getInstance()
                                 .manageDeniedPermissions(this, permissions, getString(R.string.take_photo_permissions_warning));
            }
        }
        else if (requestCode == SELECT_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPhoto();
            }
            else {
                PermissionService.getInstance()
                                 .manageDeniedPermissions(this, permissions, getString(R.string.select_photo_permissions_warning));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        decreaseApiCallsCount();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The client is turned into a string and kept with the photo path in InstanceStateService,
        // so only a short id goes into the Bundle; a null path is stored as a null value.
        HashMap<String, String> newSavedHashMap = new HashMap<>();
        newSavedHashMap.put("client",
                InstanceStateService.getInstance().getStringFromObject(selectedClient));
        newSavedHashMap.put("path", clientPhotoPath);

        // The id is created once and reused on later saves, so repeated saves overwrite the same
        // entry.
        if (savedInstanceStateId == null) {
            savedInstanceStateId = UUID.randomUUID().toString();
        }

        InstanceStateService.getInstance().saveInstanceState(savedInstanceStateId, newSavedHashMap);
        savedInstanceState.putString("savedInstanceStateId", savedInstanceStateId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        initApiCallsTiming(1);
    }

    public void saveEditedClient(View view) {
        String editFullName = TextHelper.getTrimmedText(editClientFullNameET);
        String editEmail = TextHelper.getTrimmedText(editClientEmailET);
        // The character class strips parentheses, slash, hyphen, N, comma, period, asterisk,
        // semicolon, hash, plus and spaces. For example, "(555) 123-4567" becomes "5551234567",
        // which has 10 digits and is accepted. "+1 555 123 4567" becomes "15551234567", which has
        // 11 digits and is rejected below.
        String editPhone = editClientPhoneET.getText()
                                            .toString()
                                            .trim()
                                            .replaceAll("[(/)\\-N,.*;#+ ]", "");
        String editNotes = TextHelper.getTrimmedText(editClientNotesET);

        if (!TextUtils.isEmpty(editFullName)) {
            File photoFile = null;
            if (clientPhotoPath != null) {
                // The image is downscaled before the email and phone checks, so this work happens
                // even when validation then stops the save. A null file means the update is sent
                // without a new photo.
                photoFile = ImageService.getInstance()
                                        .getDownScaledImage(clientPhotoPath);
            }

            // The name is split at its last space: "Ana Maria Lopez" gives first name "Ana Maria"
            // and last name "Lopez", while "Cher" gives first name "Cher" and an empty last name.
            int spaceBetweenFAndL = editFullName.lastIndexOf(" ");
            if (spaceBetweenFAndL != -1) {
                selectedClient.setFirstName(editFullName.substring(0, spaceBetweenFAndL));
                selectedClient.setLastName(editFullName.substring(spaceBetweenFAndL + 1,
                        editFullName.length()));
            }
            else {
                selectedClient.setFirstName(editFullName);
                selectedClient.setLastName("");
            }

            // Fields are written into selectedClient as each check passes, so an invalid email or
            // phone leaves the new name, and the email, already set on the in-memory client
            // without anything being sent.
            if (editEmail.isEmpty() || LoxaBeautyUtils.isEmailValid(editEmail)) {
                selectedClient.setEmail(editEmail);
            }
            else {
                LoxaBeautyDialogUtils.showCustomDialog(EditClientActivity.this,
                        R.string.enter_a_valid_email_address);
                return;
            }

            // Allow empty phone numbers or phone numbers with exactly 10 digits
            if (editPhone.isEmpty() || editPhone.length() == 10) {
                selectedClient.setPhone(editPhone);
            }
            else {
                LoxaBeautyDialogUtils.showCustomDialog(EditClientActivity.this,
                        R.string.phone_number_length);
                return;
            }

            selectedClient.setNotes(editNotes);

            final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(EditClientActivity.this,
                    false);
            loadingDialog.show();

            // The same selectedClient instance is sent, so the values set above are what the
            // service receives.
            ClientService.getInstance()
                         .updateWithPhoto(selectedClient, photoFile, new SimpleResponse() {
                             @Override
                             public void onSuccess() {
                                 // The downscaled images cache is cleared only on success.
                                 // RESULT_OK then tells the caller the client changed before this
                                 // screen closes.
                                 ImageService.getInstance().clearDownscaledImagesCache();
                                 loadingDialog.dismiss();
                                 setResult(RESULT_OK);
                                 finish();
                             }

                             @Override
                             public void onError(String resultMessage) {
                                 loadingDialog.dismiss();
                                 // The same "Unauthorized" rule as in deleteClient applies, and
                                 // the loading dialog is dismissed on both paths.
                                 if (resultMessage.equals("Unauthorized")) {
                                     goToPreSignInActivity(EditClientActivity.this);
                                 }
                                 else {
                                     LoxaBeautyDialogUtils.showCustomDialog(EditClientActivity.this,
                                             resultMessage);
                                 }
                             }
                         });
        }
        else {
            // An empty trimmed name blocks the save before any photo work or field update.
            LoxaBeautyDialogUtils.showCustomDialog(EditClientActivity.this,
                    R.string.please_fill_in_the_client_name);
        }
    }
}
