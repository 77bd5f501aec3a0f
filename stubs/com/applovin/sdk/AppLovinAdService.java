// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.sdk;

public class AppLovinAdService {
    /** Answers at once: an ad for the zone, or no fill (204) once a run asks. */
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        // Answers before returning here; AppLovin loads over the network, answering later.
        if (AppLovinSdk.takeFill()) {
            listener.adReceived(new AppLovinAd(zoneId));
        } else {
            listener.failedToReceiveAd(204);
        }
    }
}
