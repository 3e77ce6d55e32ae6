/*
 * Collects the stylist's first name, last name, optional phone number and optional profile photo
 * during account activation, with the text fields prefilled from intent extras. On continue, the
 * input is checked and sent as a Stylist update through StylistService. Only after that update
 * succeeds is the chosen photo downscaled and uploaded, and the screen then moves on to
 * BusinessInfoActivity whether or not the upload worked. The photo comes from the camera or a
 * gallery pick, and onActivityResult either shows it or resets it. profilePhotoPath is the shared
 * state: the pickers set it, the result handler reads or clears it, it survives recreation through
 * the saved state, and the upload reads it.
 */
package com.jaldalix.stylist.view.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class VerifyAccountActivity extends CustomAppCompatActivity
{
    public static final String TAG = VerifyAccountActivity.class.getName();
    public static final String LOGIN_INFO = "logininfo";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String PHONE = "phone";
    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_PHOTO = 2;

    public EditText firstName;
    public EditText lastName;
    public EditText phone;
    public ImageView profilePhoto;
    /**
     * Null means no photo is chosen. For the camera it is set before launch, because the result
     * handler needs it to find the written file.
     */
    public String profilePhotoPath;

    /**
     * Picks the flavor-specific terms and privacy URLs and fills them, terms first, into the
     * format string, which is then turned into HTML.
     */
    private Spanned getTosHtml()
    {
        String termsUrl;
        String privacyUrl;

        if (LoxaBeautyApp.getInstance().isCanadaFlavor()) {
            termsUrl = getString(R.string.terms_of_use_canada_url);
            privacyUrl = getString(R.string.privacy_policy_canada_url);
        } else {
            termsUrl = getString(R.string.terms_of_use_url);
            privacyUrl = getString(R.string.privacy_policy_url);
        }

        return LoxaBeautyUtils.fromHtml(
                String.format(getString(R.string.create_account_terms_and_cond_desc),
                        termsUrl,
                        privacyUrl));
    }

    private void goToBusinessInfo()
    {
        Intent intent = new Intent(VerifyAccountActivity.this, BusinessInfoActivity.class);
        // Passes the LOGIN_INFO parcel on unchanged, and finishes this screen so that back does
        // not return to it.
        intent.putExtra(LOGIN_INFO, (Parcelable) getIntent()
                .getParcelableExtra(LOGIN_INFO));
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing unless the permission check passes. The chosen image comes back to
     * onActivityResult under SELECT_PHOTO.
     */
    private void selectPhoto()
    {
        // 2 is the storage permission request code
        if (PermissionService
                .getInstance()
                .hasPermission(this,
                        2,
                        null))
        {
            Intent selectPhotoIntent = new Intent();
            selectPhotoIntent.setType("image/*");
            selectPhotoIntent.setAction(Intent.ACTION_PICK);
            selectPhotoIntent = Intent.createChooser(selectPhotoIntent, getString(R.string.select_a_photo));
            startActivityForResult(selectPhotoIntent, SELECT_PHOTO);
        }
    }

    private void takePhoto()
    {
        // 1 is the camera permission request code
        if (PermissionService
                .getInstance()
                .hasPermission(this,
                        1,
                        null))
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // If no app can handle image capture, nothing happens.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                File photoFile = LoxaBeautyUtils.createJpgImageFile();

                if (photoFile != null)
                {
                    // The path is stored before launch because the camera writes to EXTRA_OUTPUT,
                    // and onActivityResult shows the image from this field.
                    profilePhotoPath = photoFile.getAbsolutePath();
                    Uri photoURI = LoxaBeautyUtils
                            .getUriFromFile(this, photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Expects the loading dialog to be showing. Every branch dismisses it and ends at
     * goToBusinessInfo, but on error only after the user clicks the dialog.
     */
    private void uploadProfilePhoto(final Dialog loadingDialog)
    {
        if (profilePhotoPath == null)
        {
            loadingDialog.dismiss();
            goToBusinessInfo();
            return;
        }

        // A null downscaled file skips the upload and continues without a photo.
        File file = ImageService.getInstance().getDownScaledImage(profilePhotoPath);

        if (file == null)
        {
            loadingDialog.dismiss();
            goToBusinessInfo();
            return;
        }

        StylistService.getInstance().setProfilePicture(file, new SimpleResponse()
        {
            @Override
            public void onSuccess()
            {
                // The downscaled-image cache is cleared only after a successful upload.
                ImageService.getInstance().clearDownscaledImagesCache();
                loadingDialog.dismiss();
                goToBusinessInfo();
            }

            @Override
            public void onError(String error)
            {
                loadingDialog.dismiss();
                // An upload failure does not block registration: the error is shown and the flow
                // continues once it is dismissed.
                LoxaBeautyDialogUtils.showCustomDialog(VerifyAccountActivity.this, error, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        goToBusinessInfo();
                    }
                });
            }
        });
    }

    public void addPhoto(View view)
    {
        // The first listener starts the camera and the second opens the gallery picker.
        LoxaBeautyDialogUtils.getAddPhotoAlertDialog(this, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                takePhoto();
            }
        }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                selectPhoto();
            }
        }).show();
    }

    @Override
    public void attachBaseContext(Context context)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    public void goBack(View view)
    {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, or a missing path or data, falls through to the reset
        // below. For example, cancelling the camera shows the placeholder, sets the path to null
        // and shows the could-not-load dialog.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                if (profilePhotoPath != null) {
                    ImageService
                            .getInstance()
                            .showRoundedImageFromPath(profilePhotoPath,
                                    profilePhoto);
                    return;
                }
            } else if (requestCode == SELECT_PHOTO) {
                if (data != null) {
                    Uri uri = data.getData();

                    // Resolves the picked content URI to a file path. A null path is treated as a
                    // failure below.
                    profilePhotoPath = LoxaBeautyUtils.getAbsPathFromUri(uri);

                    if (profilePhotoPath != null) {
                        ImageService
                                .getInstance()
                                .showRoundedImageFromPath(profilePhotoPath, profilePhoto);
                        return;
                    }
                }
            }
        }

        profilePhoto.setImageResource(R.drawable.no_profile_photo);
        profilePhotoPath = null;
        LoxaBeautyDialogUtils.showCustomDialog(VerifyAccountActivity.this,
                Integer.valueOf(R.string.could_not_load_photo));
    }

    @Override
    public void onBackPressed()
    {
        // Navigates to the dashboard, passing the appLinkId extra, before the default back
        // handling finishes this screen.
        LoxaBeautyUtils.goToDashboard(this, getIntent().getStringExtra("appLinkId"));

        super.onBackPressed();
    }

    public void onContinue(View view)
    {
        final String tFirstName = firstName.getText().toString().trim();
        final String tLastName = lastName.getText().toString().trim();
        // Removes formatting characters such as brackets, slashes, hyphens, dots, plus signs and
        // spaces. For example, "(555) 123-4567" becomes "5551234567", 10 characters, which passes;
        // "+1 555 123 4567" becomes "15551234567", 11 characters, which is rejected.
        final String tPhone = phone.getText().toString().trim().replaceAll("[(/)\\-N,.*;#+ ]", "");

        if (TextUtils.isEmpty(tFirstName) || TextUtils.isEmpty(tLastName)) {
            LoxaBeautyDialogUtils.showCustomDialog(VerifyAccountActivity.this, Integer.valueOf(R.string.please_fill_in_your_full_name));
            return;
        }

        // The phone number is optional: an empty value skips the length check and is sent as an
        // empty string.
        if (!tPhone.isEmpty()) {
            if (10 != tPhone.length()) {
                LoxaBeautyDialogUtils.showCustomDialog(VerifyAccountActivity.this, Integer.valueOf(R.string.phone_number_length));
                return;
            }
        }

        Stylist stylist = new Stylist();

        stylist.setFirstName(tFirstName);
        stylist.setLastName(tLastName);
        stylist.setPhoneNumber(tPhone);

        stylist.setTimeZone(LoxaBeautyUtils.getCurrentTimeZone());

        // The same dialog is handed to uploadProfilePhoto, which is responsible for dismissing it
        // on success.
        final Dialog loading = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loading.show();

        StylistService.getInstance().update(stylist, new SimpleResponse()
        {

            @Override
            public void onError(String message)
            {
                loading.dismiss();
                LoxaBeautyDialogUtils.showCustomDialog(VerifyAccountActivity.this, message);
            }

            @Override
            public void onSuccess()
            {
                // The photo is uploaded only after the profile update succeeds. On error the user
                // stays on this screen and can retry.
                uploadProfilePhoto(loading);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account);

        recordCustomUrbanEvent(
                EventCategory.ACCOUNT_ACTIVATION.getName(),
                "started",
                1);

        firstName = (EditText) findViewById(R.id.verifyAccountFirstNameET);
        lastName = (EditText) findViewById(R.id.verifyAccountLastNameET);
        phone = (EditText) findViewById(R.id.verifyAccountPhoneET);
        // The watcher inserts formatting as the user types; onContinue strips it again.
        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        profilePhoto = (ImageView) findViewById(R.id.verifyAccountProfilePhotoIV);
        TextView tos = (TextView) findViewById(R.id.verifyAccountTOS);

        // Fails fast if the layout does not contain every expected view.
        if (firstName == null ||
                lastName == null ||
                phone == null ||
                profilePhoto == null ||
                tos == null) {
            throw new RuntimeException("Something wrong just happened");
        }

        firstName.setText(getIntent().getStringExtra(FIRST_NAME));
        lastName.setText(getIntent().getStringExtra(LAST_NAME));
        phone.setText(getIntent().getStringExtra(PHONE));

        tos.setText(getTosHtml());
        // LinkMovementMethod makes the HTML links in the terms text clickable.
        tos.setMovementMethod(LinkMovementMethod.getInstance());
        LoxaBeautyUtils.stripUnderlines(tos);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the path lets a camera result that arrives after the activity was recreated
        // still find its file.
        profilePhotoPath = savedInstanceState.getString("path");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Pairs with initApiCallsTiming(1) in onStart, so the count set at start is decremented
        // once the screen resumes.
        decreaseApiCallsCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved so that the camera file path survives if the activity is destroyed while the
        // camera app is open.
        outState.putString("path", profilePhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        initApiCallsTiming(1);
    }
}
