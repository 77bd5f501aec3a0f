package com.priterex.nativeplugins.features.gameservices.listener;

import com.priterex.nativeplugins.features.gameservices.model.PlayerData;

/**
 * Listener for notification specific for connection state change from Game Services UI (managed by Play Games)
 */
public interface SignInListener {
    public void onLocalPlayerLoaded(PlayerData data, String error);
    /**
     * Sign-in failure carries no error details. Only onLocalPlayerLoaded passes an error string.
     */
    public void onSignInFailed();
    public void onSignedOut();
}
