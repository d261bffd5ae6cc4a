/*
 * Stand-in for Google Cloud Messaging: no server is reached; register makes a registration id on
 * the device and keeps it in SharedPreferences until unregister forgets it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Registration of this device for push messages.
 */
public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_ID = "registration_id";

    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Returns this device's registration id, made on the first call. */
    public String register(String... senderIds) throws IOException {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** Forgets the registration id. */
    public void unregister() throws IOException {
        prefs.edit().remove(KEY_ID).commit();
    }
}
