package com.fyber.fairbid.sdk.session;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * The app's sessions with the SDK, which the auction and the shows count into.
 */
public class UserSessionTracker {
    /**
     * The one session starts when the tracker is built. No other session is ever created.
     */
    private final UserSessionState currentSession = new UserSessionState(System.currentTimeMillis());

    public UserSessionState getCurrentSession() {
        return currentSession;
    }

    public Collection<UserSessionState> getAllSessions() {
        // An immutable list holding only the current session.
        return Collections.singletonList(currentSession);
    }

    /** Counts a display's impression, its clicks and, for a rewarded ad, its completion. */
    public void trackDisplay(Constants.AdType adType, AdDisplay display, Executor executor) {
        // The listeners run on executor, so the counts change only after the events are delivered
        // there.
        display.adDisplayedListener.addListener((displayed, error) -> {
            // A null result, as on an error, counts nothing.
            if (Boolean.TRUE.equals(displayed)) {
                currentSession.trackImpression(adType);
            }
        }, executor);
        // Every click event is counted, repeats included.
        display.clickEventStream.eventListeners.addListener(() -> currentSession.trackClick(adType), executor);
        display.rewardListener.addListener((rewarded, error) -> {
            if (Boolean.TRUE.equals(rewarded)) {
                currentSession.trackCompletion();
            }
        }, executor);
    }

    /** An auction is activity in the current session. */
    public void trackAuction() {
        currentSession.trackActivity(System.currentTimeMillis());
    }
}
