/*
 * Settles one mediation fetch future when a Fyber Marketplace interstitial load finishes. A loaded
 * ad is wrapped in the adapter's MarketplaceInterstitialAd. A load error is logged, mapped through
 * MarketplaceAdapter.toRequestFailure and returned as a FetchFailure.
 */
package com.fyber.adapters;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.sdk.ads.InterstitialAdLoadListener;
import com.fyber.marketplace.sdk.ads.MarketplaceAd;
import com.fyber.marketplace.sdk.ads.AdLoadError;
import com.fyber.marketplace.sdk.ads.InterstitialAd;

public class VampInterstitialListener implements InterstitialAdLoadListener {

    /**
     * This is a raw SettableFuture, so the result type is not checked by generics.
     */
    public final SettableFuture future;
    public final MarketplaceAdapter adapter;

    public VampInterstitialListener(MarketplaceAdapter adapter, SettableFuture future) {
        this.adapter = adapter;
        this.future = future;
    }

    @Override
    public void onAdLoaded(MarketplaceAd interstitialAd) {
        // The cast throws ClassCastException if a MarketplaceAd that is not an InterstitialAd
        // arrives here.
        final InterstitialAd loaded = (InterstitialAd) interstitialAd;
        // The inner class is created through the adapter instance because MarketplaceInterstitialAd is
        // non-static.
        final MarketplaceAdapter.MarketplaceInterstitialAd cachedInterstitialAd = adapter.new MarketplaceInterstitialAd(loaded);
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(cachedInterstitialAd);
        future.set(fetchResult);
    }

    @Override
    public void onAdLoadFailed(AdLoadError error) {
        Logger.error("VampAdapter - Failed to load Interstitial Ad from Fyber Marketplace. Error: " + error);
        // The mapping needs the adapter instance. The SDK's message is carried into the
        // FetchFailure unchanged.
        final RequestFailure requestFailure = MarketplaceAdapter.toRequestFailure(adapter, error);
        final FetchFailure fetchFailure = new FetchFailure(requestFailure, error.getErrorMessage());
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(fetchFailure);
        future.set(fetchResult);
    }
}
