package com.fyber.auction;

import com.fyber.a.d.mediation.ImpressionTrackingUrls;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the auction answered for a request: where the winning ad comes from, its price, its
 * tracking URLs and what the headers say about it.
 */
public class AuctionResponse {
    /** Where the winning ad comes from. AuctionAgent reads the ordinals, so the order is fixed. */
    public enum AdSource {
        /**
         * The ordinals are PMN 0, TMN 1, FMP 2 and UNKNOWN 3; adding or moving a constant changes
         * them.
         */
        PMN,
        TMN,
        FMP,
        UNKNOWN
    }

    /** Whether the response can be used, and why not. */
    public static class AuctionStatus {
        private final String message;

        /**
         * A null message means valid; any other message, an empty one included, makes the status
         * invalid.
         */
        AuctionStatus(String message) {
            this.message = message;
        }

        public boolean isValid() {
            return message == null;
        }

        public String getMessage() {
            return message;
        }
    }

    public final String impressionId;
    public final ImpressionTrackingUrls trackingUrls;
    public final ImpressionTrackingUrls fallbackTrackingUrls;
    public final double pricingValue;
    public final AdSource adSource;
    public final JSONObject programmaticData;
    public final JSONObject auctionData;
    public final String adNetwork;
    public final String advertiserDomain;
    public final String creativeId;
    public final String campaignId;
    public final boolean replay;
    public final String adMarkup;
    /** The response's headers, one value each. */
    public final Map<String, String> headers;

    /** A response of no known ad source. */
    public AuctionResponse() {
        // trackingUrls is EMPTY rather than null and headers is an empty map; with UNKNOWN as its
        // source, the status is always invalid.
        this(null, ImpressionTrackingUrls.EMPTY, null, null, null, null, 0.0, false, null, null, AdSource.UNKNOWN,
                null, null, Collections.emptyMap());
    }

    /** The auction confirms the waterfall's own fill (TMN). */
    public AuctionResponse(String impressionId, ImpressionTrackingUrls trackingUrls, double pricingValue,
                           AdSource adSource, Map<String, String> headers) {
        // getStatus checks nothing for TMN, so this response is valid whatever its other fields
        // hold.
        this(impressionId, trackingUrls, null, null, null, null, pricingValue, false, null, null, adSource, null, null,
                headers);
    }

    /** The marketplace's own bid won (FMP). */
    public AuctionResponse(String impressionId, ImpressionTrackingUrls trackingUrls, String advertiserDomain,
                           String creativeId, String campaignId, String adNetwork, double pricingValue, boolean replay,
                           JSONObject auctionData, AdSource adSource, ImpressionTrackingUrls fallbackTrackingUrls,
                           String adMarkup, Map<String, String> headers) {
        this(impressionId, trackingUrls, advertiserDomain, creativeId, campaignId, adNetwork, pricingValue, replay,
                auctionData, null, adSource, fallbackTrackingUrls, adMarkup, headers);
    }

    /** A programmatic network's bid won (PMN). */
    public AuctionResponse(String impressionId, ImpressionTrackingUrls trackingUrls, JSONObject programmaticData,
                           double pricingValue, boolean replay, JSONObject auctionData, AdSource adSource,
                           ImpressionTrackingUrls fallbackTrackingUrls, String adMarkup, Map<String, String> headers) {
        this(impressionId, trackingUrls, null, null, null, null, pricingValue, replay, auctionData, programmaticData,
                adSource, fallbackTrackingUrls, adMarkup, headers);
    }

    /**
     * The single place where fields are assigned; the public constructors differ only in which
     * fields they leave null.
     */
    private AuctionResponse(String impressionId, ImpressionTrackingUrls trackingUrls, String advertiserDomain,
                            String creativeId, String campaignId, String adNetwork, double pricingValue, boolean replay,
                            JSONObject auctionData, JSONObject programmaticData, AdSource adSource,
                            ImpressionTrackingUrls fallbackTrackingUrls, String adMarkup, Map<String, String> headers) {
        this.impressionId = impressionId;
        this.trackingUrls = trackingUrls;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
        this.adNetwork = adNetwork;
        this.pricingValue = pricingValue;
        this.replay = replay;
        this.auctionData = auctionData;
        this.programmaticData = programmaticData;
        this.adSource = adSource;
        this.fallbackTrackingUrls = fallbackTrackingUrls;
        this.adMarkup = adMarkup;
        this.headers = headers;
    }

    /**
     * Invalid when the ad source is unknown, when a marketplace win carries no ad markup, or when a
     * programmatic win names no network.
     */
    public AuctionStatus getStatus() {
        // TMN falls through to default and is valid unchecked. An empty JSON object or an empty
        // markup string counts as missing.
        switch (adSource) {
            case UNKNOWN:
                return new AuctionStatus("Unknown ad source");
            case FMP:
                return new AuctionStatus(adMarkup == null || adMarkup.isEmpty() ? "No ad markup in the response" : null);
            case PMN:
                return new AuctionStatus(programmaticData == null || programmaticData.length() == 0
                        ? "No programmatic data in the response" : null);
            default:
                return new AuctionStatus(null);
        }
    }
}
