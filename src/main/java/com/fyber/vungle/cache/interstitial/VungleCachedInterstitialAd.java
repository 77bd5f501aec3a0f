/*
 * Wraps a Vungle interstitial placement that the SDK has loaded, so it can be shown through the
 * mediation layer. Availability is asked of the Vungle SDK for the instance id each time. show
 * either reports NOT_READY on the display event stream or starts playback with a play callback
 * bound to this ad, and in both cases returns the same AdDisplay so the caller can follow the
 * outcome there.
 */
package com.fyber.vungle.cache.interstitial;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.vungle.adapter.VungleCachedAd;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

public final class VungleCachedInterstitialAd extends VungleCachedAd {

    public final String instanceId;
    public final AdConfig globalConfig;
    public final AdDisplay adDisplay;

    public VungleCachedInterstitialAd(String instanceId,
                                      AdConfig globalConfig,
                                      AdDisplay adDisplay) {
        this.instanceId = instanceId;
        this.globalConfig = globalConfig;
        this.adDisplay = adDisplay;
    }

    // bit 4 of defaultArgsMask selects a freshly built AdDisplay
    public VungleCachedInterstitialAd(String instanceId,
                                      AdConfig globalConfig,
                                      AdDisplay adDisplay,
                                      int defaultArgsMask) {
        // For example, a mask of 4 or 5 discards the given display and builds a new one, while a
        // mask of 3 keeps it.
        this(instanceId, globalConfig,
                (defaultArgsMask & 4) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }

    @Override
    public boolean isAvailable() {
        return Vungle.canPlayAd(instanceId);
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("VungleCachedInterstitialAd - show() called");
        AdDisplay adDisplay = this.adDisplay;

        // Checked at show time because a loaded ad may no longer be playable.
        if (!isAvailable()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        } else {
            VungleInterstitialPlayAdCallback playAdCallback =
                new VungleInterstitialPlayAdCallback(this);
            Vungle.playAd(instanceId, globalConfig, playAdCallback);
        }
        // Returned on both paths, so a NOT_READY event is delivered through the same object the
        // caller listens to.
        return adDisplay;
    }
}
