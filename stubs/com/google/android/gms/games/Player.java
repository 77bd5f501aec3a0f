package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for Google Play games' signed-in player (a sign-in service, not rebuilt).
 */
public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getName();

    Uri getHiResImageUri();

    Uri getIconImageUri();

    long getRetrievedTimestamp();
}
