/*
 * Per-type configs built from empty JSON and linked under the placement configs, so their values
 * come from there; a cyclic link is logged, and the remaining types stay unlinked.
 */
package com.fyber.config;

import com.fyber.fairbid.internal.Logger;

import org.json.JSONObject;

public class FallbackConfigs extends ConfigNode {
    public final AdTypeConfigs adTypeConfigs = AdTypeConfigs.parse(new JSONObject());

    public FallbackConfigs(PlacementConfigs placementConfigs) {
        try {
            this.adTypeConfigs.apply(placementConfigs);
        } catch (CyclicConfigException e) {
            Logger.debug("There's not gonna be a default fallback value for the non configured Network Instance");
        }
    }
}
