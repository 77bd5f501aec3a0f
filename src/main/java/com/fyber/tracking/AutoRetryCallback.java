/*
 * Runs when the waterfall future of a PlacementEvent completes and tells the owning consumer
 * whether the placement now has an ad. If it has none, the callback asks for another request. It
 * reads the consumer's AutoRequestController for the per-placement auto-request switch and
 * RetryTimer. A retry is scheduled only when the switch is on and a timer is already registered
 * for the placement.
 */
package com.fyber.tracking;

import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.concurrency.ListenableFuture;
import com.fyber.support.RetryTimer;
import com.fyber.a.c.retry.AutoRequestController;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.concurrent.ScheduledFuture;

public class AutoRetryCallback extends FetchFutureBinder.TaskWithResult {
    public final BaseLifecycleEventConsumer controller;
    public final int placementId;

    public AutoRetryCallback(BaseLifecycleEventConsumer controller, ListenableFuture future, int placementId) {
        super(future);
        this.controller = controller;
        this.placementId = placementId;
    }

    @Override
    public void onResult(Object rawResult, Exception exception) {
        WaterfallAuditResult result = (WaterfallAuditResult) rawResult;
        // A null result, as from a failed future, is handled the same as a result with no winner.
        if (result != null && result.hasWinner()) {
            // Retries are stopped before availability is posted, so the timer does not start a new
            // request for a placement that already has a fill.
            controller.placementManager.stopRetry(placementId);
            controller.postAvailable(placementId);
        } else {
            controller.postUnavailable(placementId);
            AutoRequestController autoRequestController = controller.placementManager;
            Constants.AdType adType = controller.adType;
            if (autoRequestController.isAutoRequestEnabled(adType, placementId)) {
                RetryTimer retryTimer = autoRequestController.retryTimers.get(placementId);
                if (retryTimer != null) {
                    if (retryTimer.cancelled) {
                        // A cancelled timer is reset first so it can be scheduled again below.
                        retryTimer.reset();
                    }
                    // Only retry when no retry is already scheduled and still pending
                    ScheduledFuture<?> future = retryTimer.scheduledTask;
                    // retryPending is true only when the timer is not cancelled and holds a task
                    // that has not yet run. A timer whose earlier task has already run gives
                    // false, so a new retry is scheduled. A timer whose task is still waiting
                    // gives true, and nothing is added, so repeated failures do not stack retries.
                    boolean retryPending = !retryTimer.cancelled && future != null && !future.isDone();
                    if (!retryPending) {
                        retryTimer.scheduleRetry();
                        Logger.debug("AutoRequestController - Retrying request for " + adType + " - " + placementId + "...");
                    }
                }
            } else {
                Logger.debug("AutoRequestController - The placement " + adType + " - " + placementId + " is disabled for requesting");
            }
        }
    }
}
