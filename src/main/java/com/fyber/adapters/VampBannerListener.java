package com.fyber.adapters;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.sdk.ads.BannerAdLoadListener;
import com.fyber.marketplace.sdk.ads.MarketplaceAd;
import com.fyber.marketplace.sdk.ads.MarketplaceAdError;
import com.fyber.marketplace.sdk.ads.MarketplaceBannerAd;

/**
 * Completes one fetch future from a marketplace banner load. The cast assumes the SDK hands back a
 * MarketplaceBannerAd to this listener.
 */
public class VampBannerListener implements BannerAdLoadListener {

    public final SettableFuture future;
    public final FyberMarketplaceAdapter adapter;

    public VampBannerListener(FyberMarketplaceAdapter adapter, SettableFuture future) {
        this.adapter = adapter;
        this.future = future;
    }

    @Override
    public void onAdLoaded(MarketplaceAd bannerAd) {
        final MarketplaceBannerAd loaded = (MarketplaceBannerAd) bannerAd;
        // FyberBannerAd is a non-static inner class, so it is created through the adapter
        // instance.
        final FyberMarketplaceAdapter.FyberBannerAd cachedBannerAd = adapter.new FyberBannerAd(loaded);
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(cachedBannerAd);
        future.set(fetchResult);
    }

    @Override
    public void onAdLoadFailed(MarketplaceAdError error) {
        Logger.error("VampAdapter - Failed to load Banner Ad from Fyber Marketplace. Error: " + error);
        // Uses the adapter's shared error mapping, so banner failures are reported with the same
        // codes as other ad types.
        final RequestFailure requestFailure = FyberMarketplaceAdapter.toRequestFailure(adapter, error);
        final FetchFailure fetchFailure = new FetchFailure(requestFailure, error.getErrorMessage());

        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(fetchFailure);
        future.set(fetchResult);
    }
}
