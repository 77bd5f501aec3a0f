/*
 * Keeps the placement and size a banner was loaded with. show returns the AdDisplay at once, then
 * asks Vungle for the banner on the executor pool and sends through that AdDisplay's event stream
 * either a DisplayResult wrapping the banner or NOT_READY.
 */
package com.fyber.vungle.adapter.banner;

import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.vungle.adapter.VungleCachedAd;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.VungleBanner;

/**
 * This class holds the placement and size of a Vungle banner.
 *
 * The {@link VungleBanner} itself is fetched from Vungle when the ad is shown.
 */
public final class CachedBannerAd extends VungleCachedAd {

    public final String placementId;

    public final AdConfig.AdSize bannerSize;

    /**
     * Shared by every show call on this instance; the two-argument constructor builds a fresh one.
     */
    public final AdDisplay adDisplay;

    public CachedBannerAd(String placementId,
                          AdConfig.AdSize bannerSize) {

        this(placementId, bannerSize, AdDisplay.newBuilder().build());
    }

    public CachedBannerAd(String placementId,
                          AdConfig.AdSize bannerSize,
                          AdDisplay adDisplay) {

        this.placementId = placementId;
        this.bannerSize = bannerSize;
        this.adDisplay = adDisplay;
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("VungleCachedBannerAd - show() called");

        // Captured locally so the runnable sends events to the same AdDisplay that show returns.
        final AdDisplay adDisplay = this.adDisplay;
        ExecutorPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                VungleBanner banner = Banners.getBanner(placementId, bannerSize, null);
                // A null from getBanner is reported as NOT_READY rather than raised as an error.
                if (banner != null) {
                    VungleBannerWrapper displayableBanner = new VungleBannerWrapper(banner);

                    DisplayResult result = new DisplayResult(displayableBanner);
                    adDisplay.displayEventStream.sendEvent(result);
                } else {
                    adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                }
            }
        }, Boolean.TRUE);

        return adDisplay;
    }

    @Override
    public boolean isAvailable() {
        // Always reports available; readiness is only checked inside show, which may send
        // NOT_READY.
        return true;
    }
}
