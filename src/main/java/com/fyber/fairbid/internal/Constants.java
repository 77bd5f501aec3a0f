package com.fyber.fairbid.internal;

import com.fyber.fairbid.ads.PlacementType;

public class Constants {
    public enum AdType {
        INTERSTITIAL,
        REWARDED,
        BANNER;

        /** The public placement type of the same name. */
        public PlacementType getPlacementType() {
            return PlacementType.valueOf(name());
        }
    }
}
