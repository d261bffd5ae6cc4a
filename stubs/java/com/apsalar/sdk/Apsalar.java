/*
 * Stand-in for the Apsalar analytics SDK: sessions and events are only written to the log.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Analytics calls, logged.
 */
public final class Apsalar {

    private static final String TAG = "Apsalar";

    private Apsalar() {
    }

    public static void startSession(Context context, String apiKey, String secret) {
        Log.i(TAG, "startSession");
    }

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void unregisterApsalarReceiver() {
        Log.i(TAG, "unregisterApsalarReceiver");
    }
}
