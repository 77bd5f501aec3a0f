package com.fyber.marketplace.adapter.api;

import org.json.JSONObject;

import java.util.List;

/**
 * The device and app as the auction request describes them.
 */
public interface DeviceInfo {
    List<Integer> getSupportedApis();

    List<String> getSupportedMimeTypes();

    List<Integer> getSupportedProtocols();

    String getAdvertisingId();

    /**
     * Boxed, so it may be null, unlike the int getters.
     */
    Boolean getLimitAdTracking();

    String getUserAgent();

    int getScreenHeight();

    int getScreenWidth();

    String getCarrier();

    String getConnectionType();

    List<String> getInputLanguages();

    String getDeviceModel();

    String getOsVersion();

    String getDeviceMake();

    String getLocale();

    int getVersionCode();

    String getAppBundleId();

    /** The marketplace SDK's own parameters for the request. */
    JSONObject getMarketplaceEntry();

    /** "latitude,longitude". */
    String getLocation();

    String getAppVersion();

    String getOrientation();

    String getTimeZone();

    String getMobileCountryCode();

    String getMobileNetworkCode();

    /**
     * Boxed like the other accuracy values, so it may be null.
     */
    Float getHorizontalAccuracy();

    Float getVerticalAccuracy();

    /** The age of the location, in milliseconds. */
    Long getTimeAccuracy();

    /** The ad types the SDK can show, one bit each. */
    int getSupportedTypesBitwise();
}
