package com.fyber.fairbid.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Handed to each MediationConfig by the task that fetched it.
     */
    public static final class Reporter {
    }

    /** Indented JSON for the log; "null" for no object. */
    public static String safeJsonPrettyPrint(JSONObject json) {
        if (json == null) {
            return "null";
        }
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /** The object's top-level entries; an empty map for null. */
    public static Map<String, Object> createMapFromJsonObject(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}
