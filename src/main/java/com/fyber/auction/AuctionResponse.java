package com.fyber.auction;

import java.util.Collections;
import java.util.Map;

/**
 * What the auction answered for a request.
 */
public class AuctionResponse {
    /** The response's headers, one value each. */
    public final Map<String, String> headers;

    public AuctionResponse() {
        this.headers = Collections.emptyMap();
    }
}
