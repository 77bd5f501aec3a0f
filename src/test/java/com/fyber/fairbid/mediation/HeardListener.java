/*
 * Records each interstitial, rewarded and banner callback as one string in a list the caller
 * passes in, which the tests then poll and count.
 */
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.List;

/** The app's listeners in the tests: each callback is written down as "callback placementId". */
public class HeardListener implements InterstitialListener, RewardedListener, BannerListener {
    /**
     * Shared with the caller, which reads it while callbacks append; BannerManagerTest passes a
     * CopyOnWriteArrayList for that reason.
     */
    private final List<String> heard;

    public HeardListener(List<String> heard) {
        this.heard = heard;
    }

    @Override
    public void onShow(String placementId, ImpressionData impressionData) {
        // Adds the demand source and placement type, so a banner shown by AdColony reads "show 103
        // AdColony BANNER".
        heard.add("show " + placementId + " " + impressionData.getDemandSource() + " " + impressionData.getPlacementType());
    }

    @Override
    public void onClick(String placementId) {
        heard.add("click " + placementId);
    }

    @Override
    public void onHide(String placementId) {
        heard.add("hide " + placementId);
    }

    @Override
    public void onShowFailure(String placementId, ImpressionData impressionData) {
        // Only the placement is recorded; impressionData is ignored.
        heard.add("show failure " + placementId);
    }

    @Override
    public void onAvailable(String placementId) {
        heard.add("available " + placementId);
    }

    @Override
    public void onUnavailable(String placementId) {
        heard.add("unavailable " + placementId);
    }

    @Override
    public void onRequestStart(String placementId) {
        heard.add("start " + placementId);
    }

    @Override
    public void onCompletion(String placementId, boolean userRewarded) {
        heard.add("completion " + placementId + " " + userRewarded);
    }

    @Override
    public void onError(String placementId, BannerError error) {
        // The BannerError is dropped, so tests match "error 103" whatever the cause.
        heard.add("error " + placementId);
    }

    @Override
    public void onLoad(String placementId) {
        heard.add("load " + placementId);
    }
}
