package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt): there is no
 * service here to connect to.
 */
public class GoogleApiClient {
    /**
     * Does nothing here; the library's client starts an asynchronous connection.
     */
    public void connect() {
    }
}
