/*
 * Settles one mediation fetch future when a Fyber Marketplace banner load finishes. On success,
 * the loaded ad is wrapped in the adapter's MarketplaceBannerAd. On failure, the error is mapped
 * through MarketplaceAdapter.toRequestFailure and the future is settled with a FetchFailure.
 */
package com.fyber.adapters;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.sdk.ads.BannerAdLoadListener;
import com.fyber.marketplace.sdk.ads.MarketplaceAd;
import com.fyber.marketplace.sdk.ads.AdLoadError;
import com.fyber.marketplace.sdk.ads.BannerAd;

public class VampBannerListener implements BannerAdLoadListener {

    /**
     * This is a raw SettableFuture, so set accepts the DisplayableFetchResult without generic
     * checks.
     */
    public final SettableFuture future;
    public final MarketplaceAdapter adapter;

    public VampBannerListener(MarketplaceAdapter adapter, SettableFuture future) {
        this.adapter = adapter;
        this.future = future;
    }

    @Override
    public void onAdLoaded(MarketplaceAd bannerAd) {
        // The cast throws ClassCastException if the SDK passes any other MarketplaceAd type to
        // this banner listener.
        final BannerAd loaded = (BannerAd) bannerAd;
        // MarketplaceBannerAd is a non-static inner class, so it is created through the adapter
        // instance.
        final MarketplaceAdapter.MarketplaceBannerAd cachedBannerAd = adapter.new MarketplaceBannerAd(loaded);
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(cachedBannerAd);
        future.set(fetchResult);
    }

    @Override
    public void onAdLoadFailed(AdLoadError error) {
        Logger.error("VampAdapter - Failed to load Banner Ad from Fyber Marketplace. Error: " + error);
        // The error message from the SDK is kept in the FetchFailure next to the mapped failure
        // type.
        final RequestFailure requestFailure = MarketplaceAdapter.toRequestFailure(adapter, error);
        final FetchFailure fetchFailure = new FetchFailure(requestFailure, error.getErrorMessage());

        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(fetchFailure);
        future.set(fetchResult);
    }
}
