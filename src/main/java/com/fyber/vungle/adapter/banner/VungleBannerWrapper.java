/*
 * Wraps a VungleBanner for the BannerWrapper interface. Size queries read the banner view's
 * current width and height, destroying calls destroyAd, and the VungleBanner itself is the view
 * that containers attach.
 */
package com.fyber.vungle.adapter.banner;

import android.view.View;

import com.fyber.fairbid.common.banner.BannerWrapper;
import com.vungle.warren.VungleBanner;

/**
 * A Vungle banner as the banner containers show it, at its view's size.
 */
public final class VungleBannerWrapper implements BannerWrapper {

    public final VungleBanner banner;

    public VungleBannerWrapper(VungleBanner banner) {
        this.banner = banner;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public boolean destroyBanner(boolean isFullDestroy) {
        banner.destroyAd();
        // Reports success whatever isFullDestroy is, because destroyAd runs for both partial and
        // full destroys.
        return true;
    }

    @Override
    public int getAdHeight() {
        return banner.getHeight();
    }

    @Override
    public int getAdWidth() {
        return banner.getWidth();
    }

    @Override
    public View getRealBannerView() {
        return banner;
    }

    @Override
    public boolean isUsingFullWidth() {
        return false;
    }

    @Override
    public void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
    }
}
