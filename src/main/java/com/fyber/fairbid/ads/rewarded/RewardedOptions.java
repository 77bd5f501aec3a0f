package com.fyber.fairbid.ads.rewarded;

import java.util.Map;

/**
 * Options of a rewarded ad's show: the custom parameters its completion callback carries.
 */
public class RewardedOptions {
    private final Map<String, String> customParameters;

    public RewardedOptions(Map<String, String> customParameters) {
        // The map is kept as given, not copied, so later changes by the caller show through.
        this.customParameters = customParameters;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }
}
