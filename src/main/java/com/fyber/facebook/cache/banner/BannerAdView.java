/*
 * Adapts a Facebook AdView to BannerWrapper: its size comes from the view's current layout, it
 * fills the width, it may be refreshed, and destroying it always destroys the AdView whatever the
 * flag says.
 */
package com.fyber.facebook.cache.banner;

import android.view.View;

import com.facebook.ads.AdView;
import com.fyber.fairbid.common.banner.BannerWrapper;

/**
 * A loaded banner as the banner containers show it: across the full width, at its view's size.
 */
public final class BannerAdView implements BannerWrapper {

    public final AdView adView;

    public BannerAdView(AdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public boolean destroyBanner(boolean isFullDestroy) {
        adView.destroy();
        return true;
    }

    @Override
    public int getAdHeight() {
        // Reads the laid-out height, which is 0 until the view has been measured.
        return adView.getHeight();
    }

    @Override
    public int getAdWidth() {
        return adView.getWidth();
    }

    @Override
    public View getRealBannerView() {
        return adView;
    }

    @Override
    public boolean isUsingFullWidth() {
        return true;
    }

    @Override
    public void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
    }
}
