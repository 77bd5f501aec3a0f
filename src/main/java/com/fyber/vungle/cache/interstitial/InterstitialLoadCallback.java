/*
 * Bridges the Vungle load callback for an interstitial into the SettableFuture held by the fetch.
 * A successful load completes the future with a result wrapping the cached ad; an error completes
 * it with a FetchFailure carrying the mapped request failure and the exception message, so callers
 * learn the outcome from the result value rather than from an exceptional future.
 */
package com.fyber.vungle.cache.interstitial;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.vungle.adapter.VungleAdapter;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

public final class InterstitialLoadCallback implements LoadAdCallback {

    public final VungleCachedInterstitialAd ad;

    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public InterstitialLoadCallback(
        VungleCachedInterstitialAd interstitialAd,
        SettableFuture<DisplayableFetchResult> fetchResult) {
        this.ad = interstitialAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoad(String id) {

        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered");
        fetchResult.set(new DisplayableFetchResult(ad));
    }

    @Override
    public void onError(String id, VungleException exception) {
        Logger.debug("VungleCachedInterstitialAd - onFetchError() triggered - id: "
            + id +
            " - message: "
            + exception.getLocalizedMessage()
            + ".");

        fetchResult.set(
            new DisplayableFetchResult(
                new FetchFailure(
                    VungleAdapter.toRequestFailure(exception), exception.getMessage())));
    }
}
