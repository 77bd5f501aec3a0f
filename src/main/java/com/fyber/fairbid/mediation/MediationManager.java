package com.fyber.fairbid.mediation;

import android.app.Activity;

import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK: the app starts it once with its app id, and it fetches the mediation config and starts
 * the configured adapters.
 */
public class MediationManager {
    static MediationManager instance;

    public final ContextReference contextRef;
    public final ScheduledExecutorService executorService;
    public final AdapterPool adapterPool;
    public final UserSessionTracker userSessionTracker;
    public final MediateEndpointRequester mediateEndpointRequester;

    MediationManager(String appId, Activity activity) {
        contextRef = new ContextReference(activity);
        executorService = ExecutorPool.getInstance();
        adapterPool = new AdapterPool(contextRef, executorService);
        userSessionTracker = new UserSessionTracker();
        mediateEndpointRequester = new MediateEndpointRequester(appId, contextRef, executorService, adapterPool,
                new PastImpressionsStore(contextRef.getApp()));
    }

    /** Starts the SDK for the app; later calls are ignored. */
    public static synchronized void start(String appId, Activity activity) {
        if (instance != null) {
            Logger.debug("MediationManager - already started");
            return;
        }
        instance = new MediationManager(appId, activity);
        instance.mediateEndpointRequester.start();
    }

    /** The started SDK, or null before start. */
    public static MediationManager getInstance() {
        return instance;
    }

    public AdapterPool getAdapterRegistry() {
        return adapterPool;
    }

    public MediateEndpointRequester getMediateEndpointRequester() {
        return mediateEndpointRequester;
    }
}
