package com.fyber.tracking;

import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Logger;

public class ClickResultListener implements EventStream.EventListener {
    public final ShowEventTracker reporter;
    public final String clickUrl;

    public ClickResultListener(ShowEventTracker reporter, String clickUrl) {
        this.reporter = reporter;
        this.clickUrl = clickUrl;
    }

    @Override
    public void onEvent(Object rawEvent) {
        Boolean result = (Boolean) rawEvent;
        // Only Boolean.TRUE counts; null and false events take the logging branch.
        if (result == Boolean.TRUE) {
            ShowEventTracker.reportClick(reporter, clickUrl);
        } else {
            Logger.debug("TrackingEventReporter - Click callback not successful");
        }
    }
}
