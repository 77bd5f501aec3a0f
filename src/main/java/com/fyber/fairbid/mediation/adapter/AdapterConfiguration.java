package com.fyber.fairbid.mediation.adapter;

import com.fyber.config.adunit.AdUnit;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.sdk.mediation.placements.PlacementIds;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One network's settings from the config (its credentials), and the network's placement ids per
 * ad type from the placements' waterfalls.
 */
public class AdapterConfiguration {
    /**
     * The network's whole entry from the config, its "name" included.
     */
    private final JSONObject values;
    private final PlacementIds placementIds = new PlacementIds();

    AdapterConfiguration(JSONObject values) {
        this.values = values;
    }

    /** Each network's configuration by its name; entries without a name are skipped. */
    public static Map<String, AdapterConfiguration> parseList(JSONArray networks, Collection<Placement> placements) {
        // Keeps the config's order, which is the order AdapterPool.configure inits adapters in. A
        // later entry with the same name replaces an earlier one.
        Map<String, AdapterConfiguration> configurations = new LinkedHashMap<>();
        if (networks == null) {
            return configurations;
        }
        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            // Entries that are not objects, or that have no "name", count as nameless.
            String name = network == null ? "" : network.optString("name");
            if (name.isEmpty()) {
                continue;
            }
            configurations.put(name, new AdapterConfiguration(network));
        }
        // Unlike networks, placements must not be null.
        for (Placement placement : placements) {
            for (AdUnit adUnit : placement.getAdUnits()) {
                for (NetworkModel networkModel : adUnit.networkModels) {
                    // Waterfall entries for networks that the config does not list are dropped.
                    AdapterConfiguration configuration = configurations.get(networkModel.name);
                    if (configuration != null) {
                        configuration.placementIds.getNetworksFor(placement.getAdType()).add(networkModel.getPlacementId());
                        if (networkModel.adSourceType == NetworkModel.AdSourceType.PROGRAMMATIC_MEDIATION) {
                            // Programmatic ids are recorded across all ad types, so isProgrammatic
                            // does not take an ad type.
                            configuration.placementIds.pendingNetworks.add(networkModel.getPlacementId());
                        }
                    }
                }
            }
        }
        return configurations;
    }

    /** The setting's value, or null when the network has none. */
    public String getValue(String key) {
        // A value that is not a string comes back as its string form.
        return values.optString(key, null);
    }

    public PlacementIds getPlacementIds() {
        return placementIds;
    }

    /** Whether a waterfall has the network's placement as a programmatic entry, one that bids. */
    public boolean isProgrammatic(String placementId) {
        return placementIds.pendingNetworks.contains(placementId);
    }
}
