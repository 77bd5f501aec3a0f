/*
 * The outcome of a show holds either a banner wrapper or an Error. Each constructor sets one of
 * the two fields and leaves the other null. isSuccess looks only at the error, so a success may
 * carry no banner, as SUCCESS does. An Error bundles its kind, its message and the RequestFailure
 * that getFetchFailure turns into a FetchFailure. AdDisplay reads isSuccess off the first result
 * to settle whether the ad was displayed.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;

/**
 * How a show went: shown (for a banner, with its view), or the error that stopped it.
 */
public class DisplayResult {
    /**
     * The cast picks the banner constructor, and the null banner still makes a success because
     * only the error is checked.
     */
    public static final DisplayResult SUCCESS = new DisplayResult((BannerWrapper) null);
    /**
     * A shared failure whose RequestFailure is UNAVAILABLE, so getFetchFailure reports it as an
     * unavailable ad.
     */
    public static final DisplayResult NOT_READY =
            new DisplayResult(new Error(ErrorType.NOT_READY, "The ad is not ready", RequestFailure.UNAVAILABLE));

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

        public ErrorType getErrorType() {
            return errorType;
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

    public BannerWrapper getBannerWrapper() {
        return bannerWrapper;
    }

    /** The failure, as a fetch failure; null for a success. */
    public FetchFailure getFetchFailure() {
        // Builds a new FetchFailure on each call from the error's request failure and message.
        return error == null ? null : new FetchFailure(error.requestFailure, error.message);
    }

    public Error getError() {
        return error;
    }

    public String getErrorMessage() {
        return error == null ? null : error.message;
    }

    /** For a timeout error, the seconds the display was given; 0 when not known. */
    public int getDisplayTimeout() {
        return 0;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DisplayResult{success}" : "DisplayResult{" + error.errorType + ": " + error.message + "}";
    }
}
