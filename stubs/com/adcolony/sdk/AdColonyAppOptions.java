// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

/**
 * Setters keep nothing here, unlike the SDK's.
 */
public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";

    public AdColonyAppOptions setOriginStore(String originStore) {
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }
}
