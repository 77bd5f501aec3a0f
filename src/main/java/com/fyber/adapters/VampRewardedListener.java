/*
 * Settles one mediation fetch future when a Fyber Marketplace rewarded load finishes. Success
 * wraps the ad in the adapter's MarketplaceRewardedAd. Failure logs the error, maps it through
 * MarketplaceAdapter.toRequestFailure and settles the future with a FetchFailure.
 */
package com.fyber.adapters;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.sdk.ads.MarketplaceAd;
import com.fyber.marketplace.sdk.ads.AdLoadError;
import com.fyber.marketplace.sdk.ads.RewardedAd;
import com.fyber.marketplace.sdk.ads.RewardedAdLoadListener;

public class VampRewardedListener implements RewardedAdLoadListener {

    /**
     * This is a raw SettableFuture, so any result object can be set on it without generic checks.
     */
    public final SettableFuture future;
    public final MarketplaceAdapter adapter;

    public VampRewardedListener(MarketplaceAdapter adapter, SettableFuture future) {
        this.adapter = adapter;
        this.future = future;
    }

    @Override
    public void onAdLoaded(MarketplaceAd rewardedAd) {
        // The cast assumes this listener only receives RewardedAd instances; any other
        // MarketplaceAd throws ClassCastException.
        final RewardedAd loaded = (RewardedAd) rewardedAd;
        // The non-static inner MarketplaceRewardedAd needs the outer adapter instance, hence
        // adapter.new.
        final MarketplaceAdapter.MarketplaceRewardedAd cachedRewardedAd = adapter.new MarketplaceRewardedAd(loaded);
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(cachedRewardedAd);
        future.set(fetchResult);
    }

    @Override
    public void onAdLoadFailed(AdLoadError error) {
        Logger.error("VampAdapter - Failed to load Rewarded Ad from Fyber Marketplace. Error: " + error);
        // Same failure handling as the other load listeners: the mapped failure type plus the
        // SDK's own error message.
        final RequestFailure requestFailure = MarketplaceAdapter.toRequestFailure(adapter, error);
        final FetchFailure fetchFailure = new FetchFailure(requestFailure, error.getErrorMessage());
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(fetchFailure);
        future.set(fetchResult);
    }
}
