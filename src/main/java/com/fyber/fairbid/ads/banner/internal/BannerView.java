package com.fyber.fairbid.ads.banner.internal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.lifecycle.FetchFailure;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The view a banner's containers place: it holds the network's banner view of the ad it shows.
 */
public class BannerView extends FrameLayout {
    /**
     * Atomic, so the flag destroy sets is seen on whichever thread checks it.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    protected BannerWrapper bannerWrapper;
    /** The container's listener once one is set; until then the view lays itself out again. */
    private BannerWrapper.OnSizeChangeListener sizeChangeListener = (width, height) -> requestLayout();

    public BannerView(Context context) {
        super(context);
    }

    public static BannerError createBannerError(String errorMessage, FetchFailure fetchFailure) {
        // A missing fetch failure maps to UNKNOWN.
        return createBannerError(errorMessage, fetchFailure == null ? RequestFailure.UNKNOWN : fetchFailure.requestFailure);
    }

    public static BannerError createBannerError(String errorMessage, RequestFailure requestFailure) {
        return new BannerError(errorMessage, requestFailure);
    }

    /** Shows the network's banner in place of the one before, which is destroyed. */
    protected void showBanner(BannerWrapper wrapper) {
        // The new wrapper is recorded and the old view removed before the old banner is destroyed,
        // so no destroyed view stays attached.
        BannerWrapper previous = bannerWrapper;
        bannerWrapper = wrapper;
        removeAllViews();
        if (previous != null) {
            previous.destroyBanner(false);
        }
        View view = wrapper.getRealBannerView();
        if (view != null) {
            // Full-width banners fill the parent's width and others keep their own; the height
            // always wraps.
            addView(view, new LayoutParams(wrapper.isUsingFullWidth() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        // The new banner gets the current listener, so one set earlier still applies.
        wrapper.setSizeChangeListener(sizeChangeListener);
    }

    public void setOnSizeChangeListener(BannerWrapper.OnSizeChangeListener listener) {
        // Stored as well, so banners shown later get the same listener.
        sizeChangeListener = listener;
        if (bannerWrapper != null) {
            bannerWrapper.setSizeChangeListener(listener);
        }
    }

    /** The shown banner's height in pixels; 0 before one is shown. */
    public int getAdHeight() {
        return bannerWrapper == null ? 0 : bannerWrapper.getAdHeight();
    }
}
