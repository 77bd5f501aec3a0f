package com.fyber.sdk.mediation.fetch;

import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one fetch state machine per ad type and network instance id and decides when a fetch needs
 * a fresh one. getOrCreateStateMachine returns the stored machine unless a new one is needed; in
 * that case the new machine replaces the old one in the map.
 */
public class FetchStateRegistry {

    public final Map<CacheKey, FetchStateMachine> machines = new ConcurrentHashMap<>();

    public synchronized FetchStateMachine getOrCreateStateMachine(final FetchOptions fetchOptions) {
        final CacheKey cacheKey = new CacheKey(fetchOptions.getAdType(),
                                               fetchOptions.getNetworkInstanceId());
        FetchStateMachine fetchStateMachine = machines.get(cacheKey);

        // A new machine is made when none exists, or when either the incoming or the stored
        // options ask to discard the cache.
        boolean create = fetchStateMachine == null
                         || fetchOptions.shouldDiscardCache()
                         || fetchStateMachine.fetchOptions.shouldDiscardCache();

        if (!create) {
            // A ready machine whose cached ad is no longer available is replaced
            NetworkAdapter.FetchState state;
            // State and cached ad are read under the machine's own lock, the same lock that
            // setState holds.
            synchronized (fetchStateMachine) {
                state = fetchStateMachine.state;
            }
            if (state == NetworkAdapter.FetchState.ready) {
                CachedAd cachedAd;
                synchronized (fetchStateMachine) {
                    cachedAd = fetchStateMachine.cachedAd;
                }
                create = !cachedAd.isAvailable();
            }
        }

        if (create) {
            fetchStateMachine = new FetchStateMachine(fetchOptions);
            machines.put(cacheKey, fetchStateMachine);
        }

        return fetchStateMachine;
    }

}
