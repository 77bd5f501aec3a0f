/*
 * Reports a click through ShowEventTracker when the bound future completes without an exception,
 * and only logs otherwise; the future's value is not read.
 */
package com.fyber.tracking;

import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.concurrency.ListenableFuture;
import com.fyber.fairbid.internal.Logger;

public class ClickCallback extends FetchFutureBinder.TaskWithResult {
    public final ShowEventTracker reporter;
    public final String clickUrl;

    public ClickCallback(ShowEventTracker reporter, ListenableFuture future, String clickUrl) {
        super(future);
        this.reporter = reporter;
        this.clickUrl = clickUrl;
    }

    @Override
    public void onResult(Object rawResult, Exception exception) {
        if (exception == null) {
            ShowEventTracker.reportClick(reporter, clickUrl);
        } else {
            Logger.debug("TrackingEventReporter - Click callback not successful - " + exception);
        }
    }
}
