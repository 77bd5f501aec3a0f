package com.fyber.facebook.cache.banner;

import com.facebook.ads.AdView;
import com.fyber.facebook.cache.BaseCachedAd;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * A representation of a preloaded ad ready to be shown.
 */
public final class CachedBannerAd extends BaseCachedAd {

    public final AdView adView;
    public final AdDisplay adDisplay;

    public CachedBannerAd(AdView bannerAd, AdDisplay adDisplay) {
        adView = bannerAd;
        this.adDisplay = adDisplay;
    }

    // Bit 2 of the mask requests a freshly built AdDisplay; otherwise the given display is kept.
    public CachedBannerAd(AdView bannerAd, AdDisplay adDisplay, int defaultsMask) {
        this(bannerAd, (defaultsMask & 2) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }

    @Override
    public boolean isAvailable() {
        // Always true. A banner's readiness is signalled by the fetch future completing in the
        // listener's onAdLoaded, not by this check.
        return true;
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("FacebookCachedBannerAd - onShow() called");
        // Banners are not shown by an SDK call. The view is wrapped and handed out through the
        // display stream, and the same AdDisplay is returned so the caller can keep listening on
        // it.
        DisplayResult displayResult = new DisplayResult(new BannerAdView(adView));
        adDisplay.displayEventStream.sendEvent(displayResult);
        return adDisplay;
    }
}
