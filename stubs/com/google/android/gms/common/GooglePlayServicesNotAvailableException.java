package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception (a sign-in service, not rebuilt): the services app
 * is not on the device.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (error " + errorCode + ")");
        this.errorCode = errorCode;
    }
}
