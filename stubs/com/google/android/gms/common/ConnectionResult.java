package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult (not served): the stand-in client always connects. */
public final class ConnectionResult {
}
