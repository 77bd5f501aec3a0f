// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

import java.util.Map;

public abstract class MarketplaceAd {

    private final String markup;
    private final Map<String, String> headers;

    MarketplaceAd(String markup, Map<String, String> headers) {
        this.markup = markup;
        this.headers = headers;
    }

    public String getMarkup() {
        return markup;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
