/*
 * Forwards the SDK rewarded video's callbacks to the RewardedAdHolder and the fetch future. Load
 * and error settle the fetch. Clicks and impressions feed the AdDisplay streams. Completion and
 * closing settle the reward and close futures. A close that follows completion keeps the TRUE
 * reward, because close only sets FALSE while the reward future is still not done.
 */
package com.fyber.facebook.cache.rewarded;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.fyber.facebook.cache.FacebookAdapter;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

/**
 * Relays the {@link com.facebook.ads.RewardedVideoAd} listener events to the respective ({@link
 * RewardedAdHolder}, {@link SettableFuture}).
 */
public final class CachedRewardedVideoListener implements RewardedVideoAdListener {

    public final RewardedAdHolder rewardedVideoAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public CachedRewardedVideoListener(RewardedAdHolder rewardedVideoAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onLoad() triggered");
        // The fetch resolves to the holder, which carries both the SDK ad and the AdDisplay that
        // the callbacks below feed.
        fetchResult.set(new DisplayableFetchResult(rewardedVideoAd));
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.debug("FacebookCachedRewardedVideoAd - onError() triggered - " + error.getErrorCode() + " - "
                + error.getErrorMessage() + ".");
        // An error destroys the SDK ad and fails the fetch with the mapped failure type and the
        // SDK message; no display event is sent.
        rewardedVideoAd.rewardedVideoAd.destroy();
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(FacebookAdapter.toRequestFailure(error), error.getErrorMessage())));
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onClick() triggered");
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onImpression() triggered");
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.debug("FacebookCachedRewardedVideoAd - onCompletion() triggered");
        // Completion is the only callback here that grants the reward.
        rewardedVideoAd.adDisplay.rewardListener.set(Boolean.TRUE);
    }

    @Override
    public void onRewardedVideoClosed() {
        Logger.debug("FacebookCachedRewardedVideoAd - onClose() triggered");
        // Trace: completed then closed gives reward TRUE and close TRUE; closed before completion
        // gives reward FALSE and close TRUE.
        SettableFuture<Boolean> rewardListener = rewardedVideoAd.adDisplay.rewardListener;
        // Closing without a completed video reports no reward.
        if (!rewardListener.delegate.isDone()) {
            rewardedVideoAd.adDisplay.rewardListener.set(Boolean.FALSE);
        }
        // The SDK ad is released before the close signal, the same order used on interstitial
        // dismissal.
        rewardedVideoAd.rewardedVideoAd.destroy();
        rewardedVideoAd.adDisplay.closeListener.set(Boolean.TRUE);
    }
}
