// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    /** Answers at once: an ad, or no fill (204) once a run asks. */
    public void preload(AppLovinAdLoadListener listener) {
        // Answers before returning here; AppLovin answers after a network load.
        if (AppLovinSdk.takeFill()) {
            synchronized (this) {
                ad = new AppLovinAd(zoneId);
            }
            listener.adReceived(ad);
        } else {
            listener.failedToReceiveAd(204);
        }
    }

    public synchronized boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * Shows once, answering on the main thread: displayed, playback began, clicked if a run asks,
     * playback ended, reward verified, hidden.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown;
        synchronized (this) {
            shown = ad;
            ad = null;
        }
        if (shown == null) {
            return;
        }
        boolean click = AppLovinSdk.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            if (click) {
                clickListener.adClicked(shown);
            }
            // Always full viewing and reward here; AppLovin reports the real outcome.
            playbackListener.videoPlaybackEnded(shown, 100, true);
            rewardListener.userRewardVerified(shown, Collections.emptyMap());
            displayListener.adHidden(shown);
        });
    }
}
