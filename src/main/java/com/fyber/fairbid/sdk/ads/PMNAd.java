package com.fyber.fairbid.sdk.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A programmatic network's winning bid from the auction, with the markup its SDK loads.
 */
public class PMNAd {
    private final String pmnId;
    private final String markup;
    private final double pricingValue;

    public PMNAd(String pmnId, String markup, double pricingValue) {
        this.pmnId = pmnId;
        this.markup = markup;
        this.pricingValue = pricingValue;
    }

    /**
     * The bid from the response's "pmn" object: the network in "pmn_id" and its "markup". Throws
     * when the network is not named.
     */
    public static PMNAd fromPmnDataResponse(JSONObject programmaticData, JSONObject auctionData, double pricingValue)
            throws JSONException {
        // getString throws JSONException when "pmn_id" is missing. A missing "markup" gives null,
        // not "". The price comes from the caller, not from the JSON.
        return new PMNAd(programmaticData.getString("pmn_id"), programmaticData.optString("markup", null), pricingValue);
    }

    /** The canonical name of the network that won. */
    public String getPmnId() {
        return pmnId;
    }

    public String getMarkup() {
        return markup;
    }

    @Override
    public String toString() {
        // The markup is left out of the text.
        return "PMNAd{pmnId='" + pmnId + "', pricingValue=" + pricingValue + '}';
    }
}
