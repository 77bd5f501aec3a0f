package com.fyber.facebook.cache.rewarded;

import com.facebook.ads.RewardedVideoAd;
import com.fyber.facebook.cache.BaseCachedAd;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * A representation of a preloaded rewarded video ready to be shown.
 */
public final class RewardedAdHolder extends BaseCachedAd {

    public final RewardedVideoAd rewardedVideoAd;
    public final AdDisplay adDisplay;

    public RewardedAdHolder(RewardedVideoAd rewardedVideoAd, AdDisplay adDisplay) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.adDisplay = adDisplay;
    }

    // Bit 2 of the mask requests a freshly built AdDisplay; otherwise the given one is kept.
    public RewardedAdHolder(RewardedVideoAd rewardedVideoAd, AdDisplay adDisplay, int defaultsMask) {
        // For example, a mask of 2 or 3 builds a new display, while 0 or 1 keeps the given one.
        this(rewardedVideoAd, (defaultsMask & 2) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }

    @Override
    public boolean isAvailable() {
        // Availability is the network's own loaded flag, read afresh on each call.
        return rewardedVideoAd.isAdLoaded();
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("FacebookCachedRewardedVideoAd - show() called");
        // The outcome arrives on the returned AdDisplay: NOT_READY here, or the listener's events.
        if (!rewardedVideoAd.isAdLoaded()) {
            // The display stream replays, so a listener added after this returns still hears
            // NOT_READY.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        } else {
            rewardedVideoAd.show();
        }
        return adDisplay;
    }
}
