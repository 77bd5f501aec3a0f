package com.fyber.fairbid.sdk.ads;

/**
 * A programmatic network's winning bid from the auction, with the markup its SDK loads.
 */
public class PMNAd {
    private final String pmnId;
    private final String markup;

    public PMNAd(String pmnId, String markup) {
        this.pmnId = pmnId;
        this.markup = markup;
    }

    public String getMarkup() {
        return markup;
    }

    @Override
    public String toString() {
        return "PMNAd{pmnId='" + pmnId + "'}";
    }
}
