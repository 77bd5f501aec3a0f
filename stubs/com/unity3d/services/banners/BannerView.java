// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** A plain coloured view. */
public class BannerView extends View {
    public static class Listener {
        public void onBannerLoaded(BannerView bannerView) {
        }

        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
        }

        public void onBannerClick(BannerView bannerView) {
        }
    }

    private final UnityBannerSize size;
    private Listener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.size = size;
        setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public UnityBannerSize getSize() {
        return size;
    }

    /** Answers at once: loaded. */
    public void load() {
        // Never fails, unlike Unity Ads, which can report no fill.
        listener.onBannerLoaded(this);
    }

    public void destroy() {
    }
}
