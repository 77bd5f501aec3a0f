/*
 * Cached rewarded ad: wraps one OguryOptinVideoAd built lazily through RewardedAdFactory, reports
 * availability from its load state, and shows it, returning the AdDisplay on which reward, close
 * and display events arrive.
 */
package com.fyber.ogury.rewarded;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.ogury.base.OguryCachedAd;
import com.ogury.ed.OguryOptinVideoAd;

public final class OguryRewardedCachedAd extends OguryCachedAd {
    public final Lazy lazyAd;

    public OguryRewardedCachedAd(String adUnitId, ContextReference contextReference, AdDisplay adDisplay) {
        // rewardRequired is true, so onAdClosed sets the reward listener to false when the close
        // listener is not yet done.
        super(adUnitId, contextReference, adDisplay, true);

        Intrinsics.checkParameterIsNotNull(adUnitId, "adUnitId");
        Intrinsics.checkParameterIsNotNull(contextReference, "contextReference");
        Intrinsics.checkParameterIsNotNull(adDisplay, "adDisplay");

        // The cast in getAd holds because RewardedAdFactory's invoke() returns an OguryOptinVideoAd.
        this.lazyAd = LazyKt.lazy(new RewardedAdFactory(contextReference, adUnitId));
    }

    @Override
    public boolean isAvailable() {
        // The first call creates the Ogury ad through the lazy value, then asks whether it has
        // loaded.
        return getAd().isLoaded();
    }

    @Override
    public AdDisplay show(MediationRequest request) {
        getAd().show();
        return adDisplay;
    }

    public final OguryOptinVideoAd getAd() {
        return (OguryOptinVideoAd) lazyAd.getValue();
    }
}
