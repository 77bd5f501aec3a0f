/*
 * Tracks full-screen ads that are currently on screen and, when the app resumes after the
 * foreground activity has changed, forces them closed. Show events feed displayedAds through two
 * chained listeners run on the executor: a positive display result adds the event, and the later
 * close removes it. onActivityChanged records whether the activity differs from the last one, and
 * onResume consumes that flag once, completing the close listener of every ad still tracked.
 */
package com.fyber.config.adunit;

import android.app.Activity;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.tracking.AdLifecycleEventStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoRequestController implements
    PauseSignal.Listener,
    EventStream.EventListener,
    ContextReference.ActivityChangeListener {
    /**
     * Synchronized because it is changed from executor callbacks while onResume copies it.
     */
    public final List<AdLifecycleEventStream.ShowEvent> displayedAds = Collections.synchronizedList(new ArrayList<>());
    public final ScheduledExecutorService executor;
    /**
     * compareAndSet in onResume lets a single resume act on each pending flag.
     */
    public final AtomicBoolean rebootPending = new AtomicBoolean(false);

    public String lastActivityName;


    public AutoRequestController(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void handleEvent(AdLifecycleEventStream.Event event) {
        // Only events of kind 1 that are not banners are tracked; the cast below assumes every
        // kind-1 event is a ShowEvent, otherwise it throws ClassCastException.
        if (event.getKind() == 1 && event.adType != Constants.AdType.BANNER) {
            AdLifecycleEventStream.ShowEvent showEvent = (AdLifecycleEventStream.ShowEvent) event;
            AdDisplay display = showEvent.display;
            if (null != display) {
                display.adDisplayedListener.addListener((adViewed, error) -> onAdDisplayed(showEvent, display, adViewed, error), executor);
            }
        }
    }

    @Override
    public void onEvent(Object data)
    {
        handleEvent((AdLifecycleEventStream.Event) data);
    }

    private void onAdDisplayed(AdLifecycleEventStream.ShowEvent showEvent, AdDisplay display, Boolean wasDisplayed, Throwable error) {
        // Only a TRUE result starts tracking; false, null or a failed display leaves the list
        // unchanged.
        if(Boolean.TRUE == wasDisplayed) {
            displayedAds.add(showEvent);
            display.closeListener.addListener((displayClosed, closeError)-> onAdClosed(showEvent,displayClosed,closeError),executor);
        }
    }

    private void onAdClosed(AdLifecycleEventStream.ShowEvent showEvent, Boolean adClosed, Throwable error) {
        displayedAds.remove(showEvent);
    }

    @Override
    public void onResume(PauseSignal signal) {
        //if the activity changed while the app was in the background
        if(rebootPending.compareAndSet(true,false)) {

            // Over a copy, since each close removes its ad from displayedAds on the executor
            for (AdLifecycleEventStream.ShowEvent showEvent: new ArrayList<>(displayedAds)) {
                MediationRequest auditMediationRequest = showEvent.auditResult.mediationRequest;

                String message = String.format("Autorequest for placement - %s and ad type - %s seems to be stopped. Let's `reboot` it...", auditMediationRequest.getPlacementId(),auditMediationRequest.getAdType());
                Logger.debug(message);
                //mark each still displayed ad as closed
                showEvent.display.closeListener.set(Boolean.TRUE);
            }
        }
    }

    @Override
    public void onPause(PauseSignal signal) {

    }

    @Override
    public void onActivityChanged(ContextReference context, Activity activity) {
        if(null != activity) {
            String currentActivity = activity.toString();
            // Each call overwrites the flag, so it reflects only the latest change: activity A
            // then B sets it true, and a following B sets it false again. The first non-null
            // activity always sets it, since lastActivityName starts null.
            rebootPending.set( !currentActivity.equals(lastActivityName));
            lastActivityName = currentActivity;
        }
    }
}
