package com.fyber.sdk.mediation.placements;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A shared instance holding sets of strings per ad type, with a lookup by type and a check for
 * whether any of the given types has entries.
 */
public class PlacementIds {

    public static final PlacementIds INSTANCE = new PlacementIds();

    public Set<String> rewardedNetworks = new HashSet<>();
    public Set<String> interstitialNetworks = new HashSet<>();
    public Set<String> bannerNetworks = new HashSet<>();

    public Set<String> pendingNetworks = new HashSet<>();

    /**
     * Returns true as soon as one given type has a non-empty set; with no arguments it returns
     * false.
     */
    public boolean hasNetworks(Constants.AdType... adTypes){
        for (Constants.AdType adType: adTypes){
            if(!getNetworksFor(adType).isEmpty()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live, mutable set for the three known types, so callers can change it; any other
     * type gets an empty immutable set.
     */
    public final Set<String> getNetworksFor(Constants.AdType adType){
        switch (adType) {
            case REWARDED:
                return rewardedNetworks;
            case INTERSTITIAL:
                return interstitialNetworks;
            case BANNER:
                return bannerNetworks;
            default:
                return Collections.emptySet();
        }
    }
}
