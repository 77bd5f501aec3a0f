package com.fyber.fairbid.mediation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.fyber.a.d.mediation.LocationNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The device's last known location, which adapters hand to their networks; subscribed adapters
 * hear of each new one.
 */
public class LocationProvider {
    /** The last location known, or null. */
    public volatile Location location;
    /** The subscriptions told of each new location. */
    public final List<LocationSubscription> listeners = new CopyOnWriteArrayList<>();

    /** Hears of new locations. */
    public interface LocationListener {
        void onLocationUpdated(Location location);
    }

    /** A listener and the executor it hears new locations on. */
    public static class LocationSubscription {
        public final LocationListener callback;
        public final Executor executor;

        public LocationSubscription(LocationListener callback, Executor executor) {
            this.callback = callback;
            this.executor = executor;
        }
    }

    /**
     * Reads the device's last known location, the newest of its enabled providers, when the app
     * may; the one found is kept and handed to the subscriptions.
     */
    public void refresh(Context context) {
        // Either permission is enough. With neither, nothing is read and the kept location stays.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getProviders(true) lists only the enabled providers.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // The fix with the latest time wins, whatever its accuracy.
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        // When no provider has a fix, the kept location stays and no subscription is told.
        if (newest != null) {
            update(newest);
        }
    }

    /** Keeps the location and hands it to each subscription on its executor. */
    public synchronized void update(Location newLocation) {
        // The location is kept before anyone is notified, so a listener reading the field sees
        // this fix or a newer one.
        location = newLocation;
        for (LocationSubscription subscription : listeners) {
            // Each listener runs on its subscription's executor, never on the caller's thread.
            // Being synchronized, updates reach the executors in the order they were kept.
            subscription.executor.execute(new LocationNotifier(subscription, newLocation));
        }
    }
}
