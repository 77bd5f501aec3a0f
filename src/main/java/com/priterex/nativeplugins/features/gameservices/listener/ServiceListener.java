package com.priterex.nativeplugins.features.gameservices.listener;

/**
 * Listener interface for notifying events from Game services to clients
 */

public interface ServiceListener {

}
