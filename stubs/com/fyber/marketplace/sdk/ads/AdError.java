// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
