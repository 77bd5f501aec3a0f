package com.fyber.fairbid.ads;

/**
 * Why a request for a network's ad failed. The auction body reads the ordinals, so the order of
 * the constants is fixed.
 */
public enum RequestFailure {
    UNKNOWN,
    NO_FILL,
    TIMEOUT,
    NETWORK_ERROR,
    ADAPTER_NOT_STARTED,
    CONFIGURATION_ERROR,
    REMOTE_ERROR,
    SKIPPED,
    CAPPED,
    INTERNAL,
    UNAVAILABLE,
    /**
     * New constants go after this one, so existing ordinals stay unchanged.
     */
    BAD_CREDENTIALS
}
