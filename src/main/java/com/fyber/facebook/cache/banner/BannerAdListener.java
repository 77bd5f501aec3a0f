/*
 * Connects the ad SDK's banner callbacks to the mediation layer. A load completes the fetch future
 * with the cached banner. An error completes it with a failure. Clicks and impressions go onto the
 * banner's AdDisplay streams. The listener keeps the CachedBannerAd and future it was built with,
 * so it must be attached to that banner's AdView for its events to reach their consumers.
 */
package com.fyber.facebook.cache.banner;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.fyber.facebook.cache.FacebookAdapter;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

/**
 * Relays the {@link com.facebook.ads.AdView} listener events to the respective ({@link
 * CachedBannerAd}, {@link SettableFuture}).
 */
public final class BannerAdListener implements AdListener {

    public final CachedBannerAd bannerAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public BannerAdListener(CachedBannerAd bannerAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        this.bannerAd = bannerAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.debug("FacebookCachedBannerAd - onLoad() triggered");
        // The fetch resolves to the CachedBannerAd wrapper itself, which carries both the AdView
        // and its AdDisplay.
        fetchResult.set(new DisplayableFetchResult(bannerAd));
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.debug("FacebookCachedBannerAd - onError() triggered - " + adError.getErrorCode() + " - "
                + adError.getErrorMessage() + ".");
        // An error is reported twice: here as an INTERNAL_ERROR display result carrying the SDK
        // message and the failure mapped by FacebookAdapter.toRequestFailure, and below as a fetch
        // failure on the future.
        DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR,
                adError.getErrorMessage(), FacebookAdapter.toRequestFailure(adError)));
        bannerAd.adDisplay.displayEventStream.sendEvent(displayResult);
        // The AdView is destroyed before the fetch future is failed.
        bannerAd.adView.destroy();
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(FacebookAdapter.toRequestFailure(adError), adError.getErrorMessage())));
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.debug("FacebookCachedBannerAd - onClick() triggered");
        bannerAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.debug("FacebookCachedBannerAd - onImpression() triggered");
        // CachedBannerAd.show only hands over the view; the SDK's impression logging is what
        // reports the display as succeeded.
        bannerAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }
}
