/*
 * Callback contract for two connection events: connection established and connection suspended.
 */
package com.priterex.nativeplugins.features.gameservices.listener;

public interface ConnectionListener {
    public void onConnected();
    public void onConnectionSuspended();
}
