/*
 * Watches display results for one audited show and reports only failures. A timeout becomes a
 * SHOW_FAIL_TIMEOUT audit event that carries the request and fill ages plus the display timeout.
 * Any other failure, including one with a null error, goes to reportShowResult as ERROR.
 * Successful results are only logged.
 */
package com.fyber.tracking;

import com.fyber.sdk.mediation.events.AuctionEventTracker;
import com.fyber.sdk.mediation.events.AuditEvent;
import com.fyber.sdk.mediation.events.AuditEventType;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

public class DisplayResultListener implements EventStream.EventListener {
    public final ShowEventTracker reporter;
    public final WaterfallAuditResult auditResult;

    public DisplayResultListener(ShowEventTracker reporter, WaterfallAuditResult auditResult) {
        this.reporter = reporter;
        this.auditResult = auditResult;
    }

    @Override
    public void onEvent(Object rawEvent) {
        DisplayResult result = (DisplayResult) rawEvent;
        Logger.debug("TrackingEventReporter - DisplayResult: " + result);
        if (!result.isSuccess()) {
            DisplayResult.Error error = result.getError();
            if (error != null && error.getErrorType() == DisplayResult.ErrorType.TIMEOUT) {
                int displayTimeout = result.getDisplayTimeout();
                long currentTimeMillis = System.currentTimeMillis();
                // Both ages are in milliseconds from now. For example, a request at 1000, a fill
                // at 1400 and now at 5000 give timeSinceRequest 4000 and timeSinceFill 3600,
                // passed in that order.
                long timeSinceFill = currentTimeMillis - auditResult.fillTimestamp;
                long timeSinceRequest = currentTimeMillis - auditResult.requestTime;
                AuctionEventTracker eventTracker = reporter.eventPublisher;
                AuditEvent event = eventTracker.withAgeAndLatency(
                        eventTracker.eventFactory.create(AuditEventType.SHOW_FAIL_TIMEOUT), auditResult,
                        timeSinceRequest, timeSinceFill);
                // The int timeout is widened to long and boxed before going into the event params.
                Long timeout = (long) displayTimeout;
                event.params.put("display_timeout", timeout);
                eventTracker.dispatcher.sendEvent(event);
            } else {
                reporter.reportShowResult(ShowEventTracker.ShowOutcome.ERROR, auditResult,
                        result.getErrorMessage());
            }
        }
    }
}
