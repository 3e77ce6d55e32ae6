package com.jaldalix.stylist;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jaldalix.sdk.service.SDKConstants;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.crashlytics.android.Crashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide static helpers: input validation, money and name formatting, dp/px conversion, camera
 * file handling, navigation to the dashboard, barcode drawing, time zones and TextView tweaks.
 * Helpers that need a Context and get none use the application instance.
 */
public class LoxaBeautyUtils {

    public static final String TAG = LoxaBeautyUtils.class.getCanonicalName();

    /**
     * Authority of the FileProvider that shares camera capture files. The manifest declares the
     * provider with this authority and res/xml/file_paths.xml.
     */
    public static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    /**
     * Crashlytics key under which the device's current IP address is reported.
     */
    public static final String CRASHLYTICS_IP_ADDRESS_KEY = "ipAddress";

    /**
     * US ZIP code, five digits with an optional ZIP+4 part: "12345" or "12345-6789".
     */
    public static final String ZIP_CODE_REGEX = "^\\d{5}(-\\d{4})?$";

    /**
     * Canadian postal code, "A1A 1A1", with or without the middle space. Letters D, F, I, O, Q
     * and U never appear, and W and Z never start a code.
     */
    public static final String POSTAL_CODE_REGEX = "^[ABCEGHJ-NPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z] ?\\d[ABCEGHJ-NPRSTV-Z]\\d$";

    /**
     * Ten digits as typed in the registration forms, with optional dashes: "555-123-4567".
     */
    public static final String PHONE_NUMBER_REGEX = "^\\d{3}-?\\d{3}-?\\d{4}$";

    /**
     * Characters a typed phone number may hold besides its digits.
     */
    public static final String PHONE_CHARACTERS_REGEX = "^\\+?[0-9()\\-. ]+$";

    /**
     * North American time zones offered to the stylist, east to west.
     */
    public static final String[] TIME_ZONE_IDS = {
            "America/St_Johns",
            "America/Halifax",
            "America/Toronto",
            "America/New_York",
            "America/Winnipeg",
            "America/Chicago",
            "America/Regina",
            "America/Edmonton",
            "America/Denver",
            "America/Phoenix",
            "America/Vancouver",
            "America/Los_Angeles",
            "America/Anchorage",
            "Pacific/Honolulu"};

    /**
     * Initials of a full name: the first letter of the first word and of the last word, upper
     * case. "jane van doe" gives "JD", a single word gives one letter and an empty name gives "".
     */
    public static String calculateInitials(String fullName) {
        if (fullName == null || fullName.trim().isEmpty()) {
            return "";
        }
        String[] words = fullName.trim().split("\\s+");
        StringBuilder initials = new StringBuilder().append(words[0].charAt(0));
        if (words.length > 1) {
            initials.append(words[words.length - 1].charAt(0));
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Creates an empty, uniquely named JPEG file for the camera to write into, in the app's
     * pictures folder on external storage, or in its private files when there is none. Returns
     * null when the file cannot be created.
     */
    public static File createJpgImageFile() {
        Context context = LoxaBeautyApp.getInstance();
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.e(TAG, "Could not create the pictures folder " + storageDir);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile("JPEG_" + timeStamp + "_", ViewConstants.FILE_TYPE_JPG, storageDir);
        } catch (IOException e) {
            Log.e(TAG, "Could not create an image file", e);
            return null;
        }
    }

    /**
     * Copies a list of parcelable items through a Parcel, so the copy shares no object with the
     * original and changing one never changes the other. The copy is an ArrayList.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> List<T> deepCopyList(List<T> list) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(list);
            parcel.setDataPosition(0);
            return parcel.readArrayList(LoxaBeautyUtils.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Converts density-independent pixels to whole screen pixels, rounded.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Parses HTML text, such as a server message or a formatted string resource, into styled
     * text.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Returns a file path for a picked image. A file URI gives its path and a media URI the path
     * the media store records. When that path is missing or unreadable (scoped storage), the
     * image is copied into a new file of this app and that file's path is returned. Null when the
     * image cannot be read.
     */
    public static String getAbsPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        ContentResolver contentResolver = LoxaBeautyApp.getInstance().getContentResolver();
        String path = null;
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }

        File copy = createJpgImageFile();
        if (copy == null) {
            return null;
        }
        try (InputStream in = contentResolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                copy.delete();
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not copy the picked image", e);
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }

    /**
     * Time zones offered to the stylist, keyed by time zone id, with a display name such as
     * "(GMT-05:00) Eastern Standard Time (New York)". The map keeps the order of TIME_ZONE_IDS.
     */
    public static LinkedHashMap<String, String> getAvailableTimeZones() {
        LinkedHashMap<String, String> timeZones = new LinkedHashMap<>();
        for (String id : TIME_ZONE_IDS) {
            TimeZone timeZone = TimeZone.getTimeZone(id);
            int offsetMinutes = timeZone.getRawOffset() / 60000;
            String city = id.substring(id.indexOf('/') + 1).replace('_', ' ');
            timeZones.put(id, String.format(Locale.US, "(GMT%s%02d:%02d) %s (%s)",
                    offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60,
                    timeZone.getDisplayName(false, TimeZone.LONG, Locale.getDefault()), city));
        }
        return timeZones;
    }

    /**
     * Draws contents as a black-on-white barcode of the given format and pixel size. Returns null
     * when the contents cannot be encoded in that format.
     */
    public static Bitmap getBarcode(String contents, BarcodeFormat format, int width, int height) {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            Log.e(TAG, "Could not encode the barcode", e);
            return null;
        }
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    /**
     * The device's time zone id, such as "America/Chicago".
     */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Thumbnail size the image server should send for this screen: "s" up to hdpi, "m" up to
     * xxhdpi and "l" above.
     */
    public static String getDensityRange(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "s";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "m";
        }
        return "l";
    }

    /**
     * Converts density-independent pixels to screen pixels, unrounded.
     */
    public static float getDps(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The class of the list's first element. The list must not be empty.
     */
    public static Class getListType(List list) {
        return list.get(0).getClass();
    }

    /**
     * A bundle's keys and values as "{key=value, key2=value2}", for logs.
     */
    @SuppressWarnings("deprecation")
    public static String getStringifiedBundle(Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (stringBuilder.length() > 1) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(key).append('=').append(bundle.get(key));
        }
        return stringBuilder.append('}').toString();
    }

    /**
     * The amount with exactly two decimals, rounded half up, without grouping: 1234.5 gives
     * "1234.50".
     */
    public static String getTwoFixedDecimalsString(Double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The amount with exactly two decimals, rounded half up, without grouping.
     */
    public static String getTwoFixedDecimalsString(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A content URI for a file of this app, through the app's FileProvider, so that another app
     * (the camera) may write to it.
     */
    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * Opens the dashboard as the only screen of a new task.
     */
    public static void goToDashboard(Context context) {
        goToDashboard(context, null);
    }

    /**
     * Opens the dashboard as the only screen of a new task, so Back from it leaves the app. An app
     * link id, when given, is passed on under ViewConstants.APP_LINK_ID and the dashboard opens the
     * screen it points to. A null context (a detached fragment) opens nothing.
     */
    public static void goToDashboard(Context context, String appLinkId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (appLinkId != null) {
            intent.putExtra(ViewConstants.APP_LINK_ID, appLinkId);
        }
        context.startActivity(intent);
    }

    /**
     * Whether a background of this color needs light text: its perceived brightness is below
     * half.
     */
    public static boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether the device has a connected network. It does not check that the server is
     * reachable.
     */
    @SuppressWarnings("deprecation")
    public static boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) LoxaBeautyApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Whether free text, such as a Beauty Script recipient, is a phone number: only digits,
     * spaces, dashes, dots, brackets and a leading plus, with ten digits, or eleven starting with
     * the country code 1.
     */
    public static boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone) || !phone.matches(PHONE_CHARACTERS_REGEX)) {
            return false;
        }
        String digits = phone.replaceAll("\\D", "");
        return digits.length() == ViewConstants.PHONE_NUMBER_LENGTH
                || (digits.length() == ViewConstants.PHONE_NUMBER_LENGTH + 1 && digits.charAt(0) == '1');
    }

    public static boolean isStringOnlyDigits(String text) {
        return text != null && text.matches(SDKConstants.NUMBER_REGEX);
    }

    /**
     * Whether a registration phone number is ten digits, optionally grouped 3-3-4 with dashes.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches(PHONE_NUMBER_REGEX);
    }

    /**
     * Whether the text is a Canadian postal code, in either letter case.
     */
    public static boolean isValidPostalCode(String postalCode) {
        return postalCode != null && postalCode.trim().toUpperCase(Locale.US).matches(POSTAL_CODE_REGEX);
    }

    /**
     * Whether the text is a US ZIP or ZIP+4 code.
     */
    public static boolean isValidZipCode(String zipCode) {
        return zipCode != null && zipCode.matches(ZIP_CODE_REGEX);
    }

    /**
     * Lets a long text scroll inside its own box even when the screen itself scrolls: while the
     * finger is on a text that can scroll, the parent does not take the gesture.
     */
    public static void makeContentScrollable(final TextView textView) {
        textView.setVerticalScrollBarEnabled(true);
        if (!(textView instanceof EditText)) {
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getParent() != null
                        && (view.canScrollVertically(1) || view.canScrollVertically(-1))) {
                    int action = event.getActionMasked();
                    view.getParent().requestDisallowInterceptTouchEvent(
                            action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
                }
                // Returning false lets the text view handle the touch itself.
                return false;
            }
        });
    }

    /**
     * Formats a ten-digit phone number as "(555) 123-4567", dropping a leading country code 1.
     * Any other number is returned as it is.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String digits = phoneNumber.replaceAll("\\D", "");
        if (digits.length() == ViewConstants.PHONE_NUMBER_LENGTH + 1 && digits.charAt(0) == '1') {
            digits = digits.substring(1);
        }
        if (digits.length() != ViewConstants.PHONE_NUMBER_LENGTH) {
            return phoneNumber;
        }
        return String.format("(%s) %s-%s", digits.substring(0, 3), digits.substring(3, 6), digits.substring(6));
    }

    /**
     * Makes the links of a text view open inside the app, in a full-screen web view that Back
     * steps through and then closes, instead of in a browser. The text view keeps its link
     * movement method.
     */
    public static void openInInAppBrowser(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            int flags = text.getSpanFlags(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final Dialog dialog = new Dialog(widget.getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar);
                    final WebView webView = new WebView(widget.getContext());
                    // Pages and the links in them load in this web view, not in a browser.
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(url);
                    dialog.setContentView(webView);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                    && webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            webView.destroy();
                        }
                    });
                    dialog.show();
                }
            }, start, end, flags);
        }
        textView.setText(text);
    }

    /**
     * Plays a short beep, as after a successful scan.
     */
    public static void playBeep() {
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        // The generator holds native audio resources, so it is released once the tone is over.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGenerator.release();
            }
        }, 200);
    }

    /**
     * Removes the underline from the links of a text view; they stay clickable.
     */
    public static void stripUnderlines(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            int flags = text.getSpanFlags(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new URLSpan(urlSpan.getURL()) {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        textView.setText(text);
    }

    /**
     * Reports the device's current IPv4 address to Crashlytics, so crash reports show the network
     * the device was on. It reads the local network interfaces only, so it is safe on the main
     * thread; with no address nothing is reported.
     */
    public static void updateCrashlyticsCurrentIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return;
            }
            for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        Crashlytics.setString(CRASHLYTICS_IP_ADDRESS_KEY, address.getHostAddress());
                        return;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Could not read the current IP address", e);
        }
    }
}
