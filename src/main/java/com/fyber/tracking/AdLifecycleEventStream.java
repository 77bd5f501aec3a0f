/*
 * Carries ad lifecycle events from producers to consumers through one shared EventStream. Every
 * event records the ad type and the numeric placement it concerns. Consumers first filter on the
 * ad type, then switch on getKind to cast to the concrete subclass. PlacementEvent reports a
 * request outcome, ShowEvent a show attempt, RequestStartEvent the start of a request and
 * FillInvalidatedEvent a fill that was lost. PlacementEvent and ShowEvent each have two
 * constructors, and the one chosen sets a flag that tells consumers which fields are filled and
 * which are null.
 */
package com.fyber.tracking;

import com.fyber.concurrency.ListenableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

public class AdLifecycleEventStream {
    /**
     * One stream carries events of every ad type to every registered listener, so each listener
     * must check adType before acting.
     */
    public final EventStream<Event> events = EventStream.create();

    public static abstract class Event {
        public final Constants.AdType adType;
        public final int placementId;

        public Event(Constants.AdType adType, int placementId) {
            this.adType = adType;
            this.placementId = placementId;
        }

        /**
         * Consumers cast by this value: 0 is PlacementEvent, 1 is ShowEvent, 2 is
         * RequestStartEvent and 3 is FillInvalidatedEvent. A new subclass needs its own value.
         */
        public abstract int getKind(); // 0, 1, 2 or 3
    }

    public static class PlacementEvent extends Event {
        public final ListenableFuture<WaterfallAuditResult> resultFuture;
        public final boolean immediate; // Means that it has no future to follow

        /**
         * Used when a waterfall result will arrive later; consumers attach a listener to
         * resultFuture straight away, so it must not be null here.
         */
        public PlacementEvent(Constants.AdType adType, int placementId, ListenableFuture<WaterfallAuditResult> resultFuture) {
            super(adType, placementId);
            this.resultFuture = resultFuture;
            this.immediate = false;
        }

        /**
         * Used when no request result will follow; consumers report the placement unavailable at
         * once and never read resultFuture, which stays null.
         */
        public PlacementEvent(Constants.AdType adType, int placementId) {
            super(adType, placementId);
            this.resultFuture = null;
            this.immediate = true;
        }

        @Override
        public int getKind() {
            return 0;
        }
    }

    public static class ShowEvent extends Event {
        public final DisplayResult displayResult;
        public final AdDisplay display;
        public final WaterfallAuditResult auditResult;
        /**
         * True only for the DisplayResult-only constructor, where display and auditResult are
         * null; consumers branch on it before touching either field.
         */
        public final boolean resultOnly;

        public ShowEvent(Constants.AdType adType, int placementId, DisplayResult displayResult) {
            super(adType, placementId);
            this.displayResult = displayResult;
            this.display = null;
            this.auditResult = null;
            this.resultOnly = true;
        }

        /**
         * Ad type and placement are read from auditResult, so auditResult must be non-null;
         * displayResult stays null, and consumers follow the show through the listeners on display
         * instead.
         */
        public ShowEvent(WaterfallAuditResult auditResult, AdDisplay display) {
            super(auditResult.getAdType(), auditResult.getPlacementId());
            this.auditResult = auditResult;
            this.display = display;
            this.displayResult = null;
            this.resultOnly = false;
        }

        @Override
        public int getKind() {
            return 1;
        }
    }

    /** A placement's fill can no longer be shown, as its ad went to another placement's show. */
    public static class FillInvalidatedEvent extends Event {
        public FillInvalidatedEvent(Constants.AdType adType, int placementId) {
            super(adType, placementId);
        }

        @Override
        public int getKind() {
            return 3;
        }
    }

    public static class RequestStartEvent extends Event {
        /**
         * Consumers forward this as onRequestStart for the placement and read no other data from
         * it.
         */
        public RequestStartEvent(Constants.AdType adType, int placementId) {
            super(adType, placementId);
        }

        @Override
        public int getKind() {
            return 2;
        }
    }
}
