// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    /**
     * Consent is dropped here, while AppLovin stores it.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
