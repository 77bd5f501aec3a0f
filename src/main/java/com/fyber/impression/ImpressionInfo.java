/*
 * Builds immutable impression data for a shown ad. create pulls fields from the network result,
 * its model and adapter, the device's country and the current user session. Along the way it
 * derives the price accuracy and network instance id and normalizes the country code. It then
 * passes everything to the constructor. The getters only return the stored values, and currency is
 * always "USD".
 */
package com.fyber.impression;

import android.text.TextUtils;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

import java.util.Locale;

/**
 * The implementation of ImpressionData with the needed parsing logic from the networks models
 *
 */
public class ImpressionInfo implements ImpressionData {

    /**
     * Fixed to "USD" by the constructor; no parameter can change it.
     */
    public final String currency;
    /**
     * Boxed from a primitive double parameter, so it is never null when getNetPayout unboxes it.
     */
    public final Double netPayout;
    public final PriceAccuracy priceAccuracy;
    public final String demandSource;
    public final String renderingSdk;
    public final String renderingSdkVersion;
    public final String networkInstanceId;
    public final PlacementType placementType;
    public final String countryCode;
    public final String impressionId;
    public final String advertiserDomain;
    public final String creativeId;
    public final String campaignId;

    /**
     * The session's impression count for this ad type, read once in create and never updated
     * afterwards.
     */
    public final int impressionDepth;

    /**
     * Stores every argument as given with no validation, so null strings reach the getters
     * unchanged.
     */
    public ImpressionInfo(double netPayout,
                          PriceAccuracy priceAccuracy,
                          String demandSource,
                          String renderingSdk,
                          String renderingSdkVersion,
                          String networkInstanceId,
                          PlacementType placementType,
                          String countryCode,
                          String impressionId,
                          String advertiserDomain,
                          String creativeId,
                          String campaignId,
                          int impressionDepth)
    {
        this.currency = "USD";
        this.netPayout = netPayout;
        this.priceAccuracy = priceAccuracy;
        this.demandSource = demandSource;
        this.renderingSdk = renderingSdk;
        this.renderingSdkVersion = renderingSdkVersion;
        this.networkInstanceId = networkInstanceId;
        this.placementType = placementType;
        this.countryCode = countryCode;
        this.impressionId = impressionId;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
        this.impressionDepth = impressionDepth;
    }

    /**
     * Creates a new instance of ImpressionData for a given NetworkResult
     */
    public static ImpressionData create(NetworkResult networkResult, double netPayout,
                                        UserSessionTracker userSessionTracker) {
        NetworkModel networkModel = networkResult.getNetworkModel();
        NetworkModel.AdSourceType adSourceType = networkModel.adSourceType;
        PriceAccuracy priceAccuracy;
        // Zero payout wins over the source type. For example, 0.0 from traditional mediation gives
        // UNDISCLOSED, 1.25 from traditional mediation gives PREDICTED, and 1.25 from any other
        // source gives PROGRAMMATIC.
        if (netPayout == 0) {
            priceAccuracy = PriceAccuracy.UNDISCLOSED;
        } else {
            priceAccuracy = adSourceType == NetworkModel.AdSourceType.TRADITIONAL_MEDIATION
                    ? PriceAccuracy.PREDICTED
                    : PriceAccuracy.PROGRAMMATIC;
        }

        String demandSource = networkResult.getDemandSource();
        String renderingSdkId = networkResult.getNetworkAdapter().getMarketingName();

        // only the first two source types report a network instance id
        String networkInstanceId;
        // Matching on ordinal ties this to the declaration order of AdSourceType. Reordering its
        // constants changes which types keep their placement id, and every other type gets null.
        switch (networkModel.adSourceType.ordinal()) {
            case 0:
            case 1:
                networkInstanceId = networkModel.getPlacementId();
                break;
            default:
                networkInstanceId = null;
        }

        String renderingSdkVersion = networkResult.getNetworkAdapter().getMarketingVersion();
        Constants.AdType adType = networkModel.adType;
        PlacementType placementType = adType.getPlacementType();
        // Upper-cased with Locale.US so locale-specific case rules cannot change the letters. For
        // example, "de" becomes "DE", while an empty or null result becomes null.
        String countryCode = Utils.getCountryIso(MediationManager.getInstance().contextRef.getApp());
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toUpperCase(Locale.US);
        } else {
            countryCode = null;
        }

        String impressionId = networkResult.getImpressionId();
        String advertiserDomain = networkResult.getAdvertiserDomain();
        String creativeId = networkResult.getCreativeId();
        String campaignId = networkResult.getCampaignId();
        // Read from the current session at call time, so it reflects whatever the tracker has
        // recorded so far.
        int impressionDepth = userSessionTracker.getCurrentSession().impressionsFor(adType);

        // Several adjacent arguments are Strings, so swapping two of them still compiles. The
        // order must follow the constructor exactly, with renderingSdkId filling the renderingSdk
        // slot.
        return new ImpressionInfo(netPayout,
                priceAccuracy,
                demandSource,
                renderingSdkId,
                renderingSdkVersion,
                networkInstanceId,
                placementType,
                countryCode,
                impressionId,
                advertiserDomain,
                creativeId,
                campaignId,
                impressionDepth);
    }

    @Override
    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    @Override
    public String getCampaignId() {
        return campaignId;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getDemandSource() {
        return demandSource;
    }

    @Override
    public int getImpressionDepth() {
        return impressionDepth;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }

    @Override
    public double getNetPayout() {
        return netPayout;
    }

    @Override
    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    @Override
    public PlacementType getPlacementType() {
        return placementType;
    }

    @Override
    public PriceAccuracy getPriceAccuracy() {
        return priceAccuracy;
    }

    @Override
    public String getRenderingSdk() {
        return renderingSdk;
    }

    @Override
    public String getRenderingSdkVersion() {
        return renderingSdkVersion;
    }
}
