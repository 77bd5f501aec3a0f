package com.fyber.fairbid.sdk.placements;

import com.fyber.config.FallbackConfigs;
import com.fyber.config.PlacementConfigs;
import com.fyber.config.TimeoutConfig;
import com.fyber.config.adunit.AdUnit;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A placement the app requests ads for, with the ad units that serve it.
 */
public class Placement {
    /** The placement of instances the test suite fetches outside any placement. */
    public static final Placement DUMMY_PLACEMENT = new Placement(-1, "", Constants.AdType.UNKNOWN,
            Collections.emptyList());

    private final int id;
    private final String name;
    private final Constants.AdType adType;
    private final List<AdUnit> adUnits;

    public Placement(int id, String name, Constants.AdType adType, List<AdUnit> adUnits) {
        this.id = id;
        this.name = name;
        this.adType = adType;
        this.adUnits = adUnits;
    }

    /**
     * Ad units take the timeouts of their ad type's config where they have none. A placement of
     * no known ad type gives null.
     */
    static Placement parse(JSONObject json, PlacementConfigs placementConfigs, FallbackConfigs fallbackConfigs) {
        Constants.AdType adType;
        TimeoutConfig timeoutConfig;
        String type = json.optString("ad_type");
        // The match is case-sensitive. A missing "ad_type" gives "" and falls through to default.
        switch (type) {
            case "interstitial":
                adType = Constants.AdType.INTERSTITIAL;
                timeoutConfig = placementConfigs.interstitial();
                break;
            case "rewarded":
                adType = Constants.AdType.REWARDED;
                timeoutConfig = placementConfigs.rewarded();
                break;
            case "banner":
                adType = Constants.AdType.BANNER;
                timeoutConfig = placementConfigs.banner();
                break;
            default:
                // optInt gives 0 when "id" is missing.
                Logger.warn("Placement " + json.optInt("id") + " has no known ad type: \"" + type + "\"");
                return null;
        }
        // A placement with no "id" gets 0, so two such placements collide in the parser's map. A
        // missing "name" gives "".
        return new Placement(json.optInt("id"), json.optString("name"), adType,
                AdUnit.parseList(json.optJSONArray("ad_units"), adType, timeoutConfig, fallbackConfigs));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    /** The first ad unit, or AdUnit.EMPTY when there is none. */
    public AdUnit getDefaultAdUnit() {
        return adUnits.isEmpty() ? AdUnit.EMPTY : adUnits.get(0);
    }
}
