// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads.interstitialplacement;

import android.content.Context;

import com.verizon.ads.RequestMetadata;
import com.verizon.ads.VASAds;

public class InterstitialAdFactory {
    public interface InterstitialAdFactoryListener {
        void onLoaded(InterstitialAdFactory factory, InterstitialAd interstitialAd);

        void onError(InterstitialAdFactory factory, String message);
    }

    private final InterstitialAdFactoryListener listener;

    public InterstitialAdFactory(Context context, String placementId, InterstitialAdFactoryListener listener) {
        this.listener = listener;
    }

    public void setRequestMetaData(RequestMetadata requestMetadata) {
    }

    /** Answers at once: an ad, or no fill when a run asked for it. */
    public void load(InterstitialAd.InterstitialAdListener interstitialAdListener) {
        if (VASAds.takeNoFill()) {
            listener.onError(this, "No fill for the placement");
            return;
        }
        listener.onLoaded(this, new InterstitialAd(interstitialAdListener));
    }
}
