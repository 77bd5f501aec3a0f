/*
 * Mutable holder for player details with all fields public, flattened by toMap into a string-keyed
 * map.
 */
package com.priterex.nativeplugins.features.gameservices.model;

import java.util.HashMap;

/**
 * Standard data structure for player information
 */

public class PlayerData {


    public String identifier;
    public String name;
    public String alias;
    public String highResImageUrl;
    public String iconImageUrl;
    public long timestamp;

    /**
     * Builds a new map on every call. The image URL keys are hyphenated, timestamp is boxed as a
     * Long, and unset string fields are stored as null values.
     */
    public HashMap<String, Object> toMap(){
        HashMap<String, Object> playerDataMap = new HashMap<String, Object>();
        playerDataMap.put("identifier", identifier);
        playerDataMap.put("name", name);
        playerDataMap.put("alias", alias);
        playerDataMap.put("high-res-image-url", highResImageUrl);
        playerDataMap.put("icon-image-url", iconImageUrl);
        playerDataMap.put("timestamp", timestamp);
        return playerDataMap;
    }

}
