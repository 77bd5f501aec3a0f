/*
 * Forwards banner events from the shared event stream to the app's BannerListener. handleEvent
 * drops events of other ad types. It turns a result-only ShowEvent into onError and a
 * RequestStartEvent into onRequestStart. For a real display it subscribes to the display's result,
 * displayed and click streams. Every callback runs on the given executor, and the ones tied to a
 * MediationRequest do nothing once that request is cancelled. Refresh requests report shows and
 * clicks but no loads or display errors.
 */
package com.fyber.tracking;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class BannerEventConsumer implements EventStream.EventListener {
    public final Executor executor;
    /**
     * Null until the app sets a listener; each notify path reads it at call time and skips
     * silently when it is unset.
     */
    public final AtomicReference<BannerListener> listenerRef = new AtomicReference<>();

    public BannerEventConsumer(ScheduledExecutorService scheduler, Executor executor) {
        this.executor = executor;
    }

    @Override
    public void onEvent(Object rawEvent) {
        handleEvent((AdLifecycleEventStream.Event) rawEvent);
    }

    public void handleEvent(AdLifecycleEventStream.Event event) {
        if (event.adType != Constants.AdType.BANNER) {
            return;
        }

        // Kinds 0 and 3 match neither check, so placement results and invalidated fills produce no
        // banner callback.
        if (event.getKind() == 1) {
            AdLifecycleEventStream.ShowEvent typedEvent = (AdLifecycleEventStream.ShowEvent) event;
            if (typedEvent.resultOnly) {
                // A result-only event has no display, so the failure is all there is to report;
                // the work is handed to the executor instead of running on the stream's thread.
                executor.execute(() -> notifyError(event, typedEvent));
            } else {
                observeDisplay(typedEvent);
            }
        }

        if (event.getKind() == 2) {
            executor.execute(() -> notifyRequestStart(event));
        }
    }

    private void notifyError(AdLifecycleEventStream.Event event, AdLifecycleEventStream.ShowEvent typedEvent) {
        int placementId = event.placementId;
        DisplayResult result = typedEvent.displayResult;

        BannerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onError(Integer.toString(placementId), BannerView.createBannerError(result.getErrorMessage(),
                    result.getFetchFailure()));
        }
    }

    private void notifyRequestStart(AdLifecycleEventStream.Event event) {
        int placementId = event.placementId;
        BannerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRequestStart(Integer.toString(placementId));
        }
    }

    private void onDisplayResult(MediationRequest request, int placementId, DisplayResult result) {
        // Once the request is cancelled, neither onLoad nor onError is sent for it.
        if (request.isCancelled()) {
            return;
        }
        if (result.isSuccess()) {
            BannerListener listener = listenerRef.get();
            if (listener != null) {
                listener.onLoad(Integer.toString(placementId));
            }
        } else {
            BannerListener listener = listenerRef.get();
            if (listener != null) {
                listener.onError(Integer.toString(placementId), BannerView.createBannerError(result.getErrorMessage(),
                        result.getFetchFailure()));
            }
        }
    }

    public final void observeDisplay(AdLifecycleEventStream.ShowEvent typedEvent) {
        MediationRequest request = typedEvent.auditResult.mediationRequest;
        int placementId = typedEvent.placementId;
        AdDisplay display = typedEvent.display;
        boolean isRefresh = request.isRefresh();
        // A refresh does not subscribe to display results, so onLoad and onError are not sent
        // again for a banner that replaces one already shown.
        if (!isRefresh) {
            display.displayEventStream.addListener(result -> onDisplayResult(request, placementId, result), executor);
        }
        // isRefresh is read once and passed into onAdDisplayed, so both listeners use the same
        // value.
        display.adDisplayedListener.addListener((displayed, exception) -> onAdDisplayed(request, typedEvent, placementId, isRefresh, displayed, exception), executor);
        display.clickEventStream.eventListeners.addListener(() -> notifyClick(request, placementId), executor);
    }

    private void onAdDisplayed(MediationRequest request, AdLifecycleEventStream.ShowEvent typedEvent, int placementId, boolean isRefresh, Boolean displayed, Throwable exception) {
        if (request.isCancelled()) {
            return;
        }
        if (displayed != null && displayed) {
            // onShow waits until the request's impression store has been updated; the data passed
            // to it is built only at that point.
            request.addImpressionStoreUpdatedListener((result, e) -> notifyShow(typedEvent, placementId, result, e), executor);
        } else if (!isRefresh) {
            // With no exception there is no message to pass on, so a generic one naming the
            // placement is used.
            String errorMessage = exception != null ? exception.getMessage() : "Unknown error while displaying banner - " + placementId;
            BannerError bannerError = BannerView.createBannerError(errorMessage, RequestFailure.UNKNOWN);
            BannerListener listener = listenerRef.get();
            if (listener != null) {
                listener.onError(Integer.toString(placementId), bannerError);
            }
        }
    }

    private void notifyShow(AdLifecycleEventStream.ShowEvent typedEvent, int placementId, Boolean result, Throwable exception) {
        // hasCpm is true, so the winner's pricing value goes into the impression data; the store
        // update's result and exception are not read.
        ImpressionData data = BaseLifecycleEventConsumer.buildImpressionData(typedEvent, MediationManager.getInstance().userSessionTracker, true);
        BannerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onShow(Integer.toString(placementId), data);
        }
    }

    private void notifyClick(MediationRequest request, int placementId) {
        if (request.isCancelled()) {
            return;
        }
        BannerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onClick(Integer.toString(placementId));
        }
    }
}
