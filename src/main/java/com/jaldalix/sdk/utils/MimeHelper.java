package com.jaldalix.sdk.utils;

import com.jaldalix.sdk.service.SDKConstants;

import java.io.File;
import java.util.Locale;

/**
 * Picks the MIME type of an upload from its file name. Only the picture formats the server takes
 * are recognised; the file's contents are never read.
 */
public class MimeHelper {

    /**
     * Returns an image type for a .jpg, .jpeg, .png, .gif, .bmp or .webp name, in any case, e.g.
     * "photo.JPG" gives image/jpeg. Any other extension, a name without one, or a null file gives
     * null, which callers treat as a file they must not upload.
     */
    public static String getMediaPictureMimeType(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }

        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return SDKConstants.TYPE_IMAGE + "jpeg";
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return SDKConstants.TYPE_IMAGE + extension;
            default:
                return null;
        }
    }
}
