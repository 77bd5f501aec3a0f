package com.fyber.adapters;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.sdk.ads.InterstitialAdLoadListener;
import com.fyber.marketplace.sdk.ads.MarketplaceAd;
import com.fyber.marketplace.sdk.ads.MarketplaceAdError;
import com.fyber.marketplace.sdk.ads.MarketplaceInterstitialAd;

/**
 * Completes one fetch future from a marketplace interstitial load. The cast assumes the SDK hands
 * back a MarketplaceInterstitialAd for this listener type.
 */
public class VampInterstitialListener implements InterstitialAdLoadListener {

    public final SettableFuture future;
    public final FyberMarketplaceAdapter adapter;

    public VampInterstitialListener(FyberMarketplaceAdapter adapter, SettableFuture future) {
        this.adapter = adapter;
        this.future = future;
    }

    @Override
    public void onAdLoaded(MarketplaceAd interstitialAd) {
        final MarketplaceInterstitialAd loaded = (MarketplaceInterstitialAd) interstitialAd;
        // The inner class is created through the adapter instance because FyberInterstitialAd is
        // non-static.
        final FyberMarketplaceAdapter.FyberInterstitialAd cachedInterstitialAd = adapter.new FyberInterstitialAd(loaded);
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(cachedInterstitialAd);
        future.set(fetchResult);
    }

    @Override
    public void onAdLoadFailed(MarketplaceAdError error) {
        Logger.error("VampAdapter - Failed to load Interstitial Ad from Fyber Marketplace. Error: " + error);
        // Error mapping is delegated to the adapter so every marketplace listener turns errors
        // into failures the same way.
        final RequestFailure requestFailure = FyberMarketplaceAdapter.toRequestFailure(adapter, error);
        final FetchFailure fetchFailure = new FetchFailure(requestFailure, error.getErrorMessage());
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(fetchFailure);
        future.set(fetchResult);
    }
}
