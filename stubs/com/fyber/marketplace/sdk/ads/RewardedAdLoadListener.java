// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

public interface RewardedAdLoadListener {

    void onAdLoaded(MarketplaceAd ad);

    void onAdLoadFailed(AdLoadError error);
}
