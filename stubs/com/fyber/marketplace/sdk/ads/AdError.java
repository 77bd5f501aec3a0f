// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

public class AdError {
}
