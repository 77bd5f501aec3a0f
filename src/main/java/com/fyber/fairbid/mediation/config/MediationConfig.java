/*
 * Builds the backend's mediation config into per-ad-type settings, a placement parser, network
 * configurations and the active-user URL. The constructor keeps its collaborators and runs the
 * same refresh path that later configs use, so a first build and a refresh parse alike. Refresh
 * holds the object's lock while it rebuilds, and the getters read the volatile fields without that
 * lock.
 */
package com.fyber.fairbid.mediation.config;

import com.fyber.config.BannerConfig;
import com.fyber.config.FallbackConfigs;
import com.fyber.config.FullscreenConfig;
import com.fyber.config.PlacementConfigs;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;
import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * The mediation config from the backend: the timeouts of each ad type, the placements with their
 * ad units and waterfalls, each network's configuration, and the active-user URL.
 */
public class MediationConfig {
    public final ContextReference contextRef;
    public final ScheduledExecutorService executorService;
    public final AdapterPool adapterPool;
    public final PastImpressionsStore impressionsStore;
    public final Utils.Reporter reporter;

    /**
     * Volatile so getters called without the lock see the values that the latest refresh wrote.
     */
    private volatile MediateResponseParser mediateResponseParser;
    private volatile Map<String, AdapterConfiguration> adapterConfigurations;
    private volatile String reportActiveUserUrl;

    public MediationConfig(ContextReference contextRef, JSONObject json, ScheduledExecutorService executorService,
                           AdapterPool adapterPool, PastImpressionsStore impressionsStore, Utils.Reporter reporter) {
        this.contextRef = contextRef;
        this.executorService = executorService;
        this.adapterPool = adapterPool;
        this.impressionsStore = impressionsStore;
        this.reporter = reporter;
        // mediateResponseParser is still null here, so the first build carries over no cached
        // placements.
        refreshMediateResponse(json);
    }

    /**
     * Replaces the whole config with the one in json. An ad type without a section gets an empty
     * node, so its ad units keep their own values and the code's defaults.
     */
    public synchronized void refreshMediateResponse(JSONObject json) {
        PlacementConfigs placementConfigs = new PlacementConfigs();
        placementConfigs.put("interstitial", new FullscreenConfig(json.optJSONObject("interstitial")));
        placementConfigs.put("rewarded", new FullscreenConfig(json.optJSONObject("rewarded")));
        placementConfigs.put("banner", new BannerConfig(json.optJSONObject("banner")));
        MediateResponseParser parser = new MediateResponseParser(json.optJSONArray("placements"), placementConfigs,
                new FallbackConfigs(placementConfigs));
        // Must follow the parser's creation, since each network's placement ids and programmatic
        // entries come from this config's placement waterfalls.
        adapterConfigurations = AdapterConfiguration.parseList(json.optJSONArray("networks"), parser.getPlacements().values());
        // org.json's optString gives an empty string, not null, when the key is absent.
        reportActiveUserUrl = json.optString("report_active_user_url");
        parser.exchangeData.putAll(Utils.createMapFromJsonObject(json.optJSONObject("exchange_data")));
        // Cached placements from the previous parser survive each refresh; on the first call there
        // is nothing to copy.
        if (mediateResponseParser != null) {
            parser.cachedPlacements.putAll(mediateResponseParser.cachedPlacements);
        }
        // Published last, so readers keep the old parser until the new one has its exchange data
        // and cached placements.
        mediateResponseParser = parser;
    }

    public AdapterPool getAdapterPool() {
        return adapterPool;
    }

    public MediateResponseParser getMediateResponseParser() {
        return mediateResponseParser;
    }

    public Map<String, AdapterConfiguration> getAdapterConfigurations() {
        return adapterConfigurations;
    }

    public String getReportActiveUserUrl() {
        return reportActiveUserUrl;
    }
}
