package com.fyber.fairbid.common.banner;

import android.view.View;

/**
 * A network's loaded banner, as the banner containers show it.
 */
public interface BannerWrapper {
    interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }

    boolean canRefresh();

    /**
     * isFullDestroy is true when the banner is torn down for good and false when a newer banner
     * replaces it.
     */
    boolean destroyBanner(boolean isFullDestroy);

    int getAdHeight();

    int getAdWidth();

    View getRealBannerView();

    boolean isUsingFullWidth();

    void setSizeChangeListener(OnSizeChangeListener onSizeChangeListener);
}
