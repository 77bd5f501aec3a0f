package com.fyber.fairbid.internal;

import com.fyber.fairbid.ads.PlacementType;

public class Constants {
    public enum AdType {
        UNKNOWN,
        INTERSTITIAL,
        REWARDED,
        BANNER;

        /** The public placement type of the same name; none for UNKNOWN. */
        public PlacementType getPlacementType() {
            // This relies on PlacementType having the same names. A name it lacks makes valueOf
            // throw IllegalArgumentException.
            return PlacementType.valueOf(name());
        }
    }
}
