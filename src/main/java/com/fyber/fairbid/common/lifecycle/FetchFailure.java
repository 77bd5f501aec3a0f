/*
 * Pairs the RequestFailure kind with its message, and toString joins them as "kind - message", the
 * form FetchResult prints for a failed fetch.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

/**
 * Why a network's fetch gave no ad.
 */
public class FetchFailure {
    public final RequestFailure requestFailure;
    public final String message;

    public FetchFailure(RequestFailure requestFailure, String message) {
        this.requestFailure = requestFailure;
        this.message = message;
    }

    @Override
    public String toString() {
        return requestFailure + " - " + message;
    }
}
