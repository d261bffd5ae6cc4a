package com.vellevo.ggmobile.utils;

import java.io.File;

/**
 * File name and directory helpers.
 */
public final class FileUtils {

    /**
     * Use only static methods
     */
    private FileUtils() {
    }

    /**
     * The text after the last "/" of a path or URL, e.g. "a.png" for "http://host/img/a.png". Null
     * gives null.
     */
    public static String getFileNameFromPath(String path) {
        if (When.isNull(path)) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Deletes the directory with everything in it.
     *
     * @return true when the directory is gone (also when it never existed).
     */
    public static boolean deleteDirectory(File dir) {
        if (!dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (When.notNull(children)) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
