package com.fyber.support;

/**
 * This container class holds a collection of information about
 * a device AdId
 *
 */
public final class AdvertisingIdInfo {

    /**
     * Both fields are final, so a holder never changes after construction.
     */
    public final String advertisingId;
    public final boolean limitAdTracking;

    public AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }
}
