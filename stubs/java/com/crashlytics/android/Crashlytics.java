/*
 * Stand-in for Fabric's Crashlytics crash-report service: the service is not part of this build,
 * so every call only writes to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Crash-report keys, messages and caught exceptions, logged.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier set");
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, key + " = " + value);
    }
}
