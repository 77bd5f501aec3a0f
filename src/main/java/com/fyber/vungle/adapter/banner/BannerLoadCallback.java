/*
 * Completes a banner fetch's future once Vungle reports the load outcome: success yields a result
 * holding the cached banner ad, and an error yields a FetchFailure whose reason comes from
 * VungleAdapter.toRequestFailure and whose message is the exception message.
 */
package com.fyber.vungle.adapter.banner;

import com.fyber.vungle.adapter.VungleAdapter;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

/**
 * This is the banner's load listener.
 *
 * It reports the outcome of loading a {@link CachedBannerAd} to its fetch result.
 */
public final class BannerLoadCallback implements LoadAdCallback {

    public final CachedBannerAd bannerAd;

    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public BannerLoadCallback(CachedBannerAd bannerAd,
                              SettableFuture<DisplayableFetchResult> fetchResult) {

        this.bannerAd = bannerAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoad(String id) {
        Logger.debug("VungleCachedBannerAd - onLoad() triggered");

        // The result wraps the CachedBannerAd itself; the VungleBanner is only obtained later in
        // its show().
        fetchResult.set(new DisplayableFetchResult(bannerAd));
    }

    @Override
    public void onError(String id, VungleException exception) {
        Logger.debug(
            "VungleCachedBannerAd - onFetchError() triggered - "
            + "id: " + id + " - "
            + "message: " + exception.getLocalizedMessage() + "."
        );

        // The id argument is used only in the log line above; the failure reason does not depend
        // on it.
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(VungleAdapter.toRequestFailure(exception), exception.getMessage())));
    }
}
