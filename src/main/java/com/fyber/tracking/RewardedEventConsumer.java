/*
 * Binds the shared consumer to REWARDED and routes each hook to the app's RewardedListener with
 * the placement id as a string. It also reports reward completion. observeDisplay keeps the base
 * subscriptions and adds a listener for the display's reward outcome. onCompletion therefore runs
 * on the same executor as show, click and hide.
 */
package com.fyber.tracking;

import com.fyber.a.c.retry.AutoRequestController;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class RewardedEventConsumer extends BaseLifecycleEventConsumer<RewardedListener> {

    public RewardedEventConsumer(AutoRequestController placementManager,
            ScheduledExecutorService scheduler, ExecutorService executor) {
        super(Constants.AdType.REWARDED, placementManager, scheduler, executor);
    }

    @Override
    public void onHide(int placementId) {
        RewardedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onHide(Integer.toString(placementId));
        }
    }

    @Override
    public void onShow(int placementId, ImpressionData impressionData) {
        RewardedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onShow(Integer.toString(placementId), impressionData);
        }
    }

    @Override
    public void onAvailability(int placementId, boolean available) {
        RewardedListener listener = listenerRef.get();
        if (listener != null) {
            if (available) {
                // A true value comes from AutoRetryCallback when the waterfall found a winner.
                listener.onAvailable(Integer.toString(placementId));
            } else {
                listener.onUnavailable(Integer.toString(placementId));
            }
        }
    }

    @Override
    public void onClick(int placementId) {
        RewardedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onClick(Integer.toString(placementId));
        }
    }

    @Override
    public void onShowFailure(int placementId, ImpressionData impressionData) {
        RewardedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onShowFailure(Integer.toString(placementId), impressionData);
        }
    }

    @Override
    public void onRequestStart(int placementId) {
        RewardedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRequestStart(Integer.toString(placementId));
        }
    }
    
    @Override
    public void observeDisplay(AdLifecycleEventStream.ShowEvent event) {
        // The base subscriptions for displayed, close and click are registered before the reward
        // listener.
        super.observeDisplay(event);
        int placementId = event.placementId;
        AdDisplay display = event.display;
        // No reward listener is added when the event carries no display.
        if (display != null) {
            display.rewardListener.addListener((completion, exception) ->
                    onCompletion(placementId, completion, exception), executor);
        }
    }

    private void onCompletion(int placementId, Boolean completed, Throwable exception) {
        // A null or false outcome becomes false and the exception is not read, so the listener
        // still receives onCompletion, with false, when the reward fails.
        boolean isComplete = completed != null && completed;
        RewardedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCompletion(Integer.toString(placementId), isComplete);
        }
    }
}
