package com.jaldalix.stylist.service.util;

import java.io.File;

/**
 * File system helpers.
 */
public class FileSystemUtils {

    /**
     * Deletes a file, or a folder with everything in it. A path that does not exist counts as
     * deleted. Returns false when something could not be deleted; whatever could be is gone.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean deleted = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= deleteDir(child);
            }
        }
        return dir.delete() && deleted;
    }
}
