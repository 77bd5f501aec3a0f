package com.fyber.fairbid.sdk.session;

import java.util.Collection;
import java.util.Collections;

/**
 * The app's sessions with the SDK, which the auction and the shows count into.
 */
public class UserSessionTracker {
    private final UserSessionState currentSession = new UserSessionState(System.currentTimeMillis());

    public UserSessionState getCurrentSession() {
        return currentSession;
    }

    public Collection<UserSessionState> getAllSessions() {
        return Collections.singletonList(currentSession);
    }

    /** An auction is activity in the current session. */
    public void trackAuction() {
        currentSession.trackActivity(System.currentTimeMillis());
    }
}
