package com.fyber.fairbid.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FairBidHttpUtils {
    /** One value per header: a header sent several times gets its values joined with commas. */
    public static Map<String, String> concatenateListIntoString(Map<String, List<String>> headers) {
        Map<String, String> joined = new HashMap<>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() != null) {
                joined.put(header.getKey(), String.join(",", header.getValue()));
            }
        }
        return joined;
    }
}
