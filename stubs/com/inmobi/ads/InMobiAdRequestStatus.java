// Stand-in for the InMobi SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_FILL,
        REQUEST_PENDING,
        EARLY_REFRESH_REQUEST,
        NETWORK_UNREACHABLE,
        REQUEST_INVALID,
        REQUEST_TIMED_OUT,
        SERVER_ERROR,
        INTERNAL_ERROR,
        AD_NO_LONGER_AVAILABLE,
        MISSING_REQUIRED_DEPENDENCIES
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
