/*
 * Passes each location update from the mediation layer's provider to the InMobi SDK through one
 * shared listener instance.
 */
package com.fyber.adapters;

import android.location.Location;

import com.fyber.fairbid.mediation.LocationProvider;
import com.inmobi.sdk.InMobiSdk;

public final class LocationUpdater implements LocationProvider.LocationListener {
    public static final LocationUpdater INSTANCE = new LocationUpdater();

    @Override
    public final void onLocationUpdated(Location location) {
        InMobiSdk.setLocation(location);
    }
}
