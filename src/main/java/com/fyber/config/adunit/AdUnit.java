/*
 * Turns the ad-unit array of the JSON configuration into AdUnit values, each holding its own
 * frequency filters, its waterfall of NetworkModel entries and an AdUnitConfig with timing
 * settings. parseList walks the array once; for each unit it builds a settings node whose parent
 * is the global TimeoutConfig, and for each waterfall entry a NetworkConfig whose parent is the
 * fallback config for the given ad type. getTta and getAuctionTimeout read their values back
 * through that settings node.
 */
package com.fyber.config.adunit;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.config.ConfigNode;
import com.fyber.config.AdUnitConfig;
import com.fyber.config.FallbackConfigs;
import com.fyber.config.NetworkConfig;
import com.fyber.config.TimeoutConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ad unit parsed from the JSON configuration, with its own frequency limits
 * and the waterfall of network models it mediates.
 */
public final class AdUnit {

    public final String name;

    public final int id;
    public final List<AdRequestFilter> frequencyLimits;
    /**
     * Kept in waterfall order, with traditional entries numbered by their position in the CPM
     * order.
     */
    public final List<NetworkModel> networkModels;
    public final String exchangeUrl;

    public final AdUnitConfig settings;

    /**
     * Placeholder with id -1, empty strings and empty lists, usable where an ad unit is required
     * but none was configured.
     */
    public static final AdUnit EMPTY =
            new AdUnit(
                    "",
                    -1,
                    Collections.<AdRequestFilter>emptyList(),
                    Collections.<NetworkModel>emptyList(),
                    "",
                    AdUnitConfig.EMPTY);

    public AdUnit(String name,
                  int id,
                  List<AdRequestFilter> frequencyLimits,
                  List<NetworkModel> networkModels,
                  String exchangeUrl,
                  AdUnitConfig settings) {
        this.name = name;
        this.id = id;
        this.frequencyLimits = frequencyLimits;
        this.networkModels = networkModels;
        this.exchangeUrl = exchangeUrl;
        this.settings = settings;
    }

    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped, so the
     * result can be shorter than the input.
     */
    public static List<AdUnit> parseList(JSONArray adUnitsJson,
                                         Constants.AdType adType,
                                         TimeoutConfig timeoutConfig,
                                         FallbackConfigs fallbackConfigs) {
        if (adUnitsJson == null) {
            return Collections.emptyList();
        }
        List<AdUnit> adUnitList = new ArrayList<>();
        for (int i = 0, size = adUnitsJson.length();
             i < size; i++) {
            JSONObject adUnitJson = adUnitsJson.optJSONObject(i);
            if (adUnitJson == null) {
                continue;
            }
            final String name = adUnitJson.optString("name");
            // optInt gives 0 when the id is missing or not numeric, so such units all share id 0.
            final int id = adUnitJson.optInt("id");

            AdUnitConfig settings = new AdUnitConfig();
            // opt returns null for an absent key, so these keys are still put into values, mapped
            // to null.
            settings.values.put("tta", adUnitJson.opt("tta"));
            settings.values.put("auction_timeout", adUnitJson.opt("auction_timeout"));
            settings.values.put("fill_cooldown_time", adUnitJson.opt("fill_cooldown_time"));

            try {
                // On a cycle the error is only logged; the unit is still built and keeps just its
                // own values.
                settings.setParent(timeoutConfig);
            } catch (ConfigNode.CyclicConfigException e) {
                Logger.error("Default values for this adunit will not be provided by the" + " global configurations object");
            }

            List<AdRequestFilter> frequencyLimits =
                FrequencyLimitParser.parse(adUnitJson.optJSONArray("frequency_limits"), 1);
            List<NetworkModel> networkModels;
            JSONArray waterfallJson = adUnitJson.optJSONArray("waterfall");
            if (waterfallJson == null) {
                networkModels = Collections.emptyList();
            } else {
                networkModels = new ArrayList<>();
                // Only traditional entries advance this counter. For a waterfall of traditional,
                // programmatic, traditional, the models get orders 1, 0 and 2.
                int cpmOrder = 0;
                for (int j = 0, size2 = waterfallJson.length();
                     j < size2; j++) {
                    JSONObject network   = waterfallJson.optJSONObject(j);
                    if (network == null) {
                        continue;
                    }
                    String  networkName      = network.optString("network");
                    int     networkId      = network.optInt("id");
                    String  placementId = network.optString("placement_id");
                    // A missing flag reads as false, so the entry is treated as traditional
                    // mediation.
                    boolean programmatic = network.optBoolean("programmatic");
                    NetworkModel.AdSourceType mediationMethod = programmatic
                        ? NetworkModel.AdSourceType.PROGRAMMATIC_MEDIATION
                        : NetworkModel.AdSourceType.TRADITIONAL_MEDIATION;
                    // A missing or non-numeric price becomes 0.
                    double cpmValue = network.optDouble("pricing_value", 0);
                    List<AdRequestFilter> networkFrequencyLimits =
                        FrequencyLimitParser.parse(network.optJSONArray("frequency_limits"), 2);
                    Map<String, Object> instanceData =
                        Utils.createMapFromJsonObject(network.optJSONObject("instance_data"));
                    NetworkConfig config = NetworkConfig.parse(network);

                    try {
                        // Network defaults come from the fallback config of this ad type. A cycle
                        // leaves the model with only its own JSON values.
                        config.setParent(fallbackConfigs.adTypeConfigs.forType(adType));
                    } catch (ConfigNode.CyclicConfigException e) {
                        Logger.format(
                            "Default values for this network model - %s instance %s -  will not be provided by the" + " ad unit configurations object",
                            networkName, placementId);
                    }

                    // programmatic networks have no place in the CPM order
                    NetworkModel networkModel = programmatic
                            ? new NetworkModel(networkName, networkId, adType,
                                    mediationMethod, id, placementId, networkFrequencyLimits,
                                    instanceData, cpmValue, config, 0)
                            : new NetworkModel(networkName, networkId, adType,
                                    mediationMethod, id, placementId, networkFrequencyLimits,
                                    instanceData, cpmValue, config, ++cpmOrder);
                    networkModels.add(networkModel);
                }
            }

            // optString gives an empty string when no exchange URL is set.
            String exchangeUrl = adUnitJson.optString("exchange_url");
            adUnitList.add(new AdUnit(name, id, frequencyLimits, networkModels, exchangeUrl, settings));
        }

        return adUnitList;
    }

    /**
     * Passes 60 as the default to the settings lookup, which may also consult the TimeoutConfig
     * parent set in parseList.
     */
    public int getTta() { return settings.lookup("tta", 60); }

    /**
     * Same lookup as getTta, with 10 as the default.
     */
    public int getAuctionTimeout() { return settings.lookup("auction_timeout", 10); }

}
