/*
 * Wraps a loaded SDK interstitial together with the AdDisplay that its listener feeds, so the
 * mediation layer can check availability and start showing. Availability follows the SDK's own
 * loaded flag. When nothing is loaded, show reports NOT_READY on the display stream instead of
 * calling the SDK. Either way, the same AdDisplay is returned for the caller to observe.
 */
package com.fyber.facebook.cache.interstitial;

import com.facebook.ads.InterstitialAd;
import com.fyber.facebook.cache.BaseCachedAd;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * A representation of a preloaded ad ready to be shown.
 */
public final class CachedInterstitialAd extends BaseCachedAd {

    public final InterstitialAd interstitialAd;
    public final AdDisplay adDisplay;

    public CachedInterstitialAd(InterstitialAd interstitialAd, AdDisplay adDisplay) {
        this.interstitialAd = interstitialAd;
        this.adDisplay = adDisplay;
    }

    // Bit 2 of the mask requests a freshly built AdDisplay; otherwise the given display is kept.
    public CachedInterstitialAd(InterstitialAd interstitialAd, AdDisplay adDisplay, int defaultsMask) {
        // Example: mask 6 (binary 110) has the value-2 bit set and gets a new display, while mask
        // 5 (101) keeps the argument.
        this(interstitialAd, (defaultsMask & 2) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }

    @Override
    public boolean isAvailable() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("FacebookCachedInterstitialAd - show() called");
        if (!interstitialAd.isAdLoaded()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        } else {
            // Success is not reported here; the display event comes later from
            // CachedInterstitialListener.onInterstitialDisplayed.
            interstitialAd.show();
        }
        return adDisplay;
    }
}
