// Stand-in for the Vungle SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public class Banners {
    private Banners() {
    }

    /** Answers at once: loaded, or no fill when a run asked for it. */
    public static void loadBanner(String placementId, AdConfig.AdSize adSize, LoadAdCallback callback) {
        if (Vungle.takeFill(placementId)) {
            callback.onAdLoad(placementId);
        } else {
            callback.onError(placementId, new VungleException(1, "No fill for " + placementId));
        }
    }

    /** The loaded banner, used up; null when none is loaded. */
    public static VungleBanner getBanner(String placementId, AdConfig.AdSize adSize, PlayAdCallback callback) {
        return Vungle.takeLoaded(placementId) ? new VungleBanner(Vungle.getContext()) : null;
    }
}
