// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.verizon.ads.VASAds;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onShown(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onCompleted(InterstitialAd interstitialAd);

        void onClosed(InterstitialAd interstitialAd);
    }

    private final InterstitialAdListener listener;

    InterstitialAd(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: shown, clicked if asked for, played to its end, then closed. */
    public void show(Context context) {
        // Ignores the context and opens no screen, unlike Verizon Ads.
        boolean click = VASAds.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onShown(this);
            if (click) {
                listener.onClicked(this);
            }
            listener.onCompleted(this);
            listener.onClosed(this);
        });
    }
}
