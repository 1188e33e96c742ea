package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (a client of the device's Play services,
 * which this machine lacks): the status codes its callers compare.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
