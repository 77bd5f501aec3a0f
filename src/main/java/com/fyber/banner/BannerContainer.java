/*
 * Placement strategy for a banner view: attach shows it, detach takes it away, and onReady follows
 * a successful load.
 */
package com.fyber.banner;

import android.app.Activity;

import com.fyber.fairbid.ads.banner.internal.BannerView;

public interface BannerContainer {
    void detach(BannerView bannerView);

    void attach(BannerView bannerView, Activity activity);

    void onReady(BannerView bannerView);
}
