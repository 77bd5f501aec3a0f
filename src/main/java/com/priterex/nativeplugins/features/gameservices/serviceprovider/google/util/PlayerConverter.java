/*
 * Copies a Play Games player into the plugin's own PlayerData, turning the image URIs into
 * strings.
 */
package com.priterex.nativeplugins.features.gameservices.serviceprovider.google.util;

import android.net.Uri;

import com.google.android.gms.games.Player;
import com.priterex.nativeplugins.features.gameservices.model.PlayerData;

public class PlayerConverter {

    /**
     * Converts player instance to player-data structure
     */
    public static PlayerData toPlayerData(Player player){
        // A null player yields an empty PlayerData with null strings and a zero timestamp rather
        // than null, so callers always get an object back.
        if (player == null) return new PlayerData();

        PlayerData playerData = new PlayerData();
        playerData.identifier = player.getPlayerId();
        playerData.name = player.getDisplayName();
        // name is filled from getDisplayName, while alias is filled from getName.
        playerData.alias = player.getName();
        Uri highResImageUri = player.getHiResImageUri();
        // A missing image URI leaves the matching URL field null.
        if(highResImageUri != null){
            playerData.highResImageUrl = highResImageUri.toString();
        }

        Uri iconImageUri = player.getIconImageUri();
        if(iconImageUri != null){
            playerData.iconImageUrl = iconImageUri.toString();
        }

        playerData.timestamp = player.getRetrievedTimestamp();

        return playerData;
    }


}
