// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    /**
     * Ignored here; the SDK keeps it.
     */
    public AdColonyAdOptions setOption(String key, String value) {
        return this;
    }
}
