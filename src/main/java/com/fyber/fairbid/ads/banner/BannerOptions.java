package com.fyber.fairbid.ads.banner;

import android.view.Gravity;
import android.view.ViewGroup;

import com.fyber.banner.InternalBannerOptions;

/**
 * Where the app wants its banner: at the bottom of the activity by default, at the top, or inside
 * a ViewGroup of its own.
 */
public class BannerOptions {
    public final InternalBannerOptions internalOptions = new InternalBannerOptions();

    public BannerOptions placeAtTheTop() {
        // Each setter returns this, so options chain, as in new BannerOptions().placeAtTheTop().
        internalOptions.position = Gravity.TOP;
        return this;
    }

    public BannerOptions placeInContainer(ViewGroup container) {
        internalOptions.container = container;
        return this;
    }
}
