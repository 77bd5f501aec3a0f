/*
 * Runs when a show outcome future completes and acts only when the result is Boolean TRUE. It then
 * reports a successful show to the tracker unless the request is a refresh. It also fires an HTTP
 * request with no body to impressionUrl on the tracker's executor when that URL is present. Any
 * other result, and any throwable, is only logged.
 */
package com.fyber.tracking;

import android.text.TextUtils;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

public class ImpressionTrackingListener implements SettableFuture.Listener {
    public final ShowEventTracker reporter;
    public final MediationRequest request;
    public final WaterfallAuditResult auditResult;
    public final String impressionUrl;

    public ImpressionTrackingListener(ShowEventTracker reporter, MediationRequest request,
            WaterfallAuditResult auditResult, String impressionUrl) {
        this.reporter = reporter;
        this.request = request;
        this.auditResult = auditResult;
        this.impressionUrl = impressionUrl;
    }

    @Override
    public void onComplete(Object rawResult, Throwable throwable) {
        Boolean result = (Boolean) rawResult;
        Logger.debug("TrackingEventReporter - result: " + result);
        if (result == Boolean.TRUE) {
            // A refresh skips the show-result report, but its impression URL is still requested
            // below.
            if (!request.isRefresh()) {
                reporter.reportShowResult(ShowEventTracker.ShowOutcome.SUCCESS, auditResult, null);
            }
            // TextUtils.isEmpty treats both null and the empty string as missing.
            if (!TextUtils.isEmpty(impressionUrl)) {
                Logger.automation("Reporting 'impression': " + impressionUrl);
                HttpClient.createHttpConnectionBuilder(impressionUrl).build().trigger(reporter.executor);
            } else {
                Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad because impression URL was not found");
            }
        }
    }
}
