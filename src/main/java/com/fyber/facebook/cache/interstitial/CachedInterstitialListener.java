/*
 * Routes the SDK interstitial's callbacks into the mediation layer. Load and error complete the
 * fetch future. Clicks and the displayed callback feed the AdDisplay event streams. Dismissal
 * destroys the SDK ad and completes the close future. The SDK object is reached through the
 * wrapped CachedInterstitialAd, so the ad destroyed here is the same one its show method calls.
 */
package com.fyber.facebook.cache.interstitial;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.fyber.facebook.cache.FacebookAdapter;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

/**
 * Relays the {@link com.facebook.ads.InterstitialAd} listener events to the respective ({@link
 * CachedInterstitialAd}, {@link SettableFuture}).
 */
public final class CachedInterstitialListener implements InterstitialAdListener {

    public final CachedInterstitialAd interstitialAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public CachedInterstitialListener(CachedInterstitialAd interstitialAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        this.interstitialAd = interstitialAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.debug("FacebookCachedInterstitialAd - onLoad() triggered");
        // The future resolves to the wrapper, whose isAvailable and show then read the SDK's
        // loaded state.
        fetchResult.set(new DisplayableFetchResult(interstitialAd));
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.debug("FacebookCachedInterstitialAd - onError() triggered - " + error.getErrorCode() + " - "
                + error.getErrorMessage() + ".");
        // Unlike the banner listener, an error here only destroys the ad and fails the fetch; no
        // display event is sent.
        interstitialAd.interstitialAd.destroy();
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(FacebookAdapter.toRequestFailure(error), error.getErrorMessage())));
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.debug("FacebookCachedInterstitialAd - onClick() triggered");
        interstitialAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
    }

    /**
     * Impressions emit nothing; the success display event is sent from onInterstitialDisplayed
     * instead.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Logger.debug("FacebookCachedInterstitialAd - onImpression() triggered");
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Logger.debug("FacebookCachedInterstitialAd - onClose() triggered");
        // Dismissal ends this ad: the SDK object is destroyed first, then the close future is
        // completed with TRUE.
        interstitialAd.interstitialAd.destroy();
        interstitialAd.adDisplay.closeListener.set(Boolean.TRUE);
    }
}
