package com.fyber.fairbid.sdk.session;

/**
 * The app's sessions with the SDK, which the auction and the shows count into.
 */
public class UserSessionTracker {
}
