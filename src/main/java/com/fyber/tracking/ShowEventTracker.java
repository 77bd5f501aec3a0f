/*
 * Listens to ad lifecycle events and, for each show of a placement with a winner, attaches
 * tracking listeners to that show's AdDisplay. These are an impression listener on the displayed
 * future, display-result reporting, click URL calls and, for rewarded ads, a completion listener.
 * All of them run on the shared executor. reportShowResult sends success or failure audit events
 * with age and latency taken from the audit result, and reportClick fires a request at a click
 * URL.
 */
package com.fyber.tracking;

import android.text.TextUtils;

import com.fyber.a.d.mediation.ImpressionTrackingUrls;
import com.fyber.sdk.mediation.events.AuctionEventTracker;
import com.fyber.sdk.mediation.events.AuditEvent;
import com.fyber.sdk.mediation.events.AuditEventType;
import com.fyber.fairbid.common.concurrency.AbstractFuture;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.concurrent.ExecutorService;

public class ShowEventTracker implements EventStream.EventListener {
    /**
     * Runs every listener attached in onEvent, and each click request.
     */
    public final ExecutorService executor;
    public final AuctionEventTracker eventPublisher;
    public final Utils.Clock utils;

    public enum ShowOutcome {
        SUCCESS,
        ERROR
    }

    public ShowEventTracker(ExecutorService executorService, AuctionEventTracker auctionEventTracker, Utils.Clock utils) {
        this.executor = executorService;
        this.eventPublisher = auctionEventTracker;
        this.utils = utils;
    }

    /**
     * Age is measured from the fill and latency from the request, both against the current time; a
     * request at 1,000, a fill at 1,400 and now at 2,000 give age 600 and latency 1,000.
     */
    public final void reportShowResult(ShowOutcome showOutcome, WaterfallAuditResult waterfallAuditResult, String errorMessage) {
        long currentTimeMillis = System.currentTimeMillis();
        long age = currentTimeMillis - waterfallAuditResult.fillTimestamp;
        long latency = currentTimeMillis - waterfallAuditResult.requestTime;
        // Branches on the enum ordinal, where 0 is SUCCESS and 1 is ERROR.
        int ordinal = showOutcome.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                AuctionEventTracker auctionEventTracker = this.eventPublisher;
                AuditEvent createEvent = auctionEventTracker.eventFactory.create(AuditEventType.SHOW_FAIL_ERROR);
                AuditEvent withAgeAndLatency = auctionEventTracker.withAgeAndLatency(createEvent, waterfallAuditResult, latency, age);
                // Failures carry the caller's message, while successes carry the eCPM instead.
                withAgeAndLatency.params.put("error_message", errorMessage);
                auctionEventTracker.dispatcher.sendEvent(withAgeAndLatency);
            }
        } else {
            AuctionEventTracker auctionEventTracker = this.eventPublisher;
            AuditEvent createEvent = auctionEventTracker.eventFactory.create(AuditEventType.SHOW_SUCCESS);
            AuditEvent withAgeAndLatency = auctionEventTracker.withAgeAndLatency(createEvent, waterfallAuditResult, latency, age);
            double pricingValue = waterfallAuditResult.winner.getPricingValue();
            Double ecpm = null;
            // A pricing value of exactly zero is sent as a null eCPM rather than 0.0.
            if (pricingValue != 0.0d) {
                ecpm = Double.valueOf(pricingValue);
            }
            withAgeAndLatency.params.put("ecpm", ecpm);
            auctionEventTracker.dispatcher.sendEvent(withAgeAndLatency);
        }
    }

    @Override
    public void onEvent(Object rawEvent) {
        AdLifecycleEventStream.Event event = (AdLifecycleEventStream.Event) rawEvent;
        // Only kind 1 events are treated as show events; other kinds are ignored, and so are show
        // events flagged resultOnly.
        if (event.getKind() == 1) {
            AdLifecycleEventStream.ShowEvent showEvent = (AdLifecycleEventStream.ShowEvent) event;
            if (!showEvent.resultOnly) {
                WaterfallAuditResult waterfallAuditResult = showEvent.auditResult;
                AdDisplay adDisplay = showEvent.display;
                // Nothing is tracked for a show without a winning network.
                if (waterfallAuditResult.hasWinner()) {
                    AdType adType = waterfallAuditResult.placement.getAdType();
                    ImpressionTrackingUrls trackingUrls = waterfallAuditResult.winner.getTrackingUrls();
                    MediationRequest mediationRequest = waterfallAuditResult.mediationRequest;
                    String impressionUrl = trackingUrls.impressionUrl;
                    SettableFuture<Boolean> settableFuture = adDisplay.adDisplayedListener;
                    ImpressionTrackingListener impressionTrackingListener = new ImpressionTrackingListener(this, mediationRequest, waterfallAuditResult, impressionUrl);
                    // The impression listener runs on the executor once the displayed future
                    // completes.
                    settableFuture.addListener(new SettableFuture.ListenerRunnable(settableFuture, impressionTrackingListener), this.executor);
                    // Banners report their display results elsewhere
                    if (waterfallAuditResult.placement.getAdType() != AdType.BANNER) {
                        adDisplay.displayEventStream.addListener(new DisplayResultListener(this, waterfallAuditResult), this.executor);
                    }
                    String clickUrl = trackingUrls.clickUrl;
                    if (!TextUtils.isEmpty(clickUrl)) {
                        // Banners listen to the click stream itself, so each click is reported;
                        // other types listen to the stream's future, so the callback runs when
                        // that future completes rather than on every event.
                        if (adType == AdType.BANNER) {
                            adDisplay.clickEventStream.addListener(new ClickResultListener(this, clickUrl), this.executor);
                        } else {
                            AbstractFuture clickFuture = adDisplay.clickEventStream.eventFuture;
                            clickFuture.addListener(new ClickCallback(this, clickFuture, clickUrl), this.executor);
                        }
                    }
                    String completionUrl = trackingUrls.completionUrl;
                    // A completion URL is used only for rewarded ads, and the callback is given
                    // the reward listener so it can read the outcome.
                    if (!TextUtils.isEmpty(completionUrl) && adType == AdType.REWARDED) {
                        adDisplay.rewardListener.addListener(new CompletionCallback(this, adDisplay.rewardListener, completionUrl, mediationRequest), this.executor);
                    }
                }
            }
        }
    }

    /**
     * Builds an HTTP connection to the click URL and triggers it on the tracker's executor.
     */
    public static void reportClick(ShowEventTracker showEventTracker, String clickUrl) {
        Logger.automation("Reporting 'click': " + clickUrl);
        HttpClient.createHttpConnectionBuilder(clickUrl).build().trigger(showEventTracker.executor);
    }
}
