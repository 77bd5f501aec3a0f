// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** Answers at once: loaded, or no fill once a run asks. */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        // Answers synchronously inside the call; the SDK answers later, after a network request.
        loaded = MobileAds.takeFill();
        if (loaded) {
            callback.onRewardedAdLoaded();
        } else {
            callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public synchronized boolean isLoaded() {
        return loaded && !shown;
    }

    /** Shows once, answering on the main thread: opened, rewarded, closed. */
    public void show(Activity activity, RewardedAdCallback callback) {
        synchronized (this) {
            // A second show returns silently here; the SDK reports onRewardedAdFailedToShow
            // instead.
            if (!isLoaded()) {
                return;
            }
            shown = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }
}
