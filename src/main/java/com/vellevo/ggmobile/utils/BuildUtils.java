package com.vellevo.ggmobile.utils;

import android.os.Build;

/**
 * Tests of the platform version the app runs on.
 */
public final class BuildUtils {

    /**
     * Use only static methods
     */
    private BuildUtils() {
    }

    /** Android 2.2 (API 8) or newer. */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /** Android 2.3 (API 9) or newer. */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Older than Android 3.0 (API 11). */
    public static boolean isPreHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /** Android 6.0 (API 23) or newer. */
    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
