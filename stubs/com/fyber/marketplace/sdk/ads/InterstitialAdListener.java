// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

public interface InterstitialAdListener {

    void onError(AdError error);

    void onDisplayed();

    void onClicked();

    void onClosed();
}
