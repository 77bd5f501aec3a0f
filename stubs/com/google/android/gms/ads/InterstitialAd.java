// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers at once: loaded, or no fill once a run asks. */
    public void loadAd(AdRequest request) {
        // Answers inside this call; the SDK calls back later.
        loaded = MobileAds.takeFill();
        if (loaded) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /** Shows once, answering on the main thread: opened, left the app if a run clicks, closed. */
    public void show() {
        synchronized (this) {
            if (!loaded) {
                return;
            }
            loaded = false;
        }
        boolean click = MobileAds.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdOpened();
            if (click) {
                listener.onAdLeftApplication();
            }
            listener.onAdClosed();
        });
    }
}
