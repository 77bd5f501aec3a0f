package com.fyber.fairbid.http;

import android.security.NetworkSecurityPolicy;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FairBidHttpUtils {
    /**
     * One value per header: a header sent several times gets its values joined with commas. Names
     * are looked up ignoring case, as HTTP has them.
     */
    public static Map<String, String> concatenateListIntoString(Map<String, List<String>> headers) {
        // A case-insensitive TreeMap keeps one entry for names that differ only in case, and the
        // later one replaces the earlier. Entries come out sorted by name.
        Map<String, String> joined = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // HttpURLConnection puts the status line under a null key. That entry is skipped,
            // since this map's comparator cannot take a null key.
            if (header.getKey() != null) {
                joined.put(header.getKey(), String.join(",", header.getValue()));
            }
        }
        return joined;
    }

    /** Whether the app's network security config lets it use plain HTTP. */
    public static boolean isCleartextPermitted() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    /** Whether the app's network security config lets it use plain HTTP with the host. */
    public static boolean isCleartextPermitted(String host) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host);
    }
}
