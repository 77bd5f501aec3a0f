package com.fyber.fairbid.mediation.config;

import android.content.Context;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.mediation.config.MediateConfigFetchTask;
import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;
import com.fyber.support.RetryTimer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Asks the backend for the app's mediation config, retrying until it answers, and keeps the last
 * config it answered for the next start.
 */
public class MediateEndpointRequester {
    /** Names the backend in place of DEFAULT_ENDPOINT, e.g. one on this machine. */
    public static final String ENDPOINT_PROPERTY = "fairbid.mediation.endpoint";
    /**
     * requestUrl appends the app id straight to this value, so it has to end with "/".
     */
    static final String DEFAULT_ENDPOINT = "https://mediation.example/config/";
    /**
     * Seconds between successive fetch attempts, growing from 1 to 60.
     */
    static final long[] RETRY_DELAYS_SECONDS = {1, 2, 4, 8, 16, 30, 60};

    public final String requestUrl;
    public final ContextReference contextRef;
    public final ScheduledExecutorService executorService;
    public final AdapterPool adapterPool;
    public final PastImpressionsStore impressionsStore;
    public final HeaderActions headerActions = new HeaderActions();
    public final SettableFuture<MediationConfig> configurationCacheFuture = SettableFuture.create();
    /** Run after each refresh of the config. */
    public final List<Runnable> configChangedListeners = new CopyOnWriteArrayList<>();

    public MediateEndpointRequester(String appId, ContextReference contextRef, ScheduledExecutorService executorService,
                                    AdapterPool adapterPool, PastImpressionsStore impressionsStore) {
        // The property is read once, here. Setting it later leaves requestUrl as it is. A null
        // appId is appended as the text "null".
        this.requestUrl = System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT) + appId;
        this.contextRef = contextRef;
        this.executorService = executorService;
        this.adapterPool = adapterPool;
        this.impressionsStore = impressionsStore;
    }

    /** Fetches the config now, and again after each failure. */
    public void start() {
        // A delay of 0 runs the first fetch on executorService, not on the caller's thread. Each
        // call builds a new timer, so calling start twice fetches twice.
        new RetryTimer(new MediateConfigFetchTask(this, new Utils.Reporter()),
                new RetryTimer.RetrySchedule(RETRY_DELAYS_SECONDS, TimeUnit.SECONDS), executorService)
                .scheduleWithDelay(0, TimeUnit.SECONDS);
    }

    public SettableFuture<MediationConfig> getConfigurationCacheFuture() {
        return configurationCacheFuture;
    }

    public void addRefreshListener(Runnable listener) {
        configChangedListeners.add(listener);
    }

    /**
     * Each save also resets "config.used" to false. apply() updates the preferences in memory at
     * once and writes them to disk in the background.
     */
    public static void saveConfigToCache(Context context, JSONObject config) {
        context.getSharedPreferences("com.fyber.fairbid.sdk", Context.MODE_PRIVATE).edit()
                .putString("config.cache", config.toString())
                .putBoolean("config.used", false)
                .apply();
    }

    /** Starts the adapters of the networks the first config configures. */
    public static void notifyConfigLoaded(MediateEndpointRequester requester, MediationConfig config, boolean fromCache) {
        // The count covers only placements that parsed with a known ad type.
        Logger.info("MediateEndpointRequester - " + config.getMediateResponseParser().getPlacements().size()
                + " placements loaded from " + (fromCache ? "cache" : "network"));
        requester.adapterPool.configure(config.getAdapterConfigurations());
    }

    /** The backend's response headers call for no action; they are logged. */
    public static class HeaderActions {
        /**
         * A raw Map: its keys and values are logged as they come.
         */
        public void handle(Map headers) {
            Logger.debug("MediateEndpointRequester - response headers: " + headers);
        }
    }
}
