/*
 * Loads images into Android ImageViews through Glide and prepares downscaled, upright JPEG copies
 * of local photos. The URL-based show methods turn their photo argument into a Glide model: values
 * starting with "http" are used as URLs, with any credentials before "@" moved into a Basic
 * Authorization header, and other values are treated as server paths under the stored service base
 * URL, sent with the session token as a Bearer header. The thumbnail and rounded-URL methods
 * append a "?thumb=" query and resolve the photo as a server path, and the rounded methods draw
 * the decoded bitmap as a circle. getDownScaledImage writes into a cache subdirectory that
 * clearDownscaledImagesCache deletes on a background thread. All work uses the application context
 * held by the lazily created shared instance.
 */
package com.jaldalix.stylist.service;

import app.util.TextHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.jaldalix.sdk.BuildConfig;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.util.FileSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageService {

    /**
     * Name of the cache subdirectory that receives the files from getDownScaledImage;
     * clearDownscaledImagesCache deletes the same directory, so both depend on this one value.
     */
    public final String DOWNSCALED_IMAGES = "downscaled_images";
    public static final String TAG = ImageService.class.getName();
    /**
     * Application context rather than an Activity; it serves Glide, resources, animations and the
     * cache directory for the whole life of the shared instance.
     */
    public Context context;

    public static ImageService instance;

    /**
     * Reads the context from LoxaBeautyApp, so the application object must exist before the first
     * getInstance call.
     */
    public ImageService() {
        this.context = LoxaBeautyApp.getInstance().getApplicationContext();

        if (BuildConfig.TLS12_ONLY_KITKAT_ENABLED) {
        }
    }

    /**
     * Picks the power-of-two subsampling factor for the second BitmapFactory decode from the
     * bounds already read into options, and stops doubling before either side would fall below the
     * requested size. Example: 4000x3000 with 500x500 requested gives halves 2000x1500; factor 1
     * and then 2 pass the test (1500 and 750 are at least 500), factor 4 fails it (375), so 4 is
     * returned and the decode yields 1000x750.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // An image already within the requested size on both sides keeps factor 1 and is decoded
        // at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Resolves a server-relative photo path under the stored base URL and "/images", attaching the
     * stored session token as a Bearer Authorization header. It returns null for a null photo and
     * also when no session token is stored, so the caller's Glide request then gets a null model.
     */
    private GlideUrl getAbsPathGlideUrl(String photo) {

        if (photo == null) {
            return null;
        }

        String sessionToken = com.jaldalix.sdk.service.PreferencesService.getInstance().retrieveSession();
        String baseUrl = com.jaldalix.sdk.service.PreferencesService.getInstance().getServiceBaseUrl();
        // Falls back to a fixed host when no base URL is stored.
        baseUrl = (TextUtils.isEmpty(baseUrl)) ? "https://api.example" : baseUrl;

        if (!TextUtils.isEmpty(sessionToken)) {
            return new GlideUrl(TextHelper.concatThree(baseUrl, "/images", photo),
                    new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + sessionToken)
                            .build());
        }

        return null;
    }

    /**
     * Moves the basic HTTP auth credentials stored in the URL into an Authorization header
     * and returns the URL without them.
     */
    private GlideUrl getBasicHttpAuthenticatedGlideUrl(String imageUrl) {

        try {

            // Locate the position of the substrings on which we will calculate the
            // index to use in the creation of the new substrings containing username and password.

            // The index right after "://"
            int ixHttps = imageUrl.indexOf("://") + 3;

            // The index where the host part ends (first "/" after "://", or the end of the URL)
            int ixAuthorityEnd = imageUrl.indexOf("/", ixHttps);
            // With no path the authority runs to the end of the string, so the "@" search below
            // covers the whole remainder.
            if (ixAuthorityEnd < 0) {
                ixAuthorityEnd = imageUrl.length();
            }

            // The index of the "@" (end of the password)
            int ixAt = imageUrl.lastIndexOf("@", ixAuthorityEnd - 1);
            // Searching backwards from the end of the authority ignores any "@" in the path or
            // query; an "@" before ixHttps, or none at all (-1), means there are no credentials
            // and the URL is used as it stands.
            if (ixAt < ixHttps) {
                return new GlideUrl(imageUrl);
            }

            // The index at the last ":" before the "@" (end of the username)
            int ixLastColonRightToLeft = imageUrl.lastIndexOf(":", ixAt);

            // The original URL string without username and password
            String urlWithoutUsernameAndPassword = imageUrl.substring(0, ixHttps).concat(imageUrl.substring(ixAt + 1));

            // The username
            String username = imageUrl.substring(ixHttps, ixLastColonRightToLeft);

            // The password
            String password = imageUrl.substring(ixLastColonRightToLeft + 1, ixAt);

            // GlideUrl keys its cache on the URL string, so the entry is keyed without the
            // credentials, which travel only in the header.
            return new GlideUrl(urlWithoutUsernameAndPassword, new LazyHeaders.Builder()
                    .addHeader("Authorization", new BasicAuthorizationFactory(username, password))
                    .build());

        } catch (IndexOutOfBoundsException iobe) {
            // Any failed substring ends the load with a null model instead of an exception in the
            // caller.
            return null;
        }
    }

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls construct
     * only one.
     */
    public static synchronized ImageService getInstance() {
        if (instance == null) {
            instance = new ImageService();
        }

        return instance;
    }

    /**
     * Maps the EXIF Orientation tag of the file to the rotation in degrees that makes it upright:
     * 3 gives 180, 6 gives 90, 8 gives 270. Every other value, including the mirrored orientations
     * and a missing tag (read as 0), returns 0, as does an empty path or a file that throws
     * IOException.
     */
    public static int getOrientationDegree(String path) {

        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        int degree = 0;
        try {

            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt("Orientation", 0);

            if ((orientation == 3)) {
                degree = 180;
            } else if (orientation == 6) {
                degree = 90;
            } else if (orientation == 8) {
                degree = 270;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Glide target that wraps the decoded bitmap in a circular RoundedBitmapDrawable before
     * setting it; because it receives a Bitmap, every request that uses it calls asBitmap().
     */
    private BitmapImageViewTarget getRoundedBitmap(final ImageView imageView) {
        return new BitmapImageViewTarget(imageView) {
            @Override
            public void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        };
    }

    /**
     * Returns a new bitmap rotated about its centre; createBitmap sizes the result to the rotated
     * bounds, so 90 or 270 degrees swaps the sides (1000x750 becomes 750x1000). Zero degrees or a
     * null bitmap returns the argument itself.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {

        if ((degrees != 0) && (bitmap != null)) {

            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Shared loader behind the centre-cropped and fit-centred URL methods: it chooses the model as
     * described for the class, falls back to glide_placeholder and product_default when
     * placeholder or errorImage is null, caches the transformed result on disk (RESULT) and skips
     * Glide's fade-in.
     */
    private void showImageFromUrl(String photo, final ImageView imageView, BitmapTransformation transformation,
                                  Integer placeholder, Integer errorImage) {

        if (imageView == null) {
            return;
        }

        GlideUrl glideUrl = null;

        if (photo != null) {
            if (photo.startsWith("https") || photo.startsWith("http")) {

                // Any "@" in the string, even in the path, routes the URL through the credential
                // parser, which hands it back unchanged when the "@" lies outside the authority.
                if (photo.contains("@")) {
                    glideUrl = getBasicHttpAuthenticatedGlideUrl(photo);
                } else {
                    glideUrl = new GlideUrl(photo);
                }

            } else {
                // Everything not starting with "http" is taken as a server path, which stays null
                // when no session token is stored.
                glideUrl = getAbsPathGlideUrl(photo);
            }
        }

        Glide.with(context)
                .load(glideUrl)
                .placeholder((placeholder != null) ? placeholder : R.drawable.glide_placeholder)
                .error((errorImage != null) ? errorImage : R.drawable.product_default)
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Deletes the whole directory on a new thread so file I/O stays off the caller's thread;
     * failure is only logged, and getDownScaledImage recreates the directory on its next call.
     */
    public void clearDownscaledImagesCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!FileSystemUtils.deleteDir(new File(context.getCacheDir(), DOWNSCALED_IMAGES))) {
                    Log.e(TAG, "Could not clear downscaled images cache");
                }
            }
        }).start();
    }

    /**
     * Writes a JPEG copy of the local image, subsampled by the largest power of two that keeps
     * both sides at least 500 pixels and rotated by its EXIF orientation, into the downscaled
     * cache directory. Returns null for an empty path and when any step throws, which includes a
     * decode that leaves bitmap null.
     */
    public File getDownScaledImage(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels;
        // calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 500, 500);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds has been reset above; left true, this call would again return no
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // Orientation is read from the source file, because the decoded bitmap carries none and
        // Bitmap.compress writes no EXIF into the new JPEG.
        bitmap = rotateBitmap(bitmap, getOrientationDegree(filePath));

        try {

            // The millisecond timestamp keeps names apart across calls; two calls in the same
            // millisecond get the same name, and the later write replaces the earlier file.
            String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            File downScaledDir = new File(context.getCacheDir(), DOWNSCALED_IMAGES);

            if (!downScaledDir.exists()) {
                // Needed on first use and after clearDownscaledImagesCache has removed the
                // directory.
                downScaledDir.mkdir();
            }

            File downScaledFile = new File(downScaledDir, imageFileName);
            downScaledFile.createNewFile();

            ByteArrayOutputStream bost = new ByteArrayOutputStream();
            // Quality 100 keeps the JPEG at full quality, so the size reduction comes only from
            // subsampling.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bost);

            byte[] bitmapData = bost.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(downScaledFile);
            fileOutputStream.write(bitmapData);
            fileOutputStream.flush();
            fileOutputStream.close();

            return downScaledFile;

        } catch (Exception e) {
            Log.e(TAG, TextHelper.newBuilderWith("Could not generate downscaled image file: ").append(Log.getStackTraceString(e)).toString());
            return null;
        }
    }

    /**
     * Starts the loading animation on imageProgressView before anything else, so that view must be
     * non-null; both listener callbacks stop it and hide the view on success or failure. The
     * callbacks return false, so Glide still sets the drawable or error image itself. Only
     * "mainBanner" gets an error image (errorImage, else dashboard_static_image), and neither
     * branch sets a placeholder, leaving the spinner as the only loading indicator.
     */
    public void showBannerImageFromUrl(final String whichImageViewTyp, String photo, final ImageView imageView, final ImageView imageProgressView, Integer errorImage) {

        imageProgressView.setVisibility(View.VISIBLE);
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotation);
        imageProgressView.startAnimation(loadingAnimation);

        if (imageView == null) {
            return;
        }

        GlideUrl glideUrl = null;

        if (photo != null) {
            if (photo.startsWith("https") || photo.startsWith("http")) {

                if (photo.contains("@")) {
                    glideUrl = getBasicHttpAuthenticatedGlideUrl(photo);
                } else {
                    glideUrl = new GlideUrl(photo);
                }

            } else {
                glideUrl = getAbsPathGlideUrl(photo);
            }

        }

        // equals is called on the constant, so a null whichImageViewTyp takes the else branch.
        if ("mainBanner".equals(whichImageViewTyp)) {
            Glide.with(context)
                    .load(glideUrl)
                    .error((errorImage != null) ? errorImage : R.drawable.dashboard_static_image)
                    .transform(new FitCenter(context))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                            imageProgressView.clearAnimation();
                            imageProgressView.setVisibility(View.GONE);
                            // False lets Glide go on to show the error drawable set on this
                            // request.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            imageProgressView.clearAnimation();
                            imageProgressView.setVisibility(View.GONE);
                            // False lets Glide set the loaded drawable into imageView.
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            // Same request without an error drawable, so a failed load leaves no image from this
            // call.
            Glide.with(context)
                    .load(glideUrl)
                    .transform(new FitCenter(context))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                            imageProgressView.clearAnimation();
                            imageProgressView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            imageProgressView.clearAnimation();
                            imageProgressView.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Hands the string to Glide as is, with no URL resolution or auth header, and centre-crops it.
     */
    public void showImageFromPath(String imagePath, ImageView imageView) {
        if ((imagePath != null) && (imageView != null)) {
            Glide.with(context).load(imagePath).centerCrop().into(imageView);
        }
    }

    /**
     * Same as showImageFromPath but with no transformation requested.
     */
    public void showImageFromPathNew(String imagePath, ImageView imageView) {
        if ((imagePath != null) && (imageView != null)) {
            Glide.with(context).load(imagePath).into(imageView);
        }
    }

    /**
     * An Integer model is loaded by Glide as an Android resource id.
     */
    public void showImageFromPath(Integer imagePath, ImageView imageView) {
        if ((imagePath != null) && (imageView != null)) {
            Glide.with(context).load(imagePath).centerCrop().into(imageView);
        }
    }

    /**
     * These wrappers differ only in the transformation and in which drawables they override; null
     * arguments fall back to glide_placeholder and product_default.
     */
    public void showImageFromUrlCenterCropped(String photo, final ImageView imageView) {
        showImageFromUrl(photo, imageView, new CenterCrop(context), null, null);
    }

    public void showImageFromUrlCenterCroppedWithPlaceholder(String photo, final ImageView imageView, Integer placeholder) {
        showImageFromUrl(photo, imageView, new CenterCrop(context), placeholder, null);
    }

    public void showImageFromUrlCenterCroppedWithPlaceholderAndError(String photo, final ImageView imageView, Integer placeholder, Integer error) {
        showImageFromUrl(photo, imageView, new CenterCrop(context), placeholder, error);
    }

    public void showImageFromUrlFitCentered(String photo, final ImageView imageView) {
        showImageFromUrl(photo, imageView, new FitCenter(context), null, null);
    }

    /**
     * Appends "?thumb=m" and resolves the result as a server path with the Bearer header; SOURCE
     * caching keeps the downloaded thumbnail data on disk, and no_profile_photo is shown on
     * failure.
     */
    public void showMediumThumbFromUrl(String photo, final ImageView imageView) {

        if (imageView == null) {
            return;
        }

        if (photo != null) {
            photo = TextHelper.concatTwo(photo, "?thumb=m");
        }

        Glide.with(context)
                .load(getAbsPathGlideUrl(photo))
                .placeholder(R.drawable.glide_placeholder)
                .error(R.drawable.no_profile_photo)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Loads a local path as a bitmap, centre-crops it and draws it as a circle.
     */
    public void showRoundedImageFromPath(String photo, final ImageView imageView) {

        if ((photo != null) && (imageView != null)) {
            Glide.with(context)
                    .load(photo)
                    .asBitmap()
                    .centerCrop()
                    .into(getRoundedBitmap(imageView));
        }
    }

    /**
     * Server-path version of the rounded loader; a null photo becomes a null model through
     * getAbsPathGlideUrl.
     */
    public void showRoundedImageFromUrl(String photo, final ImageView imageView) {

        if (imageView == null) {
            return;
        }

        Glide.with(context)
                .load(getAbsPathGlideUrl(photo))
                .asBitmap()
                .placeholder(R.drawable.glide_placeholder)
                .error(R.drawable.no_profile_photo)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(getRoundedBitmap(imageView));
    }

    public void showRoundedThumbnailFromUrl(String photo, ImageView imageView) {

        if (imageView == null) {
            return;
        }

        // The value placed after "?thumb=" comes from LoxaBeautyUtils.getDensityRange for this
        // context.
        String densityRange = LoxaBeautyUtils.getDensityRange(context);

        if (photo != null) {
            photo = TextHelper.concatThree(photo, "?thumb=", densityRange);
        }

        Glide.with(context)
                .load(getAbsPathGlideUrl(photo))
                .asBitmap()
                .placeholder(R.drawable.glide_placeholder)
                .error(R.drawable.no_profile_photo)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(getRoundedBitmap(imageView));
    }

    /**
     * Like showMediumThumbFromUrl but with the "?thumb=s" suffix.
     */
    public void showSmallThumbFromUrl(String photo, final ImageView imageView) {

        if (imageView == null) {
            return;
        }

        if (photo != null) {
            photo = TextHelper.concatTwo(photo, "?thumb=s");
        }

        Glide.with(context)
                .load(getAbsPathGlideUrl(photo))
                .placeholder(R.drawable.glide_placeholder)
                .error(R.drawable.no_profile_photo)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Adds the density suffix before choosing between URL and server path, so full URLs get
     * "?thumb=" appended too; the caller supplies the transformation, and null placeholderId or
     * error fall back to glide_placeholder and product_default.
     */
    public void showSquareThumbnailFromUrl(String photo, final ImageView imageView, final BitmapTransformation transformation,
                                           final Integer placeholderId, Integer error) {

        if (imageView == null) {
            return;
        }

        GlideUrl glideUrl = null;

        String densityRange = LoxaBeautyUtils.getDensityRange(context);

        if (photo != null) {

            photo = TextHelper.concatThree(photo, "?thumb=", densityRange);

            if (photo.startsWith("https") || photo.startsWith("http")) {

                if (photo.contains("@")) {
                    glideUrl = getBasicHttpAuthenticatedGlideUrl(photo);
                } else {
                    glideUrl = new GlideUrl(photo);
                }

            } else {
                glideUrl = getAbsPathGlideUrl(photo);
            }
        }

        Glide.with(context)
                .load(glideUrl)
                .placeholder((placeholderId != null) ? placeholderId : R.drawable.glide_placeholder)
                .error((error != null) ? error : R.drawable.product_default)
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Glide calls buildHeader when it issues the request, so the header value is built from the
     * stored username and password only then. Example: "bob" and "pw" give "Basic Ym9iOnB3".
     */
    public class BasicAuthorizationFactory implements LazyHeaderFactory {
        public final String username;
        public final String password;

        public BasicAuthorizationFactory(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String buildHeader() {
            // NO_WRAP keeps the Base64 text on one line without a trailing newline, which a header
            // value must not contain.
            return TextHelper.newBuilderWith("Basic ").append(Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP)).toString();
        }
    }
}
