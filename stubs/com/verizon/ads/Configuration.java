// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads;

import java.util.Map;

public class Configuration {
    /** The settings of the stand-in's one domain: its edition name and version. */
    private static final Map<String, String> CORE_SETTINGS = Map.of("editionName", "verizon-ads", "editionVersion", "1.8.0-standin");

    private Configuration() {
    }

    /** The domain's setting, or the default where the stand-in has none. */
    public static String getString(String domain, String key, String defaultValue) {
        return "com.verizon.ads".equals(domain) ? CORE_SETTINGS.getOrDefault(key, defaultValue) : defaultValue;
    }
}
