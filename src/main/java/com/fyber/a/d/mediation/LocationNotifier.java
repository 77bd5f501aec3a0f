/*
 * Carries one Location to one subscription's callback as a Runnable; run passes the stored
 * location to onLocationUpdated.
 */
package com.fyber.a.d.mediation;

import android.location.Location;

import com.fyber.fairbid.mediation.LocationProvider;

public class LocationNotifier implements Runnable {
    public final LocationProvider.LocationSubscription listener;
    public final Location location;
    
    public LocationNotifier(final LocationProvider.LocationSubscription listener, final Location location) {
        this.listener = listener;
        this.location = location;
    }
    
    @Override
    public void run() {
        this.listener.callback.onLocationUpdated(this.location);
    }
}
