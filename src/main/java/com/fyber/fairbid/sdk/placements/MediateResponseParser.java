package com.fyber.fairbid.sdk.placements;

import com.fyber.config.FallbackConfigs;
import com.fyber.config.PlacementConfigs;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The placements of one mediation config, by id.
 */
public class MediateResponseParser {
    /**
     * Keeps the config's order. When an id repeats, the later placement replaces the earlier one
     * but keeps the earlier one's position.
     */
    private final Map<Integer, Placement> placements = new LinkedHashMap<>();
    /** The config's data for the exchange, which each auction request carries. */
    public final Map<String, Object> exchangeData = new HashMap<>();
    /** Each placement's last request result, kept until it is shown. */
    public final Map<Integer, SettableFuture<WaterfallAuditResult>> cachedPlacements = new ConcurrentHashMap<>();

    public MediateResponseParser(JSONArray placementsJson, PlacementConfigs placementConfigs, FallbackConfigs fallbackConfigs) {
        // A null array gives no placements. Entries that are not objects, and placements of an
        // unknown ad type, are skipped.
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

    public Map<String, Object> getExchangeData() {
        return exchangeData;
    }

    public void cachePlacement(int placementId, SettableFuture<WaterfallAuditResult> result) {
        cachedPlacements.put(placementId, result);
    }

    /** The placement's last request result, or null when it was not requested or is shown. */
    public SettableFuture<WaterfallAuditResult> getCachedPlacement(int placementId, Constants.AdType adType) {
        Placement placement = placements.get(placementId);
        // A result cached under the same id is hidden when the ad type differs or the placement is
        // not in this config.
        return placement == null || placement.getAdType() != adType ? null : cachedPlacements.get(placementId);
    }

    public void removeCachedPlacement(int placementId, Constants.AdType adType) {
        // Removes the entry only when the id and the ad type both match.
        if (getCachedPlacement(placementId, adType) != null) {
            cachedPlacements.remove(placementId);
        }
    }

    /**
     * Takes out the placements of the ad type whose filled result's ad is no longer cached by its
     * network, as a show used it up, and gives their ids.
     */
    public Set<Integer> removeInvalidatedFills(Constants.AdType adType) {
        Set<Integer> invalidated = new HashSet<>();
        for (Map.Entry<Integer, SettableFuture<WaterfallAuditResult>> entry : cachedPlacements.entrySet()) {
            // getNow(null) does not wait: results still pending are skipped.
            WaterfallAuditResult result = entry.getValue().delegate.getNow(null);
            // Results with no winner are kept.
            if (result != null && result.getAdType() == adType && result.hasWinner()) {
                NetworkModel networkModel = result.winner.getNetworkModel();
                if (!result.winner.getNetworkAdapter().isReady(adType, networkModel.getPlacementId())) {
                    cachedPlacements.remove(entry.getKey());
                    invalidated.add(entry.getKey());
                }
            }
        }
        return invalidated;
    }
}
