/*
 * Shared logic for the full-screen ad types. It turns stream events for one ad type into calls on
 * abstract hooks, which subclasses route to the app's listener. onEvent filters on adType and
 * dispatches by getKind. A PlacementEvent ends in an availability call, either at once or through
 * an AutoRetryCallback that runs on scheduler when the waterfall future completes. A ShowEvent
 * becomes either a show failure or a set of subscriptions on the AdDisplay, and a
 * RequestStartEvent becomes onRequestStart. Hooks run on executor, through the post methods or
 * through display listeners registered with it.
 */
package com.fyber.tracking;

import com.fyber.impression.DefaultImpressionData;
import com.fyber.impression.ImpressionInfo;
import com.fyber.concurrency.ListenableFuture;
import com.fyber.a.c.retry.AutoRequestController;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseLifecycleEventConsumer<V> implements EventStream.EventListener {

    /**
     * Public so that AutoRetryCallback can stop and schedule retries for this consumer's
     * placements.
     */
    public final AutoRequestController placementManager;
    public final Constants.AdType adType;
    public final ScheduledExecutorService scheduler;
    public final Executor executor;
    /**
     * Set by the app; subclasses read it at each hook call and skip when it is null.
     */
    public final AtomicReference<V> listenerRef = new AtomicReference<>();

    public BaseLifecycleEventConsumer(Constants.AdType adType, AutoRequestController placementManager,
            ScheduledExecutorService scheduler, Executor executor) {
        this.adType = adType;
        this.placementManager = placementManager;
        this.scheduler = scheduler;
        this.executor = executor;
    }

    @Override
    public void onEvent(Object rawEvent) {
        AdLifecycleEventStream.Event event = (AdLifecycleEventStream.Event) rawEvent;

        if (event.adType != adType) {
            return;
        }

        if (event.getKind() == 0) {
            AdLifecycleEventStream.PlacementEvent typedEvent = (AdLifecycleEventStream.PlacementEvent) event;
            // An immediate event has no future, so the placement is reported unavailable straight
            // away; the return keeps the null resultFuture from being used.
            if (typedEvent.immediate) {
                postUnavailable(event.placementId);
                return;
            }
            ListenableFuture<WaterfallAuditResult> result = typedEvent.resultFuture;
            // The callback runs on scheduler; what it reports still reaches the hooks on executor
            // through postAvailable and postUnavailable.
            result.addListener(new AutoRetryCallback(this, result, event.placementId), scheduler);
        }

        if (event.getKind() == 1) {
            AdLifecycleEventStream.ShowEvent typedEvent = (AdLifecycleEventStream.ShowEvent) event;
            if (typedEvent.resultOnly) {
                // For a result-only event auditResult is null, so buildImpressionData takes its
                // fallback path, as traced on that method.
                postShowFailure(event.placementId, buildImpressionData(typedEvent, MediationManager.getInstance().userSessionTracker, false));
            } else {
                observeDisplay(typedEvent);
            }
        }

        if (event.getKind() == 2) {
            postRequestStart(event.placementId);
        }
    }

    /**
     * Registers three listeners, each delivered on executor: the displayed outcome, close and
     * click. The rewarded subclass extends this method to add a reward listener.
     */
    public void observeDisplay(AdLifecycleEventStream.ShowEvent typedEvent) {
        int placementId = typedEvent.placementId;
        AdDisplay display = typedEvent.display;
        display.adDisplayedListener.addListener((displayed, exception) ->
                handleDisplayed(typedEvent, placementId, displayed, exception), executor);
        display.closeListener.addListener(() -> notifyHide(placementId), executor);
        display.clickEventStream.eventListeners.addListener(() -> notifyClick(placementId), executor);
    }

    private void notifyHide(int placementId) {
        onHide(placementId);
    }

    private void notifyClick(int placementId) {
        onClick(placementId);
    }

    private void handleDisplayed(AdLifecycleEventStream.ShowEvent typedEvent, int placementId, Boolean displayed, Throwable exception) {
        // A null or false value counts as a failed display.
        if (displayed != null && displayed) {
            // onShow is put off until the request's impression store has been updated; nothing is
            // reported for a successful display before then.
            typedEvent.auditResult.mediationRequest.addImpressionStoreUpdatedListener(
                    (result, e) -> onImpressionDataReady(placementId, typedEvent, result, e), executor);
            return;
        }
        postShowFailure(placementId, buildImpressionData(typedEvent, MediationManager.getInstance().userSessionTracker, false));
    }

    private void onImpressionDataReady(int placementId, AdLifecycleEventStream.ShowEvent typedEvent, Boolean result, Throwable exception) {
        // The store update's outcome is not read; impression data is built with the winner's
        // pricing included.
        onShow(placementId, buildImpressionData(typedEvent, MediationManager.getInstance().userSessionTracker, true));
    }

    /**
     * The post methods are how onEvent and AutoRetryCallback reach the hooks; each one queues its
     * hook on executor and returns at once.
     */
    public final void postShowFailure(int placementId, ImpressionData impressionData) {
        executor.execute(() -> showFailure(placementId, impressionData));
    }

    private void showFailure(int placementId, ImpressionData impressionData) {
        onShowFailure(placementId, impressionData);
    }

    public final void postRequestStart(int placementId) {
        executor.execute(() -> triggerRequestStart(placementId));
    }

    private void triggerRequestStart(int placementId) {
        onRequestStart(placementId);
    }

    public final void postUnavailable(int placementId) {
        executor.execute(() -> triggerUnavailable(placementId));
    }

    private void triggerUnavailable(int placementId) {
        onAvailability(placementId, false);
    }

    public final void postAvailable(int placementId) {
        executor.execute(() -> triggerAvailable(placementId));
    }

    private void triggerAvailable(int placementId) {
        onAvailability(placementId, true);
    }

    /**
     * Uses the winning NetworkResult, with its pricing value when hasCpm is true and 0.0
     * otherwise. If there is no winner, the default path is used instead. If auditResult is null,
     * the dereference throws NullPointerException, which is caught and logged before the same
     * default path. That path builds DefaultImpressionData from the ad type's placement type and
     * the current session's impressions for that type, so sessionTracker and its current session
     * must be non-null.
     */
    public static ImpressionData buildImpressionData(AdLifecycleEventStream.ShowEvent showEvent,
            UserSessionTracker sessionTracker, boolean hasCpm) {
        try {
            WaterfallAuditResult auditResult = showEvent.auditResult;
            NetworkResult networkResult = auditResult.winner;
            if (networkResult != null) {
                return ImpressionInfo.create(networkResult, hasCpm ? networkResult.getPricingValue() : 0.0, sessionTracker);
            }
        } catch (final NullPointerException exception) {
            Logger.error("BaseLifecycleEventConsumer - There was a problem retrieving the Impression Data because the ad has to be requested beforehand", exception);
        }
        Constants.AdType adType = showEvent.adType;
        return new DefaultImpressionData(adType.getPlacementType(), sessionTracker.getCurrentSession().impressionsFor(adType));
    }

    /**
     * Each hook is called on executor with the numeric placement id.
     */
    public abstract void onHide(int placementId);
    public abstract void onShow(int placementId, ImpressionData impressionData);
    public abstract void onAvailability(int placementId, boolean available);
    public abstract void onClick(int placementId);
    public abstract void onShowFailure(int placementId, ImpressionData impressionData);
    public abstract void onRequestStart(int placementId);
}
