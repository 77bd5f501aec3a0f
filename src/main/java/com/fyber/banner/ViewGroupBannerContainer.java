/*
 * Places the banner in a caller-supplied ViewGroup, filling it and centred horizontally. detach
 * removes the banner from whatever parent it has, and onReady does nothing.
 */
package com.fyber.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.banner.internal.BannerView;

public class ViewGroupBannerContainer implements BannerContainer {

    public ViewGroup container;

    public ViewGroupBannerContainer(ViewGroup container) {
        this.container = container;
    }

    public void detach(BannerView bannerView) {
        ViewParent vp = bannerView.getParent();
        // Nothing happens when the banner has no parent, so detaching twice removes nothing more.
        if (vp != null) {
            ((ViewManager) vp).removeView(bannerView);
        }
    }

    public void attach(BannerView bannerView, Activity activity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Each attach adds the view again, so it must have been detached first, because an Android
        // view can have only one parent.
        container.addView(bannerView, layoutParams);
    }

    public void onReady(BannerView bannerView) {
        // no-op
    }
}
