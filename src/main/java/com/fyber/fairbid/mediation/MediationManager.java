package com.fyber.fairbid.mediation;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.fyber.SdkSettings;
import com.fyber.a.c.retry.AutoRequestController;
import com.fyber.a.d.mediation.WaterfallResultHandler;
import com.fyber.auction.AuctionAgent;
import com.fyber.concurrency.BackgroundPauseSignal;
import com.fyber.config.EventsConfig;
import com.fyber.config.adunit.AdRequest;
import com.fyber.config.adunit.AdRequestFilter;
import com.fyber.config.adunit.AdUnit;
import com.fyber.events2.EventDispatcher;
import com.fyber.events2.EventPoster;
import com.fyber.events2.EventTransport;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;
import com.fyber.sdk.mediation.events.AuctionEventTracker;
import com.fyber.sdk.mediation.events.AuditEvent;
import com.fyber.sdk.mediation.events.DeviceAttributesProvider;
import com.fyber.support.RetryTimer;
import com.fyber.tracking.AdLifecycleEventStream;
import com.fyber.tracking.BannerEventConsumer;
import com.fyber.tracking.InterstitialEventConsumer;
import com.fyber.tracking.RewardedEventConsumer;
import com.fyber.tracking.ShowEventTracker;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK: the app starts it once with its app id, and it fetches the mediation config and starts
 * the configured adapters. The app then requests its placements and hears of them through its
 * listeners.
 */
public class MediationManager {
    /**
     * start sets this once under the class lock, and nothing here clears it.
     */
    static MediationManager instance;

    public final ContextReference contextRef;
    public final ScheduledExecutorService executorService;
    public final AdapterPool adapterPool;
    public final UserSessionTracker userSessionTracker;
    public final MediateEndpointRequester mediateEndpointRequester;
    public final AdLifecycleEventStream adLifecycleEventStream = new AdLifecycleEventStream();
    public final AutoRequestController autoRequestController;
    public final BackgroundPauseSignal pauseSignal = new BackgroundPauseSignal();
    public final InterstitialEventConsumer interstitialEventConsumer;
    public final RewardedEventConsumer rewardedEventConsumer;
    public final BannerEventConsumer bannerEventConsumer;

    /**
     * Order matters. SdkSettings.current must be set before the auto-request controller reads it.
     * The tracker instance must be set before ShowEventTracker takes it from getInstance.
     */
    MediationManager(String appId, Activity activity) {
        SdkSettings.current = new SdkSettings(appId, true);
        contextRef = new ContextReference(activity);
        // This one shared pool runs config fetches, request callbacks and event consumers.
        executorService = ExecutorPool.getInstance();
        adapterPool = new AdapterPool(contextRef, executorService);
        userSessionTracker = new UserSessionTracker();
        mediateEndpointRequester = new MediateEndpointRequester(appId, contextRef, executorService, adapterPool,
                new PastImpressionsStore(contextRef.getApp()));
        // This sets the process-wide tracker that start and ShowEventTracker use.
        AuctionEventTracker.instance = new AuctionEventTracker(new AuditEvent.Factory(), new Utils.Helper(),
                new EventDispatcher(new EventPoster(new EventTransport(executorService)), new EventsConfig()),
                new DeviceAttributesProvider(contextRef.getApp()));
        autoRequestController = new AutoRequestController(SdkSettings.current.isAutoRequestingEnabled(), executorService);
        pauseSignal.listeners.add(autoRequestController);
        ((Application) contextRef.getApp()).registerActivityLifecycleCallbacks(pauseSignal);
        ((Application) contextRef.getApp()).registerActivityLifecycleCallbacks(contextRef);
        // Closes the ads whose close was lost when the app comes back to another activity.
        com.fyber.config.adunit.AutoRequestController rebootController =
                new com.fyber.config.adunit.AutoRequestController(executorService);
        // rebootController hears pause signals, activity changes and, further down, ad lifecycle
        // events.
        pauseSignal.listeners.add(rebootController);
        contextRef.activityChangeListeners.add(rebootController);
        // Every consumer is listening before the constructor returns, so no event of a request is
        // missed.
        interstitialEventConsumer = new InterstitialEventConsumer(autoRequestController, executorService, executorService);
        rewardedEventConsumer = new RewardedEventConsumer(autoRequestController, executorService, executorService);
        adLifecycleEventStream.events.addListener(interstitialEventConsumer, executorService);
        adLifecycleEventStream.events.addListener(rewardedEventConsumer, executorService);
        bannerEventConsumer = new BannerEventConsumer(executorService, executorService);
        adLifecycleEventStream.events.addListener(bannerEventConsumer, executorService);
        adLifecycleEventStream.events.addListener(rebootController, executorService);
        adLifecycleEventStream.events.addListener(new ShowEventTracker(executorService, AuctionEventTracker.getInstance(),
                new Utils.Clock()), executorService);
    }

    /** Starts the SDK for the app; later calls are ignored. */
    public static synchronized void start(String appId, Activity activity) {
        // A second call with another app id or activity keeps the first ones.
        if (instance != null) {
            Logger.debug("MediationManager - already started");
            return;
        }
        instance = new MediationManager(appId, activity);
        // The SDK start is tracked before the config fetch begins.
        AuctionEventTracker.getInstance().trackSdkStart();
        // Requests made before the config arrives wait on its future.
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

    public void setInterstitialListener(InterstitialListener listener) {
        // This replaces any earlier interstitial listener.
        interstitialEventConsumer.listenerRef.set(listener);
    }

    public void setRewardedListener(RewardedListener listener) {
        rewardedEventConsumer.listenerRef.set(listener);
    }

    public void setBannerListener(BannerListener listener) {
        bannerEventConsumer.listenerRef.set(listener);
    }

    /** Whether a failed request of the placement is made again, whatever the default is. */
    public void setAutoRequesting(int placementId, boolean enabled) {
        // The override is keyed by placement id alone, so it applies to every ad type using that
        // id.
        autoRequestController.placementOverrides.put(placementId, enabled);
    }

    /**
     * Requests an ad for the placement once the config is there: the waterfall of its ad unit
     * runs, and the listener of the ad type hears that the request started and then whether an ad
     * is available. A placement the config does not have, or whose ad unit is over its frequency
     * limit, is unavailable at once. An ad unit with an exchange URL also runs the auction after
     * the waterfall. With auto-request on, a placement that is unavailable after its waterfall is
     * requested again.
     */
    public void request(Constants.AdType adType, int placementId) {
        request(new MediationRequest(adType, placementId));
    }

    /**
     * Runs the request, with the device's last location known to the networks. A banner's request
     * also shows its winner, to the banner view that made it; a banner that cannot be requested
     * fails its display.
     */
    public void request(MediationRequest mediationRequest) {
        Constants.AdType adType = mediationRequest.getAdType();
        int placementId = mediationRequest.getPlacementId();
        // This is sent at once, before the config wait, so the listener hears of the start even
        // when the request then fails.
        adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.RequestStartEvent(adType, placementId));
        // The location is refreshed on the caller's thread, before the config wait.
        adapterPool.locationProvider.refresh(contextRef.getApp());
        mediateEndpointRequester.configurationCacheFuture.addListener((config, error) -> {
            // A null config makes every placement unavailable.
            Placement placement = config == null ? null : config.getMediateResponseParser().getPlacements().get(placementId);
            // The placement must exist and have the requested ad type, and no frequency limit of
            // its default ad unit may refuse it.
            if (placement == null || placement.getAdType() != adType || isCapped(placement.getDefaultAdUnit())) {
                Logger.debug("MediationManager - " + adType + " placement " + placementId + " cannot be requested");
                // This event carries no result future, which marks the placement unavailable at
                // once.
                adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.PlacementEvent(adType, placementId));
                // A banner request also shows, so a banner also fails its display here.
                if (adType == Constants.AdType.BANNER) {
                    DisplayResult failure = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR,
                            "The placement cannot be requested", RequestFailure.UNAVAILABLE));
                    mediationRequest.sendDisplayFailed(failure);
                    adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.ShowEvent(adType, placementId, failure));
                }
                // A placement that cannot be requested gets no retry timer.
                return;
            }
            // The check and the put happen under the controller's lock, so concurrent requests
            // create at most one timer per placement.
            synchronized (autoRequestController) {
                if (autoRequestController.isAutoRequestEnabled(adType, placementId)
                    && !autoRequestController.retryTimers.containsKey(placementId)) {
                    // The retry makes a new request from just the ad type and placement id.
                    autoRequestController.retryTimers.put(placementId, new RetryTimer(() -> request(adType, placementId),
                            autoRequestController.scheduleBuilder.invoke(), autoRequestController.executor));
                }
            }
            SettableFuture<WaterfallAuditResult> auditResultFuture = SettableFuture.create();
            // The future is cached before the waterfall runs, so a show during the waterfall waits
            // on it.
            config.getMediateResponseParser().cachePlacement(placementId, auditResultFuture);
            adLifecycleEventStream.events.sendEvent(
                    new AdLifecycleEventStream.PlacementEvent(adType, placementId, auditResultFuture));
            AdUnit adUnit = placement.getDefaultAdUnit();
            if (adType == Constants.AdType.BANNER) {
                // This is null when the ad unit sets no refresh interval.
                mediationRequest.setBannerRefreshInterval(adUnit.settings.lookup("refresh_interval", null));
                // This is the same handler show uses, so a banner is shown as soon as its result
                // is set.
                auditResultFuture.addListener(new WaterfallResultHandler(this, auditResultFuture, config, adType,
                        placementId, System.currentTimeMillis(), null), executorService);
            }
            AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(placement, adapterPool,
                    mediateEndpointRequester.impressionsStore);
            builder.networks = adUnit.networkModels;
            // getTta is in seconds, so a tta of 10 gives 10000 ms.
            builder.timeoutMs = adUnit.getTta() * 1000;
            builder.mediationRequest = mediationRequest;
            AdRequest adRequest = new AdRequest(builder);
            adRequest.resultFuture.addListener((networkResults, waterfallError) -> {
                WaterfallAuditResult auditResult = new WaterfallAuditResult(placement, mediationRequest);
                auditResult.setNetworkResults(networkResults);
                // With no exchange URL the waterfall's result is final.
                if (TextUtils.isEmpty(adUnit.exchangeUrl)) {
                    auditResultFuture.set(auditResult);
                    return;
                }
                // The auction's fill wins over the waterfall's; without one, the waterfall's stands.
                new AuctionAgent(false, adUnit.getAuctionTimeout() * 1000L, adRequest, placement, adUnit,
                        config.getMediateResponseParser().getExchangeData(), adapterPool, pauseSignal, executorService,
                        contextRef, new Utils.Clock())
                        .requestAuction(auditResult).addListener((auctionResult, auctionError) -> {
                            // An auction result replaces the waterfall's winner only when its
                            // fetch succeeded.
                            if (auctionResult != null && auctionResult.getFetchResult().isSuccess()) {
                                auditResult.winner = auctionResult;
                            }
                            // The future is set whatever the auction gave, so a failed auction
                            // still completes it.
                            auditResultFuture.set(auditResult);
                        }, executorService);
            }, executorService);
            Logger.debug("MediationManager - requesting placement " + placementId + adRequest);
            // The timeout is scheduled before any fetch starts.
            adRequest.scheduleAuditTimeout();
            // An ad unit with no networks completes the waterfall at once, without a fetch.
            if (adRequest.adapterIterator.hasNext()) {
                adRequest.fetchEntry(adRequest.adapterIterator.next());
            } else {
                adRequest.completeWaterfall();
            }
        }, executorService);
    }

    /**
     * Shows the ad of the placement's last request, once the request has its result (rewarded
     * options for a rewarded ad, else null). The listener of the ad type hears the show, the
     * clicks, the hide and, for a rewarded ad, the completion; or the show failure.
     */
    public void show(Constants.AdType adType, int placementId, RewardedOptions rewardedOptions) {
        // getNow(null) means show never waits for the config. Before the config arrives, a
        // placement counts as not requested.
        MediationConfig config = mediateEndpointRequester.configurationCacheFuture.delegate.getNow(null);
        SettableFuture<WaterfallAuditResult> result = config == null ? null
                : config.getMediateResponseParser().getCachedPlacement(placementId, adType);
        // With no cached request for this placement and ad type, show fails at once with
        // NOT_READY.
        if (result == null) {
            adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.ShowEvent(adType, placementId,
                    new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.NOT_READY,
                            "The placement has no request to show", RequestFailure.UNAVAILABLE))));
            return;
        }
        // The show time is taken now, but the ad plays only once the request's result is set.
        result.addListener(new WaterfallResultHandler(this, result, config, adType, placementId,
                System.currentTimeMillis(), rewardedOptions), executorService);
    }

    /** The session counts the display's impression, clicks and completion. */
    public void registerDisplay(MediateResponseParser mediateResponseParser, AdDisplay display, Constants.AdType adType) {
        // The display is tracked on the shared executor.
        userSessionTracker.trackDisplay(adType, display, executorService);
    }

    /** Requests again the placements whose fills a show made invalid. */
    public static void requestInvalidatedFills(MediationManager mediationManager, Set<Integer> placementIds,
                                               Constants.AdType adType) {
        // Each placement gets one new request, all of the same ad type.
        for (int placementId : placementIds) {
            mediationManager.request(adType, placementId);
        }
    }

    /** Requests the placement of a request again. */
    public void autoRequest(MediationRequest mediationRequest) {
        // This is a fresh request with only the ad type and placement id of the old one.
        request(mediationRequest.getAdType(), mediationRequest.getPlacementId());
    }

    /**
     * One refusing limit is enough to cap the ad unit. An ad unit with no limits is never capped.
     */
    private boolean isCapped(AdUnit adUnit) {
        for (AdRequestFilter frequencyLimit : adUnit.frequencyLimits) {
            if (!frequencyLimit.accept(adUnit.id, mediateEndpointRequester.impressionsStore)) {
                return true;
            }
        }
        return false;
    }
}
