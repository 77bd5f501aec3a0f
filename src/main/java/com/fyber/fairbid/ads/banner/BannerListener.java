package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Implemented by the app to hear about its banners; each call names the placement id.
 */
public interface BannerListener {
    /**
     * placementId is the decimal string of the view's int id, for example "1234".
     */
    void onError(String placementId, BannerError error);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onRequestStart(String placementId);
}
