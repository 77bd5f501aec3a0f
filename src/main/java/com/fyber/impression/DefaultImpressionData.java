/*
 * Answers ImpressionData with fixed placeholders where no network result exists. Only the
 * placement type and impression depth come from the constructor; ids, domain, country, demand
 * source and rendering SDK fields are null and the payout is zero, so callers must handle null
 * from those getters.
 */
package com.fyber.impression;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;

/**
 * The impression data given when no network result is known: the placement type and the
 * session's impression depth; no payout and no network details.
 */
public class DefaultImpressionData implements ImpressionData {
    public final PlacementType placementType;
    public final int impressionDepth;

    public DefaultImpressionData(PlacementType placementType, int impressionDepth) {
        this.placementType = placementType;
        this.impressionDepth = impressionDepth;
    }

    @Override
    public String getAdvertiserDomain() {
        return null;
    }

    @Override
    public String getCampaignId() {
        return null;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getCurrency() {
        // Fixed to USD even with no payout, so a consumer that formats getNetPayout with it shows
        // a zero dollar amount.
        return "USD";
    }

    @Override
    public String getDemandSource() {
        return null;
    }

    @Override
    public int getImpressionDepth() {
        return impressionDepth;
    }

    @Override
    public String getImpressionId() {
        return null;
    }

    @Override
    public double getNetPayout() {
        // Zero here carries no price, unlike a real zero payout; the UNDISCLOSED accuracy below is
        // what sets this case apart.
        return 0.0;
    }

    @Override
    public String getNetworkInstanceId() {
        return null;
    }

    @Override
    public PlacementType getPlacementType() {
        return placementType;
    }

    @Override
    public PriceAccuracy getPriceAccuracy() {
        return PriceAccuracy.UNDISCLOSED;
    }

    @Override
    public String getRenderingSdk() {
        return null;
    }

    @Override
    public String getRenderingSdkVersion() {
        return null;
    }
}
