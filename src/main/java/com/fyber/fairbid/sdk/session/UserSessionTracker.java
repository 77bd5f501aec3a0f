package com.fyber.fairbid.sdk.session;

/**
 * The app's sessions with the SDK, which the auction and the shows count into.
 */
public class UserSessionTracker {
    private final UserSessionState currentSession = new UserSessionState();

    public UserSessionState getCurrentSession() {
        return currentSession;
    }
}
