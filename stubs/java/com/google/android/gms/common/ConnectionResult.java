/*
 * Stand-in for Google Play services' ConnectionResult: the result code of a connection to the
 * device's Play services (also stood in).
 */
package com.google.android.gms.common;

/**
 * A connection result code.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
