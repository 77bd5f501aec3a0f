// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class MarketplaceSdk {

    private MarketplaceSdk() {
    }

    public static MarketplaceSdk initialize(Context context, String appId, String version, boolean debug) {
        return new MarketplaceSdk();
    }

    public void setMuted(boolean muted) {
    }

    public void loadInterstitial(String placementId, JSONObject adResponse, Map<String, String> headers,
            InterstitialAdLoadListener listener) {
        String markup = markupOf(adResponse);
        if (markup.isEmpty()) {
            listener.onAdLoadFailed(AdLoadError.NO_FILL);
        } else {
            listener.onAdLoaded(new InterstitialAd());
        }
    }

    public void loadRewarded(String placementId, JSONObject adResponse, Map<String, String> headers,
            RewardedAdLoadListener listener) {
        String markup = markupOf(adResponse);
        if (markup.isEmpty()) {
            listener.onAdLoadFailed(AdLoadError.NO_FILL);
        } else {
            listener.onAdLoaded(new RewardedAd());
        }
    }

    public void loadBanner(String placementId, JSONObject adResponse, Map<String, String> headers,
            BannerAdLoadListener listener) {
        String markup = markupOf(adResponse);
        if (markup.isEmpty()) {
            listener.onAdLoadFailed(AdLoadError.NO_FILL);
        } else {
            listener.onAdLoaded(new BannerAd());
        }
    }

    /** The markup at ad.markup in the auction's response body, or "" when there is none. */
    private static String markupOf(JSONObject adResponse) {
        JSONObject ad = adResponse == null ? null : adResponse.optJSONObject("ad");
        return ad == null ? "" : ad.optString("markup");
    }
}
