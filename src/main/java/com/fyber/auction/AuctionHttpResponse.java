/*
 * Wraps an auction reply, flattening each header's list of values into a single string through
 * FairBidHttpUtils and keeping the JSON body as given.
 */
package com.fyber.auction;

import com.fyber.fairbid.http.FairBidHttpUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the information returned to us by the auction.
 */
public class AuctionHttpResponse {

    public final Map<String, String> headers;
    public final JSONObject body;

    public AuctionHttpResponse(Map<String, List<String>> rawHeaders, JSONObject jsonBody) {
        headers = FairBidHttpUtils.concatenateListIntoString(rawHeaders);
        body = jsonBody;
    }
}
