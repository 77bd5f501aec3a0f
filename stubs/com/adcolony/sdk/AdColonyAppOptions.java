// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";

    private String originStore;
    private final Map<String, Boolean> privacyFrameworkRequired = new HashMap<>();
    private final Map<String, String> privacyConsentStrings = new HashMap<>();

    public AdColonyAppOptions setOriginStore(String originStore) {
        this.originStore = originStore;
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        privacyFrameworkRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        privacyConsentStrings.put(framework, consent);
        return this;
    }
}
