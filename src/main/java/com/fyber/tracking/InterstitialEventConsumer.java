package com.fyber.tracking;

import com.fyber.a.c.retry.AutoRequestController;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Forwards lifecycle callbacks to the registered InterstitialListener, with placement ids as
 * decimal strings, e.g. 1234 becomes "1234".
 */
public class InterstitialEventConsumer extends BaseLifecycleEventConsumer<InterstitialListener> {

    public InterstitialEventConsumer(AutoRequestController placementManager,
            ScheduledExecutorService scheduler, ExecutorService executor) {
        super(Constants.AdType.INTERSTITIAL, placementManager, scheduler, executor);
    }

    @Override
    public void onHide(int i) {
        // With no listener registered, the event is dropped, not queued; the same holds for every
        // callback below.
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onHide(Integer.toString(i));
        }
    }

    @Override
    public void onShow(int i, ImpressionData impressionData) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onShow(Integer.toString(i), impressionData);
        }
    }

    @Override
    public void onAvailability(int i, boolean z) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            // z true means available; false means unavailable.
            if (z) {
                listener.onAvailable(Integer.toString(i));
            } else {
                listener.onUnavailable(Integer.toString(i));
            }
        }
    }

    @Override
    public void onClick(int i) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onClick(Integer.toString(i));
        }
    }

    @Override
    public void onShowFailure(int i, ImpressionData impressionData) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onShowFailure(Integer.toString(i), impressionData);
        }
    }

    @Override
    public void onRequestStart(int i) {
        InterstitialListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRequestStart(Integer.toString(i));
        }
    }
}
