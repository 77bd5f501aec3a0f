// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
    }

    /**
     * Ignored here, unlike AppLovin, which mutes its video ads.
     */
    public void setMuted(boolean muted) {
    }
}
