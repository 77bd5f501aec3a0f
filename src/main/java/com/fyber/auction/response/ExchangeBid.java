package com.fyber.auction.response;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the information returned to us by the exchange - response header, response body and duration.
 */
public class ExchangeBid {

    /**
     * body is the only field left mutable; headers and duration are fixed at construction.
     */
    public JSONObject body;
    public final Map<String, String> headers;
    public final double duration;

    public ExchangeBid(JSONObject body, Map<String, String> headers, double duration) {
        this.body = body;
        this.headers = headers;
        this.duration = duration;
    }
}
