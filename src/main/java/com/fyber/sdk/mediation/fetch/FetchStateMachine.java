package com.fyber.sdk.mediation.fetch;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

/**
 * Holds one fetch's state, cached ad and result future for the fetch options it was created with.
 */
public class FetchStateMachine {

    public CachedAd cachedAd;
    public NetworkAdapter.FetchState state = NetworkAdapter.FetchState.init;
    public SettableFuture<FetchResult> resultFuture = SettableFuture.create();

    public final FetchOptions fetchOptions;

    public FetchStateMachine(FetchOptions fetchOptions) {
        this.fetchOptions = fetchOptions;
    }

    /**
     * Synchronized so the registry's locked reads see a whole update. A change is logged with the
     * network name and ad type, and setting the same state again does nothing.
     */
    public final synchronized void setState(NetworkAdapter.FetchState newState) {
        NetworkAdapter.FetchState currentState = state;
        if (currentState != newState) {
            Logger.info(fetchOptions.getNetworkName() + " - " + fetchOptions.getAdType()
                        + " - switching state: " + currentState + " -> " + newState);
            this.state = newState;
        }
    }

    @Override
    public String toString() {
        return "FetchStateMachine{" +
               "state=" + state +
               ", cachedAd=" + cachedAd +
               ", fetchOptions=" + fetchOptions +
               '}';
    }
}
