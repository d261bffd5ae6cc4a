/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: this build's Play services stand-in
 * is always there, so the answer is SUCCESS unless {@link #availability} is changed.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Answers whether Play services are available.
 */
public class GooglePlayServicesUtil {

    /** The code isGooglePlayServicesAvailable answers, e.g. ConnectionResult.SERVICE_MISSING. */
    public static int availability = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }
}
