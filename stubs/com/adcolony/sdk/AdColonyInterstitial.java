// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isExpired() {
        return shown;
    }

    /**
     * Shows once, answering on the main thread as the ad's screen does: opened, then clicked if
     * asked for, then the reward if a listener is set, then closed.
     */
    public boolean show() {
        synchronized (this) {
            if (shown) {
                return false;
            }
            shown = true;
        }
        int clicks = AdColony.takeClicksOnNextShow();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            for (int i = 0; i < clicks; i++) {
                listener.onClicked(this);
            }
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(true));
            }
            listener.onClosed(this);
        });
        return true;
    }
}
