package com.fyber.fairbid.user;

/**
 * What the app tells the SDK about its user.
 */
public final class UserInfo {
    private static volatile String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    /** The user id as the app set it, or null. */
    public static String getRawUserId() {
        return userId;
    }
}
