// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd extends MarketplaceAd {

    private boolean shown;

    public boolean isReady() {
        return !shown;
    }

    public void show(Context context, InterstitialAdListener listener) {
        if (shown) {
            listener.onError(new AdError());
            return;
        }
        shown = true;
        // Answers on the main thread, as the ad's screen does.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onDisplayed();
            if (listener instanceof RewardedAdListener) {
                ((RewardedAdListener) listener).onRewarded();
            }
            listener.onClosed();
        });
    }
}
