/*
 * Bridges the Vungle load callback for a rewarded video into the SettableFuture held by the fetch.
 * A successful load completes the future with a result wrapping the cached ad; an error completes
 * it with a FetchFailure built from the mapped request failure and the exception message, so the
 * future always completes normally and callers read success or failure from the result value.
 */
package com.fyber.vungle.cache.rewarded;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.vungle.adapter.VungleAdapter;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

public final class RewardedVideoLoadCallback implements LoadAdCallback {

    public final VungleCachedRewardedVideoAd ad;

    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public RewardedVideoLoadCallback(
        VungleCachedRewardedVideoAd rewardedVideoAd,
        SettableFuture<DisplayableFetchResult> fetchResult) {
        this.ad = rewardedVideoAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoad(String id) {
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered");
        fetchResult.set(new DisplayableFetchResult(ad));
    }

    @Override
    public void onError(String id, VungleException exception) {
        Logger.debug("VungleCachedRewardedVideoAd - onFetchError() triggered - id: "
            + id
            + " - message: "
            + exception.getLocalizedMessage()
            + ".");
        fetchResult.set(
            new DisplayableFetchResult(
                new FetchFailure(
                    VungleAdapter.toRequestFailure(exception),
                    exception.getMessage())));
    }
}
