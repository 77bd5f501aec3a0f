package com.fyber.fairbid.ads;

/**
 * The format of the placement an impression was shown for.
 */
public enum PlacementType {
    /**
     * One constant per ad format that has a listener: interstitial, rewarded and banner.
     */
    INTERSTITIAL,
    REWARDED,
    BANNER
}
