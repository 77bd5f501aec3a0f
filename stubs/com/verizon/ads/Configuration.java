// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads;

public class Configuration {
    private Configuration() {
    }

    /** The stand-in has no settings: the default. */
    public static String getString(String domain, String key, String defaultValue) {
        return defaultValue;
    }
}
