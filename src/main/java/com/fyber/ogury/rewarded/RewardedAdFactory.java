/*
 * Zero-argument Kotlin function that builds an OguryOptinVideoAd for the stored ad unit from the
 * context reference's app; OguryRewardedCachedAd hands it to LazyKt.lazy so the video ad is
 * created only when getAd first runs.
 */
package com.fyber.ogury.rewarded;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.fyber.fairbid.internal.ContextReference;
import com.ogury.ed.OguryOptinVideoAd;

public final class RewardedAdFactory extends Lambda implements Function0 {
    public final ContextReference contextReference;
    public final String adUnitId;

    public RewardedAdFactory(ContextReference contextReference, String adUnitId) {
        super(0);
        this.contextReference = contextReference;
        this.adUnitId = adUnitId;
    }

    @Override
    public Object invoke() {
        return new OguryOptinVideoAd(contextReference.getApp(), adUnitId);
    }

}
