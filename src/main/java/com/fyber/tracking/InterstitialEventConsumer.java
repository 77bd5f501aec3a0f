/*
 * Binds the shared consumer to INTERSTITIAL and maps each hook onto the app's
 * InterstitialListener, passing the placement id as a decimal string. Each hook reads listenerRef
 * at call time and does nothing when no listener is set, so an event that arrives before a
 * listener is set produces no callback. Hooks run on the executor given to the base class.
 */
package com.fyber.tracking;

import com.fyber.a.c.retry.AutoRequestController;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class InterstitialEventConsumer extends BaseLifecycleEventConsumer<InterstitialListener> {

    public InterstitialEventConsumer(AutoRequestController placementManager,
            ScheduledExecutorService scheduler, ExecutorService executor) {
        // The base class drops events of any other ad type, so only interstitial events reach
        // these hooks.
        super(Constants.AdType.INTERSTITIAL, placementManager, scheduler, executor);
    }

    @Override
    public void onHide(int placementId) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onHide(Integer.toString(placementId));
        }
    }

    @Override
    public void onShow(int placementId, ImpressionData impressionData) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onShow(Integer.toString(placementId), impressionData);
        }
    }

    @Override
    public void onAvailability(int placementId, boolean available) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            // true means available; false means unavailable.
            if (available) {
                listener.onAvailable(Integer.toString(placementId));
            } else {
                listener.onUnavailable(Integer.toString(placementId));
            }
        }
    }

    @Override
    public void onClick(int placementId) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onClick(Integer.toString(placementId));
        }
    }

    @Override
    public void onShowFailure(int placementId, ImpressionData impressionData) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            // impressionData may be the default fallback when the show had no audited winner.
            listener.onShowFailure(Integer.toString(placementId), impressionData);
        }
    }

    @Override
    public void onRequestStart(int placementId) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRequestStart(Integer.toString(placementId));
        }
    }
}
