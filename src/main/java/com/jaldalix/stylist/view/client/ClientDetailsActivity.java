/*
 * Shows one salon client's profile and serves as the hub for acting on that client. The client id
 * comes from the launching intent or from saved state, and the full record is loaded through
 * ClientService into the shared selectedClient field. loadClientDetails then rebuilds every
 * section from that field: contact info, photo strip, notes, past appointments, the draft beauty
 * script and past beauty scripts. Photo capture or pick, and returning from the edit screen, both
 * go through onActivityResult, which uploads or reloads and then runs loadClientDetails again.
 * Layout click handlers start other screens, passing the client through intent extras, the shared
 * bag or the shared cart.
 */
package com.jaldalix.stylist.view.client;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.ClientMedia;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.object.client.ClientList;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.InstanceStateService;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.service.cache.MyBag;
import com.jaldalix.stylist.view.adapter.ClientApptArrayAdapter;
import com.jaldalix.stylist.view.adapter.ClientProdRecArrayAdapter;
import com.jaldalix.stylist.view.appointment.AppointmentActivity;
import com.jaldalix.stylist.view.appointment.AppointmentHistoryActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.custom.EndCallListener;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;
import com.jaldalix.stylist.view.gallery.GalleryActivity;
import com.jaldalix.stylist.view.product.BeautyScriptActivity;
import com.jaldalix.stylist.view.product.PastBeautyScriptsActivity;
import com.jaldalix.stylist.view.product.ProductDetailsActivity;
import com.jaldalix.stylist.view.product.ResendBeautyScriptActivity;
import com.jaldalix.stylist.view.service.QuickPayActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Most public fields are view references bound once in onCreate; the rest are state shared by the
 * loading, photo and state-saving methods.
 */
public class ClientDetailsActivity extends CustomAppCompatActivity {

    public static final String TAG = ClientDetailsActivity.class.getName();
    /**
     * Each of TAKE_PHOTO and SELECT_PHOTO is used both as the activity request code and as the
     * permission request code, so onActivityResult and onRequestPermissionsResult branch on the
     * same values.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_PHOTO = 2;
    /**
     * Request code for the edit screen; an OK result makes onActivityResult reload the client from
     * the server.
     */
    public static final int SAVE_CLIENT = 3; // this is not for creating a new client, but for reloading an existing client's data
    /**
     * Result code this activity hands back to its caller after a photo upload or an edit, telling
     * it that the client changed.
     */
    public static final int EDITED_CLIENT = 4;

    public ImageView clientDetailsPhotoIV;
    public TextView clientDetailsFullNameTV;
    public TextView clientDetailsEmailTV;
    public ImageView emailClientIV;
    public TextView clientDetailsPhoneTV;
    public ImageView callClientIV;
    public ImageView textClientIV;
    public TextView clientDetailsNoPhotosTV;
    public LinearLayout clientDetailsPhotosLL;
    public TextView clientDetailsNoNotesTV;
    public TextView clientDetailsNotesTV;
    public TextView clientDetailsPastApptsViewAllTV;
    public TextView clientDetailsNoPastApptsTV;
    public ListView clientDetailsPastApptsLV;
    public TextView clientDetailsNoLastSavedRecTV;
    public LinearLayout clientDetailsLastSavedRecLL;
    public TextView clientDetailsLastSavedDateTV;
    public LinearLayout clientDetailsLastSavedProdRecLL;
    public TextView clientDetailsPastProdRecViewAllTV;
    public TextView clientDetailsNoPastProdRecTV;
    public ListView clientDetailsPastProdRecLV;
    /**
     * Used to start and stop call-state listening around outgoing calls; see callClient and
     * onDestroy.
     */
    public TelephonyManager telephonyManager;
    /**
     * Rebuilt on each loadClientDetails run, because its resume intent holds the current client
     * id.
     */
    public EndCallListener endCallListener;
    /**
     * Absolute path of the photo waiting to be uploaded. For the camera it is set before launch,
     * because the camera writes to that file and the result intent carries no path. It is saved
     * with the instance state so it survives the activity being recreated while the camera is
     * open.
     */
    public String clientMediaPath;
    /**
     * Full client record from the last successful load; null until then, and every action handler
     * returns early while it is null.
     */
    public Client selectedClient;
    /**
     * Lighter client summary needed by the appointment screen; built lazily in scheduleAppointment
     * unless restored from saved state.
     */
    public ClientList selectedApptClient;
    public boolean reloadClient = false;

    /**
     * Wraps the base context with ViewPump so views inflated here pass through ViewPump's
     * inflation interceptors.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_details);

        final ToolbarFragment toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.clientDetailsToolbarFragment);

        // Kept so callClient can turn call-state listening on and onDestroy can turn it off.
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        clientDetailsPhotoIV = findViewById(R.id.clientDetailsPhotoIV);
        clientDetailsFullNameTV = findViewById(R.id.clientDetailsFullNameTV);
        clientDetailsEmailTV = findViewById(R.id.clientDetailsEmailTV);
        emailClientIV = findViewById(R.id.emailClientIV);
        clientDetailsPhoneTV = findViewById(R.id.clientDetailsPhoneTV);
        callClientIV = findViewById(R.id.callClientIV);
        textClientIV = findViewById(R.id.textClientIV);
        clientDetailsNoPhotosTV = findViewById(R.id.clientDetailsNoPhotosTV);
        clientDetailsPhotosLL = findViewById(R.id.clientDetailsPhotosLL);
        clientDetailsNoNotesTV = findViewById(R.id.clientDetailsNoNotesTV);
        clientDetailsNotesTV = findViewById(R.id.clientDetailsNotesTV);
        LoxaBeautyUtils.makeContentScrollable(clientDetailsNotesTV);
        clientDetailsPastApptsViewAllTV = findViewById(R.id.clientDetailsPastApptsViewAllTV);
        clientDetailsNoPastApptsTV = findViewById(R.id.clientDetailsNoPastApptsTV);
        clientDetailsPastApptsLV = findViewById(R.id.clientDetailsPastApptsLV);
        clientDetailsNoLastSavedRecTV = findViewById(R.id.clientDetailsNoLastSavedRecTV);
        clientDetailsLastSavedRecLL = findViewById(R.id.clientDetailsLastSavedRecLL);
        clientDetailsLastSavedDateTV = findViewById(R.id.clientDetailsLastSavedDateTV);
        clientDetailsLastSavedProdRecLL = findViewById(R.id.clientDetailsLastSavedProdRecLL);
        clientDetailsPastProdRecViewAllTV = findViewById(R.id.clientDetailsPastProdRecViewAllTV);
        clientDetailsNoPastProdRecTV = findViewById(R.id.clientDetailsNoPastProdRecTV);
        clientDetailsPastProdRecLV = findViewById(R.id.clientDetailsPastProdRecLV);

        View sendBeautyScriptDividerV = findViewById(R.id.sendBeautyScriptDividerV);
        LinearLayout sendBeautyScriptLL = findViewById(R.id.sendBeautyScriptLL);
        LinearLayout clientDetailsBeautyScriptsLL = findViewById(R.id.clientDetailsBeautyScriptsLL);
        // The beauty-script send button, its divider and the whole beauty-scripts section are
        // hidden when the app reports the Canada or USA flavor; the other handlers stay wired but
        // cannot be reached from those views.
        if (LoxaBeautyApp.getInstance().isCanadaFlavor() || LoxaBeautyApp.getInstance().isUsaFlavor()) {
            sendBeautyScriptDividerV.setVisibility(View.GONE);
            sendBeautyScriptLL.setVisibility(View.GONE);
            clientDetailsBeautyScriptsLL.setVisibility(View.GONE);
        }

        // No dialog is passed, so loadClient creates and shows its own loading dialog.
        loadClient(null);
    }

    /**
     * Fetches the client and redraws the screen. A dialog passed in is assumed to be already
     * showing, so it is reused; this lets the photo upload keep one spinner up across upload and
     * reload. Either way, the dialog is dismissed in both callbacks.
     */
    private void loadClient(final Dialog loadingDialog) {
        // Opens timing for a single API call; both callbacks below close it with
        // decreaseApiCallsCount.
        initApiCallsTiming(1);

        // An already loaded or restored client wins over the intent extra "client". If neither is
        // present, the default of 0 makes the method return before any dialog is shown, so the
        // screen stays empty.
        Integer clientId = selectedClient != null
                ? selectedClient.getClientId()
                : getIntent().getIntExtra("client", 0);
        if (clientId == 0) {
            return;
        }

        final Dialog finalLoadingDialog = loadingDialog == null
                ? LoxaBeautyDialogUtils.getLoadingDialog(this, false)
                : loadingDialog;
        if (loadingDialog == null) {
            finalLoadingDialog.show();
        }

        ClientService.getInstance().load(clientId, new Response<Client>() {

            @Override
            public void onSuccess(Client client) {
                finalLoadingDialog.dismiss();

                // Replacing the field before redrawing matters: loadClientDetails reads only
                // selectedClient.
                selectedClient = client;

                loadClientDetails();

                decreaseApiCallsCount();
            }

            @Override
            public void onError(String errorMessage) {
                finalLoadingDialog.dismiss();

                // The literal "Unauthorized" sends the user to the pre-sign-in flow; any other
                // message is shown in a dialog.
                if (errorMessage.equals("Unauthorized")) {
                    goToPreSignInActivity(ClientDetailsActivity.this);
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(ClientDetailsActivity.this, errorMessage);
                }

                decreaseApiCallsCount();
            }
        });
    }

    /**
     * Rebuilds every section from selectedClient. Each section has a filled branch and an empty
     * branch that set opposite visibilities, so a reload can move a section either way.
     */
    private void loadClientDetails() {
        if (selectedClient == null) {
            return;
        }

        String fullName = !TextUtils.isEmpty(selectedClient.getFullName())
                ? selectedClient.getFullName()
                : "";
        clientDetailsFullNameTV.setText(fullName);

        // With no photo URL the image view is left untouched, so it keeps whatever it showed
        // before.
        final String clientPhotoUrl = selectedClient.getPhotoUrl();
        if (!TextUtils.isEmpty(clientPhotoUrl)) {
            ImageService.getInstance().showRoundedImageFromUrl(clientPhotoUrl, clientDetailsPhotoIV);
        }

        // A missing email clears the text and greys the icon with the gray_155 filter; a null
        // filter restores the normal look. emailClient still checks for an empty address on its
        // own.
        String clientEmail = selectedClient.getEmail();
        if (!TextUtils.isEmpty(clientEmail)) {
            clientDetailsEmailTV.setText(clientEmail);
            emailClientIV.setColorFilter(null);
        } else {
            clientDetailsEmailTV.setText("");
            emailClientIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));
        }

        String clientPhone = selectedClient.getPhone();
        if (!TextUtils.isEmpty(clientPhone)) {
            // The masked form is for display only; callClient and textClient dial the raw phone
            // string.
            clientDetailsPhoneTV.setText(LoxaBeautyUtils.maskPhoneNumber(clientPhone));
            callClientIV.setColorFilter(null);
            textClientIV.setColorFilter(null);
        } else {
            clientDetailsPhoneTV.setText("");
            callClientIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));
            textClientIV.setColorFilter(ContextCompat.getColor(LoxaBeautyApp.getInstance(), R.color.gray_155));
        }

        final List<ClientMedia> media = selectedClient.getMedias();
        if (media != null && !media.isEmpty()) {
            // Removes the thumbnails from an earlier run, so a reload after an upload does not
            // show each photo twice.
            clientDetailsPhotosLL.removeAllViewsInLayout();
            // Every thumbnail is a 130dp square with a 1dp right margin, sharing one LayoutParams
            // instance.
            int size = LoxaBeautyUtils.dpToPx(130);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            final int margin = LoxaBeautyUtils.dpToPx(1);
            layoutParams.setMargins(0, 0, margin, 0);

            for (final ClientMedia clientMedia : media) {
                final String mediaRelativeUrl = clientMedia.getMediaRelativeUrl();
                // Entries without a URL get no thumbnail, yet they stay in the list handed to the
                // gallery.
                if (!TextUtils.isEmpty(mediaRelativeUrl)) {
                    final ImageView clientIV = new ImageView(this);
                    clientIV.setLayoutParams(layoutParams);
                    clientIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent(ClientDetailsActivity.this, GalleryActivity.class);
                            final Bundle data = new Bundle();
                            // The index comes from the full media list, so it counts entries
                            // skipped above. Example: with media [A, "" , B], tapping B sends
                            // position 2.
                            data.putInt("currentPosition", media.indexOf(clientMedia));
                            // This cast requires the client's media list to be an ArrayList at
                            // runtime.
                            data.putParcelableArrayList("media", (ArrayList) media);
                            setData(intent, data);
                            startActivity(intent);
                        }
                    });
                    ImageService.getInstance().showImageFromUrlCenterCropped(mediaRelativeUrl, clientIV);
                    clientDetailsPhotosLL.addView(clientIV);
                }
            }

            clientDetailsNoPhotosTV.setVisibility(View.GONE);
            clientDetailsPhotosLL.setVisibility(View.VISIBLE);
        } else {
            clientDetailsNoPhotosTV.setVisibility(View.VISIBLE);
            clientDetailsPhotosLL.setVisibility(View.GONE);
        }

        String clientNotes = selectedClient.getNotes();
        if (!TextUtils.isEmpty(clientNotes)) {
            clientDetailsNotesTV.setText(clientNotes);
            clientDetailsNoNotesTV.setVisibility(View.GONE);
            clientDetailsNotesTV.setVisibility(View.VISIBLE);
        } else {
            clientDetailsNoNotesTV.setVisibility(View.VISIBLE);
            clientDetailsNotesTV.setVisibility(View.GONE);
        }

        // The listener is created here but registered with LISTEN_NONE, so it gets no call-state
        // events until callClient switches it to LISTEN_CALL_STATE.
        endCallListener = new EndCallListener(this, getResumeAppIntent());
        telephonyManager.listen(endCallListener, PhoneStateListener.LISTEN_NONE);

        List<Appointment> pastAppointments = selectedClient.getPastAppointments();
        if (pastAppointments == null || pastAppointments.isEmpty()) {
            clientDetailsNoPastApptsTV.setVisibility(View.VISIBLE);
            clientDetailsPastApptsLV.setVisibility(View.GONE);
        } else {
            // The "view all" link only appears when there are more than 3 past appointments; this
            // branch never hides it again.
            if (pastAppointments.size() > 3) {
                clientDetailsPastApptsViewAllTV.setVisibility(View.VISIBLE);
            }
            // This reverses the client's own list in place, so the list view shows the
            // appointments in the opposite order from the one the server returned.
            Collections.reverse(pastAppointments);
            final ClientApptArrayAdapter pastApptsAdapter = new ClientApptArrayAdapter(this, 0, pastAppointments, true);
            clientDetailsPastApptsLV.setAdapter(pastApptsAdapter);
            clientDetailsNoPastApptsTV.setVisibility(View.GONE);
            clientDetailsPastApptsLV.setVisibility(View.VISIBLE);
        }

        final BeautyScript lastDraft = selectedClient.getDraftBeautyScript();
        // The draft section shows the "last saved" label plus the draft's saved date, followed by
        // one 130dp thumbnail per draft product with a 5dp right margin.
        if (lastDraft != null) {
            String lastSavedDate = getString(R.string.last_saved);
            lastSavedDate += " " + LoxaBeautyDateUtils.getStringifiedDate(lastDraft.getSavedAt(), LoxaBeautyDateUtils.CLIENT_PRODUCT_REC_FORMAT);
            clientDetailsLastSavedDateTV.setText(lastSavedDate);
            // Clears the thumbnails from an earlier run before adding new ones; the no-draft
            // branch below clears them as well.
            clientDetailsLastSavedProdRecLL.removeAllViewsInLayout();
            int size = LoxaBeautyUtils.dpToPx(130);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            final int margin = LoxaBeautyUtils.dpToPx(5);
            layoutParams.setMargins(0, 0, margin, 0);

            List<Product> lastSavedProdRec = lastDraft.getProducts();
            if (lastSavedProdRec != null) {
                for (final Product draftBeautyScriptProduct : lastSavedProdRec) {
                    // Uses the full image URL when there is one and falls back to the thumbnail;
                    // products with neither get no view.
                    String productImage = !TextUtils.isEmpty(draftBeautyScriptProduct.getImageUrl()) ? draftBeautyScriptProduct.getImageUrl() : draftBeautyScriptProduct.getThumbnail();
                    if (!TextUtils.isEmpty(productImage)) {
                        final ImageView draftBeautyScriptProductIV = new ImageView(this);
                        draftBeautyScriptProductIV.setLayoutParams(layoutParams);
                        ImageService.getInstance().showImageFromUrlCenterCropped(productImage, draftBeautyScriptProductIV);
                        draftBeautyScriptProductIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(ClientDetailsActivity.this, false);
                                loadingDialog.show();

                                // The draft only holds a product summary, so the full product is
                                // fetched by id before its detail screen opens with it as the
                                // "item" extra.
                                ProductService.getInstance().load(draftBeautyScriptProduct.getId(), new Response<Product>() {

                                    @Override
                                    public void onSuccess(Product product) {
                                        loadingDialog.dismiss();

                                        final Intent intent = new Intent(ClientDetailsActivity.this, ProductDetailsActivity.class);
                                        intent.putExtra("item", product);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        loadingDialog.dismiss();

                                        if (errorMessage.equals("Unauthorized")) {
                                            goToPreSignInActivity(ClientDetailsActivity.this);
                                        } else {
                                            LoxaBeautyDialogUtils.showCustomDialog(ClientDetailsActivity.this, errorMessage);
                                        }
                                    }
                                });
                            }
                        });
                        clientDetailsLastSavedProdRecLL.addView(draftBeautyScriptProductIV);
                    }
                }
            }

            clientDetailsNoLastSavedRecTV.setVisibility(View.GONE);
            clientDetailsLastSavedRecLL.setVisibility(View.VISIBLE);
        } else {
            clientDetailsLastSavedProdRecLL.removeAllViewsInLayout();

            clientDetailsNoLastSavedRecTV.setVisibility(View.VISIBLE);
            clientDetailsLastSavedRecLL.setVisibility(View.GONE);
        }

        List<BeautyScript> pastProdRec = selectedClient.getPastBeautyScripts();
        if (pastProdRec == null || pastProdRec.isEmpty()) {
            clientDetailsNoPastProdRecTV.setVisibility(View.VISIBLE);
            clientDetailsPastProdRecLV.setVisibility(View.GONE);
        } else {
            // Same more-than-3 rule and same in-place reversal as the past-appointments list.
            if (pastProdRec.size() > 3) {
                clientDetailsPastProdRecViewAllTV.setVisibility(View.VISIBLE);
            }
            Collections.reverse(pastProdRec);
            final ClientProdRecArrayAdapter pastProdRecAdapter = new ClientProdRecArrayAdapter(this, 0, pastProdRec, true);
            clientDetailsPastProdRecLV.setAdapter(pastProdRecAdapter);
            clientDetailsNoPastProdRecTV.setVisibility(View.GONE);
            clientDetailsPastProdRecLV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Intent that EndCallListener gets when a call ends; it reopens this screen for the same
     * client. CLEAR_TOP brings an existing instance forward instead of stacking a new one. It
     * needs selectedClient to be non-null, which loadClientDetails ensures before calling it.
     */
    private Intent getResumeAppIntent() {
        Intent intent = new Intent(this, ClientDetailsActivity.class);
        intent.putExtra("client", selectedClient.getClientId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Layout click handler: the first dialog button takes a photo, the second picks one from the
     * device.
     */
    public void addPhoto(View view) {
        LoxaBeautyDialogUtils.getAddPhotoAlertDialog(this, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                takePhoto();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                selectPhoto();
            }
        }).show();
    }

    private void takePhoto() {
        // When permission is missing, hasPermission is handed TAKE_PHOTO as its request code, and
        // onRequestPermissionsResult calls takePhoto again once the permissions are granted.
        if (PermissionService.getInstance().hasPermission(this, TAKE_PHOTO, null)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no camera app, or when the file cannot be created, nothing is launched and
            // nothing is shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File imageFile = LoxaBeautyUtils.createJpgImageFile();
                // Continue only if the File was successfully created
                if (imageFile != null) {
                    clientMediaPath = imageFile.getAbsolutePath();
                    // The camera gets a content URI for the file; the upload later reads the same
                    // file through the absolute path stored just above.
                    Uri photoUri = LoxaBeautyUtils.getUriFromFile(ClientDetailsActivity.this, imageFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, TAKE_PHOTO);
                }
            }
        }
    }

    private void selectPhoto() {
        // Opens a chooser for picking a JPEG; the chosen URI comes back to onActivityResult as the
        // intent data.
        if (PermissionService.getInstance().hasPermission(this, SELECT_PHOTO, null)) {
            Intent intent = new Intent();
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(
                    Intent.createChooser(
                            intent,
                            getString(R.string.select_a_photo)
                    ),
                    SELECT_PHOTO
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case TAKE_PHOTO:
            case SELECT_PHOTO: {
                reloadClient = false;
                if (resultCode == RESULT_OK) {
                    // For a pick, the path comes from the returned URI. For the camera, the intent
                    // has no data and the path stored in takePhoto is used as is.
                    if (requestCode == SELECT_PHOTO && intent != null) {
                        Uri fileUri = intent.getData();
                        clientMediaPath = LoxaBeautyUtils.getAbsPathFromUri(fileUri);
                    }
                    if (selectedClient != null && clientMediaPath != null) {
                        Integer clientId = selectedClient.getClientId();
                        // The upload sends a downscaled copy rather than the original. Once the
                        // upload succeeds, the downscaled cache is cleared.
                        File clientMediaFile = ImageService.getInstance().getDownScaledImage(clientMediaPath);
                        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
                        loadingDialog.show();
                        ClientService.getInstance().addClientMedia(clientId, clientMediaFile, new SimpleResponse() {

                            @Override
                            public void onSuccess() {
                                ImageService.getInstance().clearDownscaledImagesCache();

                                reloadClient = true;
                                // The upload's own dialog is passed on, so it stays visible until
                                // the reload finishes.
                                loadClient(loadingDialog);

                                setResult(EDITED_CLIENT);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                loadingDialog.dismiss();

                                if (errorMessage.equals("Unauthorized")) {
                                    goToPreSignInActivity(ClientDetailsActivity.this);
                                } else {
                                    LoxaBeautyDialogUtils.showCustomDialog(ClientDetailsActivity.this, errorMessage);
                                }
                            }
                        });
                    }
                } else {
                    // Any result other than OK, including a plain cancel, drops the pending path
                    // and shows the could-not-load-photo dialog.
                    clientMediaPath = null;
                    LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_load_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            }
            case SAVE_CLIENT: {
                if (resultCode == RESULT_OK) {
                    final Dialog myLoadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
                    myLoadingDialog.show();

                    // The dialog is shown here and handed to loadClient, which dismisses it once
                    // the reload finishes.
                    loadClient(myLoadingDialog);

                    setResult(EDITED_CLIENT);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case TAKE_PHOTO:
                // The camera request has to come back with exactly two results, both granted;
                // anything else goes to the denied-permissions handling with the take-photo
                // warning.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.take_photo_permissions_warning));
                }
                break;
            case SELECT_PHOTO:
                // For the picker, only the first result has to be granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPhoto();
                } else {
                    PermissionService.getInstance().manageDeniedPermissions(this, permissions, getString(R.string.select_photo_permissions_warning));
                }
                break;
        }
    }

    /**
     * The dialer opens with the number filled in, and the user places the call. Call-state
     * listening starts just before, so EndCallListener can bring this screen back when the call
     * ends.
     */
    public void callClient(View view) {
        if (selectedClient == null) {
            return;
        }

        String clientPhone = selectedClient.getPhone();
        if (!TextUtils.isEmpty(clientPhone)) {
            // endCallListener is created in loadClientDetails; a non-null selectedClient means
            // that method has already run for it.
            telephonyManager.listen(endCallListener, PhoneStateListener.LISTEN_CALL_STATE);

            final String uri = "tel:" + clientPhone;
            startActivity(
                    new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse(uri)
                    )
            );
        }
    }

    public void textClient(View view) {
        if (selectedClient == null) {
            return;
        }
        String clientPhone = selectedClient.getPhone();

        if (!TextUtils.isEmpty(clientPhone)) {
            final String uri = TextHelper.concatTwo("sms:", clientPhone);

            // The SMS app opens with the "[STYLIST]" tag and a newline already in the body. When
            // no app can handle the sms: URI, a dialog is shown instead of the activity being
            // started.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            intent.putExtra("sms_body", "[STYLIST]\n");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_a_sms_client_app_installed);
            }
        }
    }

    public void emailClient(View view) {
        if (selectedClient == null) {
            return;
        }

        String clientEmail = selectedClient.getEmail();
        if (!TextUtils.isEmpty(clientEmail)) {
            // The email app opens with "[STYLIST]" as the subject. A missing email app is caught
            // as ActivityNotFoundException, unlike textClient, which checks resolveActivity first.
            final String uri = TextHelper.concatTwo("mailto:", clientEmail);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.putExtra(Intent.EXTRA_SUBJECT, "[STYLIST]");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_find_an_email_client_app);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceStateId = savedInstanceState.getString("savedInstanceStateId", null);
        if (savedInstanceStateId != null) {
            HashMap restoredMap = InstanceStateService.getInstance().restoreInstanceState(savedInstanceStateId);
            if (restoredMap != null) {
                selectedClient = (Client) InstanceStateService.getInstance().getObjectFromString((String) restoredMap.get("client"), Client.class);
                selectedApptClient = (ClientList) InstanceStateService.getInstance().getObjectFromString((String) restoredMap.get("clientList"), ClientList.class);
                clientMediaPath = (String) restoredMap.get("path");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both objects are serialized to strings and stored in InstanceStateService along with the
        // pending photo path; only the key goes into outState.
        HashMap attributes = new HashMap<String, String>();
        attributes.put("client", InstanceStateService.getInstance().getStringFromObject(selectedClient));
        attributes.put("clientList", InstanceStateService.getInstance().getStringFromObject(selectedApptClient));
        attributes.put("path", clientMediaPath);

        // The id is generated once and then reused, so later saves overwrite the same entry.
        if (savedInstanceStateId == null) {
            savedInstanceStateId = UUID.randomUUID().toString();
        }
        InstanceStateService.getInstance().saveInstanceState(savedInstanceStateId, attributes);

        outState.putString("savedInstanceStateId", savedInstanceStateId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Puts this client in the shared bag and clears the bag's id before opening the beauty-script
     * screen. Unlike checkLastSavedProdRec, any products already in the bag are kept.
     */
    public void sendBeautyScript(View view) {
        if (selectedClient == null) {
            return;
        }

        CacheService.getInstance().getMyBag().setClient(selectedClient);
        CacheService.getInstance().getMyBag().setId(null);

        startActivity(new Intent(this, BeautyScriptActivity.class));
    }

    public void checkLastSavedProdRec(View view) {
        if (selectedClient == null) {
            return;
        }

        BeautyScript draftBeautyScript = selectedClient.getDraftBeautyScript();
        if (draftBeautyScript != null) {
            final MyBag myBag = CacheService.getInstance().getMyBag();
            // The bag is cleared first, so nothing from an earlier script mixes with the draft's
            // id, client, message and products.
            myBag.clear();
            myBag.setId(draftBeautyScript.getId());
            myBag.setClient(selectedClient);
            myBag.setMessage(draftBeautyScript.getMessage());
            myBag.clearAndAddProducts(draftBeautyScript.getProducts());
            startActivity(new Intent(this, BeautyScriptActivity.class));
        }
    }

    /**
     * Click handler for a row of the past-scripts list. It assumes the clicked view's parent is
     * that ListView, maps the view to its adapter position and opens the resend screen with the
     * script id. A view that is not a current child gives INVALID_POSITION and does nothing.
     */
    public void checkPastProdRec(View view) {
        ListView pastProdRecLV = (ListView) view.getParent();
        if (pastProdRecLV != null) {
            int position = pastProdRecLV.getPositionForView(view);
            if (position != ListView.INVALID_POSITION) {
                ClientProdRecArrayAdapter pastProdRecAdapter = (ClientProdRecArrayAdapter) pastProdRecLV.getAdapter();
                BeautyScript pastProdRec = pastProdRecAdapter.getItem(position);
                if (pastProdRec != null) {
                    Intent resendBeautyScriptIntent = new Intent(this, ResendBeautyScriptActivity.class);
                    resendBeautyScriptIntent.putExtra("scriptId", pastProdRec.getId());
                    startActivity(resendBeautyScriptIntent);
                }
            }
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Opens the edit screen for a result; when it returns OK, onActivityResult reloads the client
     * under SAVE_CLIENT.
     */
    public void editClient(View view) {
        if (selectedClient == null) {
            return;
        }

        Intent intent = new Intent(this, EditClientActivity.class);

        final Bundle data = new Bundle();
        data.putParcelable("client", selectedClient);
        setData(intent, data);
        startActivityForResult(intent, SAVE_CLIENT);
    }

    public void checkoutClient(View view) {
        if (selectedClient == null) {
            return;
        }

        // The shared cart holds the client that QuickPayActivity works with.
        CacheService.getInstance().getCart().setClient(selectedClient);

        startActivity(new Intent(this, QuickPayActivity.class));
    }

    public void scheduleAppointment(final View view) {
        // The summary is built from the full record only when none was restored, so a restored
        // summary is used as is.
        if (selectedApptClient == null && selectedClient != null) {
            selectedApptClient = new ClientList(
                    selectedClient.getClientId(),
                    selectedClient.getFirstName(),
                    selectedClient.getLastName(),
                    selectedClient.getPhotoUrl()
            );
        }

        if (selectedClient == null) {
            return;
        }

        Intent intent = new Intent(this, AppointmentActivity.class);
        final Bundle data = new Bundle();
        // The appointment screen gets these fixed integer options along with the client summary
        // and a date built from the current time.
        data.putInt("caller", 2);
        data.putInt("scheduleVisualizationOption", 2);
        data.putParcelable("clientList", selectedApptClient);
        data.putSerializable("date", LoxaBeautyDateUtils.resetDateWithCurrentTime(null));
        setData(intent, data);
        startActivity(intent);
    }

    /**
     * Opens the full history by client id, and only when the loaded client has at least one past
     * appointment.
     */
    public void viewAllPastAppts(View view) {
        if (selectedClient == null) {
            return;
        }

        List<Appointment> pastAppointments = selectedClient.getPastAppointments();
        if (pastAppointments != null && !pastAppointments.isEmpty()) {
            final Intent intent = new Intent(this, AppointmentHistoryActivity.class);
            intent.putExtra("client", selectedClient.getClientId());
            startActivity(intent);
        }
    }

    /**
     * Same rule as viewAllPastAppts: opens the full list only when there is at least one past
     * beauty script.
     */
    public void viewAllPastBeautyScripts(View view) {
        if (selectedClient == null) {
            return;
        }

        List<BeautyScript> pastBeautyScripts = selectedClient.getPastBeautyScripts();
        if (pastBeautyScripts != null && !pastBeautyScripts.isEmpty()) {
            final Intent intent = new Intent(this, PastBeautyScriptsActivity.class);
            intent.putExtra("client", selectedClient.getClientId());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Switches the listener to LISTEN_NONE so call-state events stop reaching a destroyed
        // activity. The null check covers a client that never loaded.
        if (endCallListener != null) {
            telephonyManager.listen(endCallListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
}
