package com.fyber.auction.response;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the information returned to us by the exchange - response header, response body and the bid's price.
 */
public class ExchangeBid {

    /**
     * body is the only field left mutable; headers and price are fixed at construction.
     */
    public JSONObject body;
    public final Map<String, String> headers;
    public final double price;

    public ExchangeBid(JSONObject body, Map<String, String> headers, double price) {
        this.body = body;
        this.headers = headers;
        this.price = price;
    }
}
