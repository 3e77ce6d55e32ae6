/*
 * Shows the signed-in stylist's profile and salon details, and lets the user replace the profile
 * photo or open the edit screen. onCreate calls retrieveProfileSetting, which loads the Stylist
 * from StylistService, stores it as the app's logged-in stylist and fills the views. The same
 * reload runs when the edit screen returns RESULT_OK. A photo change runs through changePhoto,
 * then takePhoto or selectPhoto, then onActivityResult, then updateProfilePicture. Across these
 * calls the file path travels in profilePhotoPath, which is kept across recreation through the
 * saved instance state. Permission results with request codes 1 and 2 retry the camera and gallery
 * paths.
 */
package com.jaldalix.stylist.view.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Professions;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.service.PreferencesService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class ProfileSettingsActivity extends CustomAppCompatActivity {

  public static final String TAG = ProfileSettingsActivity.class.getName();

  /**
   * Request code for the edit screen. A RESULT_OK under this code triggers a fresh load of the
   * profile.
   */
  public static final int EDIT_PROFILE = 1;

  public ImageView profileSettingsProfilePhotoIV;
  public TextView profileSettingsNameTV;
  public TextView profileSettingsPhoneTV;
  public TextView profileSettingsSalonNameTV;
  public TextView profileSettingsSalonAddressTV;
  public TextView profileSettingsSalonPhoneTV;
  public TextView profileSettingsCosmetologyNumberTV;
  public TextView profileSettingsSalonRoleTV;
  public TextView profileSettingUserEmailTV;

  public ToolbarFragment toolbarFragment;

  /**
   * Bundle key under which profilePhotoPath is saved and restored.
   */
  private static final String PATH = "path";
  /**
   * Request codes for the camera and the gallery. They must differ from EDIT_PROFILE and from each
   * other, because onActivityResult routes on them.
   */
  public static final int TAKE_PHOTO = 2;
  public static final int SELECT_PHOTO = 3;
  /**
   * Path of the photo being applied. takePhoto sets it before the camera starts, or it is taken
   * from the picked image's Uri. updateProfilePicture reads it, and it is cleared when a photo
   * request does not return RESULT_OK.
   */
  public String profilePhotoPath;

  /**
   * For the Canada flavor, inserts a space after the first three characters when the code has
   * none, so "A1B2C3" becomes "A1B 2C3". Codes that already contain a space, and all codes outside
   * that flavor, are returned unchanged.
   */
  private String getFormatedZipcode(String zipcode) {
    if (!zipcode.contains(" ") && LoxaBeautyApp.getInstance().isCanadaFlavor()) {
      String s1 = zipcode.substring(0, 3);
      String s2 = zipcode.substring(3);
      return s1 + " " + s2;
    }
    return zipcode;
  }

  /**
   * Fills the views from a Stylist; a null stylist leaves the screen unchanged. The photo is
   * loaded only when a URL exists, so an empty URL keeps whatever the image view already shows.
   */
  private void loadProfileSetting(Stylist stylist) {
    if (stylist != null) {
      String profilePicture = stylist.getProfilePictureUrl();
      if (!TextUtils.isEmpty(profilePicture)) {
        ImageService.getInstance().showRoundedImageFromUrl(profilePicture, profileSettingsProfilePhotoIV);
      }

      profileSettingsNameTV.setText(stylist.getFullName());
      profileSettingsPhoneTV.setText(LoxaBeautyUtils.maskPhoneNumber(stylist.getPhoneNumber()));
      profileSettingsCosmetologyNumberTV.setText(stylist.getLicense());
      profileSettingUserEmailTV.setText(stylist.getEmail());
      Professions professions = stylist.getProfessionList();
      if (professions != null) {
        profileSettingsSalonRoleTV.setText(professions.getProfessions());
      }

      Salon salon = stylist.getSalon();
      if (salon != null) {
        profileSettingsSalonNameTV.setText(salon.getName());

        // Builds two lines: address1 and address2 joined by a space, then "city, state zip", with
        // the zip passed through getFormatedZipcode.
        StringBuilder stringBuilder = new StringBuilder(salon.getAddress1()).append(" ").append(salon.getAddress2())
            .append("\n").append(salon.getCity()).append(", ").append(salon.getState()).append(" ")
            .append(getFormatedZipcode(salon.getZip()));
        profileSettingsSalonAddressTV.setText(stringBuilder.toString());

        profileSettingsSalonPhoneTV.setText(LoxaBeautyUtils.maskPhoneNumber(salon.getPhone()));
      } else {
        // A stylist without a salon leaves the salon views as they were and shows a dialog
        // instead.
        LoxaBeautyDialogUtils.showCustomDialog(ProfileSettingsActivity.this, "No Salons Found");
      }
    }
  }

  /**
   * Starts its own API-call count of 1 on each call, since this activity has no onStart that does
   * so. Each of the two callbacks decreases it once.
   */
  private void retrieveProfileSetting() {
    initApiCallsTiming(1);

    final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
    loadingDialog.show();

    StylistService.getInstance().load(new Response<Stylist>() {

      @Override
      public void onSuccess(Stylist response) {
        loadingDialog.dismiss();
        // The fresh Stylist is stored app-wide before display, so updateProfilePicture later reads
        // this copy through getLoggedInStylist.
        LoxaBeautyApp.getInstance().updateLoggedInStylist(response);
        loadProfileSetting(response);
        decreaseApiCallsCount();
      }

      @Override
      public void onError(String message) {
        loadingDialog.dismiss();
        if (message.equals("Unauthorized")) {
          goToPreSignInActivity(ProfileSettingsActivity.this);
        } else {
          LoxaBeautyDialogUtils.showCustomDialog(ProfileSettingsActivity.this, message);
        }
        decreaseApiCallsCount();
      }
    });
  }

  private void selectPhoto() {
    // Request code 2 is the one onRequestPermissionsResult answers by calling selectPhoto again
    // once permission is granted. Nothing starts while hasPermission returns false.
    boolean hasPermission = PermissionService.getInstance().hasPermission(this, 2, null);
    if (hasPermission) {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_PICK);
      startActivityForResult(Intent.createChooser(intent, getString(R.string.select_a_photo)), SELECT_PHOTO);
    }
  }

  private void takePhoto() {
    // Uses request code 1, whose permission result needs two grants before takePhoto is retried.
    boolean hasPermission = PermissionService.getInstance().hasPermission(this, 1, null);
    if (hasPermission) {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (intent.resolveActivity(getPackageManager()) != null) {
        // The camera writes into this new file, so its path is recorded before launch. If no file
        // could be created, the camera is not started.
        File photoFile = LoxaBeautyUtils.createJpgImageFile();
        if (photoFile != null) {
          profilePhotoPath = photoFile.getAbsolutePath();
          // EXTRA_OUTPUT takes a Uri for the file, obtained through
          // LoxaBeautyUtils.getUriFromFile, telling the camera app where to write the image.
          intent.putExtra(MediaStore.EXTRA_OUTPUT, LoxaBeautyUtils.getUriFromFile(this, photoFile));
          startActivityForResult(intent, TAKE_PHOTO);
        }
      }
    }
  }

  /**
   * Downscales the chosen photo and uploads it. When the stored stylist has no profile picture
   * URL, the picture is created; otherwise the existing picture is replaced by its gallery id. On
   * success the original path is saved in preferences and shown in the view, and the downscaled
   * cache is cleared. Errors follow the same "Unauthorized" rule as the profile load.
   */
  private void updateProfilePicture() {
    final Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();

    final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
    loadingDialog.show();

    if (profilePhotoPath != null) {
      File downScaledFile = ImageService.getInstance().getDownScaledImage(profilePhotoPath);
      // If downscaling produced no file or no stylist is stored, the loading dialog is closed
      // without any upload.
      if (downScaledFile != null && stylist != null) {
        // Set profile picture
        if (TextUtils.isEmpty(stylist.getProfilePictureUrl())) {
          StylistService.getInstance().setProfilePicture(downScaledFile, new SimpleResponse() {

            @Override
            public void onSuccess() {
              loadingDialog.dismiss();
              // The full-size original path, not the downscaled copy, is what gets saved and
              // displayed.
              PreferencesService.getInstance().saveUpdatedProfilePhoto(profilePhotoPath);
              ImageService.getInstance().showRoundedImageFromPath(profilePhotoPath, profileSettingsProfilePhotoIV);
              // The downscaled file has already been uploaded, so the cache of downscaled images
              // is emptied.
              ImageService.getInstance().clearDownscaledImagesCache();
            }

            @Override
            public void onError(String message) {
              loadingDialog.dismiss();
              if (message.equals("Unauthorized")) {
                goToPreSignInActivity(ProfileSettingsActivity.this);
              } else {
                LoxaBeautyDialogUtils.showCustomDialog(ProfileSettingsActivity.this, message);
              }
            }
          });

        } else {
          // Update profile picture
          Integer profilePictureId = stylist.getGallery().getId();
          // An existing picture is replaced using the id of the stylist's gallery entry rather
          // than created again.
          StylistService.getInstance().updateProfilePicture(profilePictureId, downScaledFile, new SimpleResponse() {

            @Override
            public void onSuccess() {
              loadingDialog.dismiss();
              PreferencesService.getInstance().saveUpdatedProfilePhoto(profilePhotoPath);
              ImageService.getInstance().showRoundedImageFromPath(profilePhotoPath, profileSettingsProfilePhotoIV);
              ImageService.getInstance().clearDownscaledImagesCache();
            }

            @Override
            public void onError(String message) {
              loadingDialog.dismiss();
              if (message.equals("Unauthorized")) {
                goToPreSignInActivity(ProfileSettingsActivity.this);
              } else {
                LoxaBeautyDialogUtils.showCustomDialog(ProfileSettingsActivity.this, message);
              }
            }
          });
        }
      } else {
        loadingDialog.dismiss();
      }
    }
  }

  @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  public void changePhoto(View view) {
    // The first listener passed leads to the camera path and the second to the gallery path. Each
    // one dismisses the dialog before starting.
    LoxaBeautyDialogUtils.getAddPhotoAlertDialog(this, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        takePhoto();
      }

    }, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        selectPhoto();
      }
    }).show();
  }

  public void editProfileSettings(View view) {
    Intent intent = new Intent(this, EditProfileSettingsActivity.class);
    // Started for a result, so that a RESULT_OK under EDIT_PROFILE reloads the profile from the
    // server.
    startActivityForResult(intent, EDIT_PROFILE);
  }

  public void goBack(View view) {
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Uri selectedImage = null;
    // Only RESULT_OK results take effect. Any other result for the camera or gallery drops the
    // pending path and shows an error, while a cancelled edit does nothing.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      case EDIT_PROFILE:
        retrieveProfileSetting();
        break;
      case TAKE_PHOTO:
        // The captured image is read from profilePhotoPath, which takePhoto set, not from data.
        if (profilePhotoPath != null) {
          updateProfilePicture();
        }
        break;
      case SELECT_PHOTO:
        if (data != null) {
          selectedImage = data.getData();

          // Converts the picked Uri to a file path. A null result skips the upload.
          profilePhotoPath = LoxaBeautyUtils.getAbsPathFromUri(selectedImage);
          if (profilePhotoPath != null) {
            updateProfilePicture();
          }
        }
        break;
      }
    } else {
      if (requestCode == TAKE_PHOTO || requestCode == SELECT_PHOTO) {
        profilePhotoPath = null;
        LoxaBeautyDialogUtils.showCustomDialog(this, R.string.could_not_load_photo);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_settings);

    profileSettingsProfilePhotoIV = (ImageView) findViewById(R.id.profileSettingsProfilePhotoIV);
    profileSettingsNameTV = (TextView) findViewById(R.id.profileSettingsNameTV);
    profileSettingsPhoneTV = (TextView) findViewById(R.id.profileSettingsPhoneTV);
    profileSettingsSalonNameTV = (TextView) findViewById(R.id.profileSettingsSalonNameTV);
    profileSettingsSalonAddressTV = (TextView) findViewById(R.id.profileSettingsSalonAddressTV);
    profileSettingsSalonPhoneTV = (TextView) findViewById(R.id.profileSettingsSalonPhoneTV);
    profileSettingsCosmetologyNumberTV =
        (TextView) findViewById(R.id.profileSettingsCosmetologyNumberTV);
    profileSettingsSalonRoleTV = (TextView) findViewById(R.id.profileSettingsSalonRoleTV);
    profileSettingUserEmailTV = (TextView) findViewById(R.id.profileSettingUserEmailTV);

    toolbarFragment =
        (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.profileSettingsToolbarFragment);

    retrieveProfileSetting();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    // Code 1 is the camera check from takePhoto and needs exactly two results, both granted. Code
    // 2 is the gallery check from selectPhoto and needs its first result granted. Denials go to
    // PermissionService along with the matching warning text.
    if (requestCode == 1) {
      if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
          && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
        takePhoto();
      } else {
        PermissionService.getInstance().manageDeniedPermissions(this, permissions,
            getString(R.string.take_photo_permissions_warning));
      }

    } else if (requestCode == 2) {
      if ((grantResults.length > 0)
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        selectPhoto();
      } else {
        PermissionService.getInstance().manageDeniedPermissions(this, permissions,
            getString(R.string.select_photo_permissions_warning));
      }
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores the pending photo path, so a camera result arriving after recreation still finds
    // the file.
    profilePhotoPath = savedInstanceState.getString(PATH);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Unlike the other settings screens, this onResume decreases no API-call count; the callbacks
    // in retrieveProfileSetting do that.
    toolbarFragment.updateToolbarIcons(TAG);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saved before super so the path survives if the activity is destroyed while the camera or
    // gallery is open.
    outState.putString(PATH, profilePhotoPath);
    super.onSaveInstanceState(outState);
  }
}
