// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

/** An ad the SDK has loaded from an auction's response. */
public abstract class MarketplaceAd {
}
