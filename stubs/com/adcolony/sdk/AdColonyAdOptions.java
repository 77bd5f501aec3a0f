// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAdOptions {
    private final Map<String, String> options = new HashMap<>();

    public AdColonyAdOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }
}
