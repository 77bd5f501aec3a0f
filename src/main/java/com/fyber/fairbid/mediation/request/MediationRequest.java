package com.fyber.fairbid.mediation.request;

import com.fyber.banner.InternalBannerOptions;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * One request of the app for a placement, with its own request id.
 */
public class MediationRequest {
    /** The SDK's session, shared by the requests of one run of the app. */
    private static final String MEDIATION_SESSION_ID = UUID.randomUUID().toString();

    private final Constants.AdType adType;
    private final int placementId;
    /**
     * Each instance gets a new id, including each banner refresh.
     */
    private final String requestId = UUID.randomUUID().toString();
    private final SettableFuture<Boolean> impressionStoreUpdated = SettableFuture.create();
    private InternalBannerOptions internalBannerOptions;
    private Integer bannerRefreshInterval;
    private boolean refresh;
    /**
     * Volatile because cancel and isCancelled may run on different threads, with no lock between
     * them.
     */
    private volatile boolean cancelled;
    private RewardedOptions rewardedOptions;
    /** The request's show: its display, or one that failed at once. */
    private final SettableFuture<AdDisplay> display = SettableFuture.create();

    public MediationRequest(Constants.AdType adType, int placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }

    /** A banner's request, with its view's options; a refresh asks for the view's next ad. */
    public MediationRequest(int placementId, InternalBannerOptions internalBannerOptions, boolean refresh) {
        // This constructor always makes a BANNER request.
        this(Constants.AdType.BANNER, placementId);
        this.internalBannerOptions = internalBannerOptions;
        this.refresh = refresh;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    /**
     * Boxed from an int field, so it is never null.
     */
    public Integer getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The same for every request until the process restarts, when a new UUID is drawn.
     */
    public String getMediationSessionId() {
        return MEDIATION_SESSION_ID;
    }

    public InternalBannerOptions getInternalBannerOptions() {
        return internalBannerOptions;
    }

    public void setInternalBannerOptions(InternalBannerOptions internalBannerOptions) {
        this.internalBannerOptions = internalBannerOptions;
    }

    /** Seconds until a banner's next ad, from its ad unit's config; null for none. */
    public Integer getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public void setBannerRefreshInterval(Integer bannerRefreshInterval) {
        this.bannerRefreshInterval = bannerRefreshInterval;
    }

    /** A banner's request for its next ad, made by its refresh. */
    public boolean isRefresh() {
        return refresh;
    }

    /** A banner's request that its view no longer waits for. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public RewardedOptions getRewardedOptions() {
        return rewardedOptions;
    }

    public void setRewardedOptions(RewardedOptions rewardedOptions) {
        this.rewardedOptions = rewardedOptions;
    }

    public void addDisplay(AdDisplay display) {
        this.display.set(display);
    }

    /** The request's show failed: its display gives the failure. */
    public void sendDisplayFailed(DisplayResult displayResult) {
        // The failure is sent on the stream before the future is set, so a display listener finds
        // it already in the stream.
        AdDisplay failed = AdDisplay.newBuilder().build();
        failed.displayEventStream.sendEvent(displayResult);
        display.set(failed);
    }

    /** Told the request's display, once its show has begun or failed. */
    public void addDisplayListener(SettableFuture.Listener<AdDisplay> listener, Executor executor) {
        display.addListener(listener, executor);
    }

    public void setImpressionStoreUpdated(boolean updated) {
        impressionStoreUpdated.set(updated);
    }

    /** Told once this request's impression is written to the impression store. */
    public void addImpressionStoreUpdatedListener(SettableFuture.Listener<Boolean> listener, Executor executor) {
        impressionStoreUpdated.addListener(listener, executor);
    }
}
