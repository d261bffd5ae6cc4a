/*
 * Stand-in for Fabric's start-up entry point: nothing is started, the registration is only logged.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Registration of kits, logged.
 */
public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getSimpleName());
        }
    }
}
