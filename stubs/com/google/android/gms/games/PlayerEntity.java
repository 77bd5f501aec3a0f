/*
 * Each getter returns its constructor argument exactly as given, so a player made here carries
 * whatever values the caller passed, null included.
 */
package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for Google Play games' player object (a sign-in service, not rebuilt): holds the values
 * it is made with.
 */
public class PlayerEntity implements Player {
    private final String playerId;
    private final String displayName;
    private final String name;
    private final Uri hiResImageUri;
    private final Uri iconImageUri;
    private final long retrievedTimestamp;

    public PlayerEntity(String playerId, String displayName, String name, Uri hiResImageUri, Uri iconImageUri,
                        long retrievedTimestamp) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.name = name;
        this.hiResImageUri = hiResImageUri;
        this.iconImageUri = iconImageUri;
        this.retrievedTimestamp = retrievedTimestamp;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getHiResImageUri() {
        return hiResImageUri;
    }

    @Override
    public Uri getIconImageUri() {
        return iconImageUri;
    }

    @Override
    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }
}
