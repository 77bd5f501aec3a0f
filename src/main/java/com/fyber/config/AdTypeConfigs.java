/*
 * Holds one network config per ad type, keyed by the type's name and parsed from the
 * "interstitial", "rewarded" and "banner" entries of a JSON object; a null object is treated as
 * empty. apply links each per-type config under the placement config of the same type.
 */
package com.fyber.config;

import com.fyber.fairbid.internal.Constants.AdType;

import org.json.JSONObject;

public class AdTypeConfigs extends ConfigNode {
    public NetworkConfig defaultConfig = NetworkConfig.parse(new JSONObject());

    public static AdTypeConfigs parse(JSONObject jSONObject) {
        AdTypeConfigs adTypeConfigs = new AdTypeConfigs();
        if (jSONObject == null) {
            jSONObject = new JSONObject();
        }
        adTypeConfigs.values.put(AdType.INTERSTITIAL.name(), NetworkConfig.parse(jSONObject.optJSONObject("interstitial")));
        adTypeConfigs.values.put(AdType.REWARDED.name(), NetworkConfig.parse(jSONObject.optJSONObject("rewarded")));
        adTypeConfigs.values.put(AdType.BANNER.name(), NetworkConfig.parse(jSONObject.optJSONObject("banner")));
        return adTypeConfigs;
    }

    public NetworkConfig forType(AdType adType) {
        return lookup(adType.name(), this.defaultConfig);
    }

    /**
     * Links are made in order, so a cyclic link stops there and leaves the later types unlinked.
     */
    public void apply(PlacementConfigs placementConfigs) throws CyclicConfigException {
        forType(AdType.INTERSTITIAL).setParent(placementConfigs.interstitial());
        forType(AdType.REWARDED).setParent(placementConfigs.rewarded());
        forType(AdType.BANNER).setParent(placementConfigs.banner());
    }
}
