package com.fyber.fairbid.ads;

/**
 * What the app's listener learns about a shown ad.
 */
public interface ImpressionData {
    /**
     * How the net payout was found: not disclosed, predicted from the configured price, or the
     * price of the programmatic bid.
     */
    enum PriceAccuracy {
        UNDISCLOSED,
        PREDICTED,
        PROGRAMMATIC
    }

    String getAdvertiserDomain();

    String getCampaignId();

    String getCountryCode();

    String getCreativeId();

    String getCurrency();

    String getDemandSource();

    int getImpressionDepth();

    String getImpressionId();

    /**
     * Read together with getCurrency, and with getPriceAccuracy for how the amount was found.
     */
    double getNetPayout();

    String getNetworkInstanceId();

    PlacementType getPlacementType();

    PriceAccuracy getPriceAccuracy();

    String getRenderingSdk();

    String getRenderingSdkVersion();
}
