/*
 * Places the banner directly over the activity's content with addContentView, centred horizontally
 * at the vertical edge named by the placement's position. attach also registers this object as a
 * layout listener on the window's decor view. When the decor view's width changes, the banner is
 * removed and attached again so its layout params and top margin are rebuilt. detach removes both
 * the view and that listener. The activity is held weakly and is set by attach, so detach and the
 * re-attach path depend on attach having run first.
 */
package com.fyber.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.internal.InsetCompat;

import java.lang.ref.WeakReference;

public class ActivityBannerContainer implements View.OnLayoutChangeListener, BannerContainer {

    public final BannerView bannerView;
    public final InternalBannerOptions placement;
    /**
     * Replaced on every attach; detach and onLayoutChange read it to reach the decor view.
     */
    public WeakReference<Activity> activityRef;

    public ActivityBannerContainer(BannerView bannerView, InternalBannerOptions placement) {
        this.bannerView = bannerView;
        this.placement = placement;
    }

    public void detach(BannerView bannerView) {
        ViewParent vp = bannerView.getParent();
        if (vp != null) {
            ((ViewManager) vp).removeView(bannerView);
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.getWindow()
                        .getDecorView()
                        .removeOnLayoutChangeListener(this);
            }
        }
    }

    public void attach(BannerView bannerView, Activity activity) {
        activityRef = new WeakReference<>(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // position is a vertical Gravity value, e.g. the default BOTTOM gives CENTER_HORIZONTAL |
        // BOTTOM.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | placement.position;

        boolean inDisplayCutout = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow());
        // Registration happens on every attach, so each path that re-attaches removes the listener
        // first to keep a single registration.
        activity.getWindow()
                .getDecorView()
                .addOnLayoutChangeListener(this);

        // If we have a banner position on top and we use display cutout, we will show the ad under the status bar
        if (inDisplayCutout && placement.position == Gravity.TOP) {
            layoutParams.setMargins(0, InsetCompat.getTopInset(activity.getWindow().getDecorView().getRootView()), 0, 0);
        }
        activity.addContentView(bannerView, layoutParams);
    }

    @Override
    public void onReady(BannerView bannerView) {
        // no-op
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // re-attach the banner when the width changes
        if (oldRight - oldLeft != right - left) {
            // The listener is removed before attach adds it again, so the decor view never holds
            // it twice.
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.getWindow()
                        .getDecorView()
                        .removeOnLayoutChangeListener(this);
            }
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            // attach builds fresh layout params, so the top inset margin is measured again for the
            // new width.
            attach(bannerView, activityRef.get());
        }
    }
}
