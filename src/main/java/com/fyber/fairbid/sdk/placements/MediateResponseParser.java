package com.fyber.fairbid.sdk.placements;

import com.fyber.config.FallbackConfigs;
import com.fyber.config.PlacementConfigs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The placements of one mediation config, by id.
 */
public class MediateResponseParser {
    private final Map<Integer, Placement> placements = new LinkedHashMap<>();

    public MediateResponseParser(JSONArray placementsJson, PlacementConfigs placementConfigs, FallbackConfigs fallbackConfigs) {
        for (int i = 0; placementsJson != null && i < placementsJson.length(); i++) {
            JSONObject placementJson = placementsJson.optJSONObject(i);
            Placement placement = placementJson == null ? null : Placement.parse(placementJson, placementConfigs, fallbackConfigs);
            if (placement != null) {
                placements.put(placement.getId(), placement);
            }
        }
    }

    public Map<Integer, Placement> getPlacements() {
        return placements;
    }
}
