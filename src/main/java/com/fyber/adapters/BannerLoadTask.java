/*
 * Builds an InMobi banner for one cached banner request on the current foreground activity and
 * starts its load. The banner gets the request's placement id and the adapter's mediation params
 * as extras. It is stored on the request together with a new FrameLayout that holds it at a
 * device-dependent size. It then gets a listener built from the request, and load is called with
 * auto refresh turned off.
 */
package com.fyber.adapters;

import android.app.Activity;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.inmobi.ads.InMobiBanner;

public final class BannerLoadTask implements Runnable {
    public final InMobiAdapter.CachedBannerAd request;
    public final SettableFuture<DisplayableFetchResult> future;

    public BannerLoadTask(InMobiAdapter.CachedBannerAd cachedBannerAd, SettableFuture<DisplayableFetchResult> future) {
        this.request = cachedBannerAd;
        this.future = future;
    }

    @Override
    public final void run() {
        // The activity is looked up when run() executes, not when the task is built.
        ContextReference contextReference = InMobiAdapter.contextOf(this.request.adapter);
        Activity foregroundActivity = contextReference.getForegroundActivity();
        // Without a foreground activity the future fails with CONFIGURATION_ERROR and no banner is
        // created, so the request's banner and frame fields keep whatever values they had.
        if (foregroundActivity == null) {
            this.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            return;
        }
        InMobiBanner inMobiBanner = new InMobiBanner(foregroundActivity, this.request.placementId);
        inMobiBanner.setExtras(this.request.adapter.mediationParams);
        // The banner and its frame are stored on the request before loading, so they are reachable
        // through the request by the time the listener reports a result.
        this.request.banner = inMobiBanner;
        FrameLayout frameLayout = new FrameLayout(foregroundActivity);
        this.request.bannerFrame = frameLayout;
        // Android's addView rejects a child that already has a parent, so any existing parent is
        // detached from the banner first.
        ViewManager viewManager = (ViewManager) inMobiBanner.getParent();
        if (viewManager != null) {
            viewManager.removeView(inMobiBanner);
        }
        // Tablets get a 728x90 banner, phones a 320x50 one
        frameLayout.addView(inMobiBanner,
                Utils.isTablet(foregroundActivity)
                ? new FrameLayout.LayoutParams(Utils.dpToPx(foregroundActivity, 728),
                Utils.dpToPx(foregroundActivity, 90))
                : new FrameLayout.LayoutParams(Utils.dpToPx(foregroundActivity, 320),
                Utils.dpToPx(foregroundActivity, 50)));
        InMobiAdapter.CachedBannerAd cachedBannerAd = this.request;
        // In this method this.future is completed only when no Activity is found. Load results
        // reach the listener, which is built from the request's display, frame and the request.
        inMobiBanner.setListener(cachedBannerAd.adapter.new BannerEventListener(cachedBannerAd.adDisplay, frameLayout, cachedBannerAd));
        // Auto refresh is switched off before load, so the SDK does not refresh this banner on its
        // own timer.
        inMobiBanner.setEnableAutoRefresh(false);
        inMobiBanner.load(foregroundActivity);
    }
}
