package com.fyber.support;

import android.content.Context;

import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.fairbid.internal.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * This class is responsible for retrieving a device's advertising id and
 * its limit ad tracking setting
 *
 */
@SuppressWarnings("WeakerAccess")
public class AdvertisingIdCallable implements Callable {

	public Context context;

	public AdvertisingIdCallable(Context context) {
		this.context = context;
	}

	@Override
	public Object call() throws Exception {
		// Both values come either from Play Services or from the fallback client. If both fail,
		// call() returns null instead of throwing.
		String id;
		boolean limitAdTracking;
		// Class.forName throws if the Play Services ads library is absent, which sends control to
		// the fallback below.
		try {
			// Check if there's play services running
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

			// Use actual implementation
			try {
				// Play Services failures are rethrown as IOException, so they also take the
				// fallback path.
				AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				id = advertisingIdInfo.getId();
				limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
			} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
				// Google Play Services is not available entirely
				throw new IOException("Unable to reach to GooglePlayServices", e);
			}

			Logger.debug("Using Google Play Services...");
		} catch (Exception e) {
			// Google Play Services client is missing or failed; use FairBid's implementation
			try {
				Logger.debug("Using FairBid Google Play Services Client as fallback...");
				AdvertisingIdInfo originalAdvertisingIdInfo = FetchFutureBinder.getAdvertisingIdInfo(context);
				id = originalAdvertisingIdInfo.advertisingId;
				limitAdTracking = originalAdvertisingIdInfo.limitAdTracking;
			} catch (Exception fallbackError) {
				Logger.trace(fallbackError);
				// A fallback failure is only traced. Callers must handle a null result.
				return null;
			}
		}

		try {
			return new AdvertisingIdInfo(id, limitAdTracking);
		} catch (Exception e) {
			Logger.trace(e);
			return null;
		}
	}
}
