/*
 * Rewarded listener: reuses the shared load, error and display handling of OguryCachedAdListener
 * and adds the reward callback, which marks the reward as earned on the cached ad's AdDisplay.
 */
package com.fyber.ogury.rewarded;

import kotlin.jvm.internal.Intrinsics;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.ogury.base.OguryCachedAdListener;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;

public final class OguryRewardedCachedAdListener extends OguryCachedAdListener<OguryRewardedCachedAd> implements OguryOptinVideoAdListener {
    public OguryRewardedCachedAdListener(SettableFuture<DisplayableFetchResult> fetchResult, OguryRewardedCachedAd cachedRewardedAd) {
        super(fetchResult, cachedRewardedAd);
        Intrinsics.checkParameterIsNotNull(fetchResult, "fetchResult");
        Intrinsics.checkParameterIsNotNull(cachedRewardedAd, "cachedRewardedAd");
    }

    @Override
    public void onAdRewarded(OguryReward reward) {
        // A null reward is ignored, so if the ad then closes before the close listener is done,
        // onAdClosed sets the reward to false.
        if(reward != null) {
            Logger.debug("OguryAdapter - onAdRewarded - Currency " + reward.getName() + " with value " + reward.getValue());
            cachedAd.adDisplay.rewardListener.set(true);
        }
    }
}
