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

/**
 * Listens to ad lifecycle events. For successful shows it attaches impression, display-result,
 * click and completion tracking to the ad's display futures and streams.
 */
public class ShowEventTracker implements EventStream.EventListener {
    public final ExecutorService executor;
    public final AuctionEventTracker eventPublisher;
    public final Utils.Clock utils;

    public enum ShowOutcome {
        SUCCESS,
        ERROR
    }

    public ShowEventTracker(ExecutorService executorService, AuctionEventTracker auctionEventTracker, Utils.Clock utils2) {
        this.executor = executorService;
        this.eventPublisher = auctionEventTracker;
        this.utils = utils2;
    }

    /**
     * Dispatches a show-success or show-fail audit event. Age is measured from fill and latency
     * from request. For example, a request at 1000 ms, fill at 1400 and report at 2000 gives age
     * 600 and latency 1000.
     */
    public final void reportShowResult(ShowOutcome showOutcome, WaterfallAuditResult waterfallAuditResult, String str) {
        long currentTimeMillis = System.currentTimeMillis();
        long j = currentTimeMillis - waterfallAuditResult.fillTimestamp;
        long j2 = currentTimeMillis - waterfallAuditResult.requestTime;
        int ordinal = showOutcome.ordinal();
        // Ordinal 0 is SUCCESS and 1 is ERROR, so reordering ShowOutcome changes which branch
        // runs.
        if (ordinal != 0) {
            if (ordinal == 1) {
                AuctionEventTracker auctionEventTracker = this.eventPublisher;
                AuditEvent createEvent = auctionEventTracker.eventFactory.create(AuditEventType.SHOW_FAIL_ERROR);
                AuditEvent withAgeAndLatency = auctionEventTracker.withAgeAndLatency(createEvent, waterfallAuditResult, j2, j);
                // The message string is attached only on failure and is ignored on success.
                withAgeAndLatency.params.put("error_message", str);
                auctionEventTracker.dispatcher.sendEvent(withAgeAndLatency);
            }
        } else {
            AuctionEventTracker auctionEventTracker2 = this.eventPublisher;
            AuditEvent createEvent2 = auctionEventTracker2.eventFactory.create(AuditEventType.SHOW_SUCCESS);
            AuditEvent withAuditResult2 = auctionEventTracker2.withAgeAndLatency(createEvent2, waterfallAuditResult, j2, j);
            double pricingValue = waterfallAuditResult.winner.getPricingValue();
            // A pricing value of exactly 0.0 is sent as a null ecpm rather than zero.
            Double d = null;
            if (pricingValue != 0.0d) {
                d = Double.valueOf(pricingValue);
            }
            withAuditResult2.params.put("ecpm", d);
            auctionEventTracker2.dispatcher.sendEvent(withAuditResult2);
        }
    }

    @Override
    public void onEvent(Object obj) {
        AdLifecycleEventStream.Event event = (AdLifecycleEventStream.Event) obj;
        // Only kind 1 events are show events, and the cast below relies on that.
        if (event.getKind() == 1) {
            AdLifecycleEventStream.ShowEvent showEvent = (AdLifecycleEventStream.ShowEvent) event;
            // Result-only show events get no trackers attached.
            if (!showEvent.resultOnly) {
                WaterfallAuditResult waterfallAuditResult = showEvent.auditResult;
                AdDisplay adDisplay = showEvent.display;
                if (waterfallAuditResult.hasWinner()) {
                    AdType adType = waterfallAuditResult.placement.getAdType();
                    ImpressionTrackingUrls trackingUrls = waterfallAuditResult.winner.getTrackingUrls();
                    MediationRequest mediationRequest = waterfallAuditResult.mediationRequest;
                    String str = trackingUrls.impressionUrl;
                    SettableFuture<Boolean> settableFuture = adDisplay.adDisplayedListener;
                    ImpressionTrackingListener impressionTrackingListener = new ImpressionTrackingListener(this, mediationRequest, waterfallAuditResult, str);
                    // Impression tracking runs on the executor once the ad-displayed future
                    // completes.
                    settableFuture.addListener(new SettableFuture.ListenerRunnable(settableFuture, impressionTrackingListener), this.executor);
                    // Banners report their display results elsewhere
                    if (waterfallAuditResult.placement.getAdType() != AdType.BANNER) {
                        adDisplay.displayEventStream.addListener(new DisplayResultListener(this, waterfallAuditResult), this.executor);
                    }
                    String str2 = trackingUrls.clickUrl;
                    if (!TextUtils.isEmpty(str2)) {
                        // Banners listen to every event on the click stream. Other types attach to
                        // the stream's single event future, so only their first click is reported.
                        if (adType == AdType.BANNER) {
                            adDisplay.clickEventStream.addListener(new ClickResultListener(this, str2), this.executor);
                        } else {
                            AbstractFuture clickFuture = adDisplay.clickEventStream.eventFuture;
                            clickFuture.addListener(new ClickCallback(this, clickFuture, str2), this.executor);
                        }
                    }
                    String str3 = trackingUrls.completionUrl;
                    // Completion tracking applies only to rewarded ads and waits on the reward
                    // future.
                    if (!TextUtils.isEmpty(str3) && adType == AdType.REWARDED) {
                        adDisplay.rewardListener.addListener(new CompletionCallback(this, adDisplay.rewardListener, str3, mediationRequest), this.executor);
                    }
                }
            }
        }
    }

    /**
     * Fires the click URL request on the tracker's executor without waiting for it.
     */
    public static void reportClick(ShowEventTracker showEventTracker, String str) {
        Logger.automation("Reporting 'click': " + str);
        HttpClient.createHttpConnectionBuilder(str).build().trigger(showEventTracker.executor);
    }
}
