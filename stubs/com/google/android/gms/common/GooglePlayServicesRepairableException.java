package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception (a sign-in service, not rebuilt): the services app
 * is there, but the user has to update or enable it.
 */
public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
