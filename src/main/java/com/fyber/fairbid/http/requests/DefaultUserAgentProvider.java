package com.fyber.fairbid.http.requests;

import com.fyber.adapters.MarketplaceAdapter;

/**
 * The User-Agent a request sends: the device's, as the marketplace SDK reads it.
 */
public class DefaultUserAgentProvider {
    private final MarketplaceAdapter.DeviceInfoProvider deviceInfoProvider;

    public DefaultUserAgentProvider(MarketplaceAdapter.DeviceInfoProvider deviceInfoProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
    }

    /**
     * The user agent is read from the device info on every call; it is not kept.
     */
    public String getUserAgent() {
        return deviceInfoProvider.getDeviceInfo(null).getUserAgent();
    }
}
