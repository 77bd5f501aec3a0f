package com.fyber.fairbid.mediation.abstr;

import android.text.TextUtils;
import android.util.Pair;

import com.fyber.a.d.mediation.ConfigErrorType;
import com.fyber.core.util.concurrent.ExecutorProvider;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.LocationProvider;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.sdk.mediation.fetch.AdapterException;
import com.fyber.sdk.mediation.fetch.CacheKey;
import com.fyber.sdk.mediation.fetch.FetchStateMachine;
import com.fyber.sdk.mediation.fetch.FetchStateRegistry;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The base of each network's adapter: AdapterPool creates it by class name, then inits it with
 * the network's configuration and starts it. Fetches go through one state machine per ad type and
 * network instance, so a fetched ad waits in the cache until it is shown.
 */
public abstract class NetworkAdapter {
    public ContextReference contextReference;
    public AdapterConfiguration configuration;
    public ScheduledExecutorService executorService;
    /** Runs the work that touches the network's views, on the main thread. */
    public ExecutorService uiThreadExecutorService = ExecutorProvider.getExecutor();
    public LocationProvider locationProvider;
    /** Set true once the network's SDK has started; an async start sets it itself. */
    public final SettableFuture<Boolean> adapterStarted = SettableFuture.create();
    public final FetchStateRegistry fetchStateRegistry = new FetchStateRegistry();

    /** The fetch state of one ad type and network instance. */
    public enum FetchState {
        init,
        loading,
        ready
    }

    public abstract Network getNetwork();

    /** Checks the configuration; throws when the network cannot run with it. */
    protected abstract void onInit() throws AdapterException;

    /** Starts the network's SDK. */
    protected abstract void onStart();

    /** Asks the network's SDK for an ad; the future gets the cached ad or the failure. */
    protected abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    public abstract boolean areCredentialsAvailable();

    public abstract List<String> getActivities();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities();

    public abstract List<String> getCredentialsInfo();

    public abstract int getIconResource();

    /** What the network calls an instance, as the test suite labels it. */
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    public abstract String getMarketingVersion();

    public abstract List<String> getPermissions();

    public abstract boolean isOnBoard();

    public abstract boolean onBackPressed();

    public abstract void setGdprConsent(int consent);

    public abstract void muteAdsOnStart(boolean mute);

    public void init(ContextReference contextReference, AdapterConfiguration configuration,
                     ScheduledExecutorService executorService, ExecutorService uiThreadExecutorService,
                     LocationProvider locationProvider) throws AdapterException {
        this.contextReference = contextReference;
        this.configuration = configuration;
        this.executorService = executorService;
        this.uiThreadExecutorService = uiThreadExecutorService;
        this.locationProvider = locationProvider;
        onInit();
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    /** Starts the SDK; unless its start is async, it has started once onStart returns. */
    public void start() {
        onStart();
        if (!isAdapterStartAsync()) {
            adapterStarted.set(true);
        }
    }

    /** Whether the SDK tells of its start later, by setting adapterStarted itself. */
    public boolean isAdapterStartAsync() {
        return false;
    }

    /** Whether the test suite can turn the network's test mode on. */
    public boolean hasTestMode() {
        return false;
    }

    /** The test mode's label and whether it is on; null for a network without one. */
    public Pair<String, Boolean> getTestModeState() {
        return null;
    }

    public void setTestMode(boolean enabled) {
    }

    /**
     * The ad for these options: the cached one while it is still available, the pending fetch
     * while one runs, or a new fetch from the network. A failed fetch leaves nothing cached.
     */
    public SettableFuture<FetchResult> fetch(FetchOptions fetchOptions) {
        FetchStateMachine machine = fetchStateRegistry.getOrCreateStateMachine(fetchOptions);
        synchronized (machine) {
            if (machine.state != FetchState.init) {
                return machine.resultFuture;
            }
            machine.setState(FetchState.loading);
            machine.resultFuture = SettableFuture.create();
        }
        SettableFuture<FetchResult> resultFuture = machine.resultFuture;
        performNetworkFetch(fetchOptions).addListener((result, error) -> {
            synchronized (machine) {
                if (result != null && result.isSuccess()) {
                    machine.cachedAd = result.cachedAd;
                    machine.setState(FetchState.ready);
                } else {
                    machine.setState(FetchState.init);
                }
            }
            if (result != null) {
                resultFuture.set(result);
            } else {
                resultFuture.setException(error.getCause());
            }
        }, executorService);
        return resultFuture;
    }

    /**
     * Shows the ad cached for the ad type and network instance, which the show uses up. Without one,
     * the display answers not ready.
     */
    public AdDisplay show(MediationRequest mediationRequest, Constants.AdType adType, String networkInstanceId) {
        FetchStateMachine machine = fetchStateRegistry.machines.get(new CacheKey(adType, networkInstanceId));
        CachedAd cachedAd = null;
        if (machine != null) {
            synchronized (machine) {
                if (machine.state == FetchState.ready) {
                    cachedAd = machine.cachedAd;
                    machine.setState(FetchState.init);
                }
            }
        }
        if (cachedAd == null) {
            AdDisplay display = AdDisplay.newBuilder().build();
            display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            return display;
        }
        return cachedAd.show(mediationRequest);
    }

    /** Whether an ad is cached for the ad type and network instance. */
    public boolean isReady(Constants.AdType adType, String networkInstanceId) {
        FetchStateMachine machine = fetchStateRegistry.machines.get(new CacheKey(adType, networkInstanceId));
        return machine != null && machine.state == FetchState.ready;
    }

    public String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public String getMarketingName() {
        return getNetwork().marketingName;
    }

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public ContextReference getContextReference() {
        return contextReference;
    }

    /** Whether the network's configuration lacks a value for the key. */
    public boolean isConfigEmpty(String key) {
        return TextUtils.isEmpty(configuration.getValue(key));
    }

    /** Why the network cannot run in this app, as the test suite shows it; null when it can. */
    public ConfigErrorType getAdapterDisabledReason() {
        return null;
    }
}
