/*
 * Starts a Vungle banner load for a cached banner's placement and size, handing over the callback
 * that completes the fetch; the adapter submits it to the executor pool.
 */
package com.fyber.vungle.adapter.banner;

import com.vungle.warren.Banners;

public final class BannerLoadRunnable implements Runnable {

    public final CachedBannerAd bannerAd;

    public final BannerLoadCallback callback;

    public BannerLoadRunnable(CachedBannerAd bannerAd, BannerLoadCallback callback) {
        this.bannerAd = bannerAd;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Banners.loadBanner(bannerAd.placementId, bannerAd.bannerSize, callback);
    }
}
