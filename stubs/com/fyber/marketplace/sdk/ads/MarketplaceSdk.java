// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MarketplaceSdk {

    private static final AtomicBoolean clickOnNextShow = new AtomicBoolean();

    private final Context context;
    private final String appId;
    private final String version;
    private final boolean debug;
    private boolean muted;

    private MarketplaceSdk(Context context, String appId, String version, boolean debug) {
        this.context = context;
        this.appId = appId;
        this.version = version;
        this.debug = debug;
    }

    public static MarketplaceSdk initialize(Context context, String appId, String version, boolean debug) {
        return new MarketplaceSdk(context, appId, version, debug);
    }

    /** Stand-in control: the next interstitial or rewarded show calls onClicked, then this resets. */
    public static void setClickOnNextShow(boolean click) {
        clickOnNextShow.set(click);
    }

    static boolean takeClickOnNextShow() {
        return clickOnNextShow.getAndSet(false);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void loadInterstitial(String placementId, JSONObject adResponse, Map<String, String> headers,
            InterstitialAdLoadListener listener) {
        String markup = markupOf(adResponse);
        if (markup.isEmpty()) {
            listener.onAdLoadFailed(AdLoadError.NO_FILL);
        } else {
            listener.onAdLoaded(new InterstitialAd(markup, copyOf(headers)));
        }
    }

    public void loadRewarded(String placementId, JSONObject adResponse, Map<String, String> headers,
            RewardedAdLoadListener listener) {
        String markup = markupOf(adResponse);
        if (markup.isEmpty()) {
            listener.onAdLoadFailed(AdLoadError.NO_FILL);
        } else {
            listener.onAdLoaded(new RewardedAd(markup, copyOf(headers)));
        }
    }

    public void loadBanner(String placementId, JSONObject adResponse, Map<String, String> headers,
            BannerAdLoadListener listener) {
        String markup = markupOf(adResponse);
        if (markup.isEmpty()) {
            listener.onAdLoadFailed(AdLoadError.NO_FILL);
        } else {
            listener.onAdLoaded(new BannerAd(markup, copyOf(headers)));
        }
    }

    /** The markup at ad.markup in the auction's response body, or "" when there is none. */
    private static String markupOf(JSONObject adResponse) {
        JSONObject ad = adResponse == null ? null : adResponse.optJSONObject("ad");
        return ad == null ? "" : ad.optString("markup");
    }

    private static Map<String, String> copyOf(Map<String, String> headers) {
        return headers == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(headers));
    }
}
