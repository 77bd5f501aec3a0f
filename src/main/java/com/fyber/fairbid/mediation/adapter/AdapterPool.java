package com.fyber.fairbid.mediation.adapter;

import com.fyber.core.util.concurrent.ExecutorProvider;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.LocationProvider;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.sdk.mediation.fetch.AdapterException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * The adapter registry: one adapter for each network whose adapter class is in the app, started
 * once the config configures its network.
 */
public class AdapterPool {
    private final ContextReference contextRef;
    private final ScheduledExecutorService executorService;
    private final Map<String, NetworkAdapter> adapters = new LinkedHashMap<>();
    private final Set<String> startedAdapters = new HashSet<>();
    public final LocationProvider locationProvider = new LocationProvider();

    public AdapterPool(ContextReference contextRef, ScheduledExecutorService executorService) {
        this.contextRef = contextRef;
        this.executorService = executorService;
        // Adapters are kept in the enum's order, keyed by canonical name.
        for (Network network : Network.values()) {
            try {
                Class<?> adapterClass = Class.forName(network.adapterClassName);
                NetworkAdapter adapter;
                // The no-argument constructor is tried first; the ContextReference one is used
                // only when no such constructor exists.
                try {
                    adapter = (NetworkAdapter) adapterClass.getConstructor().newInstance();
                } catch (NoSuchMethodException e) {
                    adapter = (NetworkAdapter) adapterClass.getConstructor(ContextReference.class).newInstance(contextRef);
                }
                adapters.put(network.getCanonicalName(), adapter);
            } catch (ReflectiveOperationException | LinkageError e) {
                Logger.debug("AdapterPool - no adapter for " + network.getCanonicalName() + " in the app");
            }
        }
    }

    /**
     * Inits and starts the adapter of each configured network, and the marketplace's, that has not
     * been started yet. A
     * network without an adapter, or whose adapter refuses its configuration, is logged and left
     * out.
     */
    public synchronized void configure(Map<String, AdapterConfiguration> configurations) {
        // The marketplace needs no credentials: it runs whether the config names it or not.
        configurations = new LinkedHashMap<>(configurations);
        // The map is copied so the caller's map is not changed. putIfAbsent keeps a marketplace
        // entry the config does give.
        configurations.putIfAbsent(Network.FYBERMARKETPLACE.getCanonicalName(), new AdapterConfiguration(new JSONObject()));
        for (Map.Entry<String, AdapterConfiguration> entry : configurations.entrySet()) {
            String name = entry.getKey();
            NetworkAdapter adapter = adapters.get(name);
            if (adapter == null) {
                Logger.warn("AdapterPool - " + name + " is configured, but its adapter is not in the app");
            } else if (!startedAdapters.contains(name)) {
                try {
                    adapter.init(contextRef, entry.getValue(), executorService, ExecutorProvider.getExecutor(),
                            locationProvider);
                    adapter.start();
                    // Runnable::run runs the listener on the thread that completes the future. For
                    // a sync start that is this thread, which already holds the pool's lock.
                    adapter.adapterStarted.addListener((started, error) -> {
                        // A false result or an error leaves the adapter unmarked, so a later
                        // configure retries it.
                        if (Boolean.TRUE.equals(started)) {
                            synchronized (this) {
                                startedAdapters.add(name);
                            }
                            Logger.info("AdapterPool - " + name + " started");
                        } else {
                            Logger.error("AdapterPool - " + name + " did not start");
                        }
                    }, Runnable::run);
                } catch (AdapterException e) {
                    Logger.error("AdapterPool - " + name + " not started: " + e.getMessage());
                }
            }
        }
    }

    /** Every adapter in the app, started or not. */
    public synchronized List<NetworkAdapter> getAdapters() {
        // Returns a copy, so callers can iterate it without holding the pool's lock.
        return new ArrayList<>(adapters.values());
    }

    /** The network's adapter; with onlyStarted, null until it has been started. */
    public synchronized NetworkAdapter getAdapter(String canonicalName, boolean onlyStarted) {
        // With onlyStarted, this is also null while an async start is still pending.
        if (onlyStarted && !startedAdapters.contains(canonicalName)) {
            return null;
        }
        return adapters.get(canonicalName);
    }
}
