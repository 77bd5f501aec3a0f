package com.fyber.fairbid.mediation;

import android.location.Location;

/**
 * The device's last known location, which adapters hand to their networks.
 */
public class LocationProvider {
    /** The last location known, or null. */
    public volatile Location location;
}
