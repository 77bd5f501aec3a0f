package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;

/**
 * How a show went: shown (for a banner, with its view), or the error that stopped it.
 */
public class DisplayResult {
    public static final DisplayResult SUCCESS = new DisplayResult((BannerWrapper) null);

    public enum ErrorType {
        REQUEST_ERROR,
        NOT_READY,
        AD_EXPIRED,
        AD_REUSED,
        APP_NOT_FOREGROUND,
        INTERNAL_ERROR,
        TIMEOUT,
        SDK_NOT_INTEGRATED,
        CLEAR_TEXT_PERMITTED_IS_FALSE
    }

    public static class Error {
        public final ErrorType errorType;
        public final String message;
        public final RequestFailure requestFailure;

        public Error(ErrorType errorType, String message, RequestFailure requestFailure) {
            this.errorType = errorType;
            this.message = message;
            this.requestFailure = requestFailure;
        }
    }

    public final BannerWrapper bannerWrapper;
    public final Error error;

    public DisplayResult(BannerWrapper bannerWrapper) {
        this.bannerWrapper = bannerWrapper;
        this.error = null;
    }

    public DisplayResult(Error error) {
        this.bannerWrapper = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
