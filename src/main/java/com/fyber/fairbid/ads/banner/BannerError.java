/*
 * Pairs a banner failure's message with its RequestFailure; both are final and can be read back or
 * printed together.
 */
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.RequestFailure;

/**
 * Why a banner failed: its message and the request failure behind it.
 */
public class BannerError {
    private final String errorMessage;
    private final RequestFailure failure;

    public BannerError(String errorMessage, RequestFailure failure) {
        this.errorMessage = errorMessage;
        this.failure = failure;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public RequestFailure getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        // A NO_FILL failure with message m prints as "NO_FILL: m".
        return failure + ": " + errorMessage;
    }
}
