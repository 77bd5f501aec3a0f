/*
 * Decides for each placement whether ads are re-requested automatically, and pauses or resumes the
 * retry timers kept for each placement. isAutoRequestEnabled first excludes banners, then checks
 * the per-placement override map, then falls back to the constructor default. As a PauseSignal
 * listener, it cancels every timer in retryTimers on pause and resets and reschedules them on
 * resume, leaving the map intact. stopRetry removes and cancels one timer. If no builder is
 * supplied, the stored schedule builder defaults to one based on RETRY_INTERVALS.
 */
package com.fyber.a.c.retry;

import com.fyber.support.RetryTimer;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AutoRequestController implements PauseSignal.Listener {
    /**
     * Used for placements with no entry in placementOverrides, and never for banners.
     */
    public final boolean enabledByDefault;
    public final Function0<RetryTimer.RetrySchedule> scheduleBuilder;
    /**
     * Per-placement answers that take precedence over enabledByDefault; a missing key means there
     * is no override.
     */
    public final Map<Integer, Boolean> placementOverrides;
    /**
     * Timers keyed by placement id. Pause and resume act on every entry, and stopRetry drops one.
     */
    public final Map<Integer, RetryTimer> retryTimers;
    public final ScheduledExecutorService executor;
    // Builds the default retry schedule from RETRY_INTERVALS, counted in seconds.
    public static final class DefaultScheduleFactory extends Lambda implements Function0 {
        public static final DefaultScheduleFactory INSTANCE = new DefaultScheduleFactory();

        @Override
        public Object invoke() {
            return new RetryTimer.RetrySchedule(RETRY_INTERVALS, TimeUnit.SECONDS);
        }

        public DefaultScheduleFactory() {
            super(0);
        }
    }
    /**
     * Six delays, each double the one before: 10, 20, 40, 80, 160, 320.
     */
    public static final long[] RETRY_INTERVALS;
    public static final Companion Companion;
    public static final class Companion {
    }
    public AutoRequestController(final boolean enabledByDefault, final ScheduledExecutorService scheduledExecutorService, final Function0<? extends RetryTimer.RetrySchedule> scheduleBuilder) {
        this.enabledByDefault = enabledByDefault;
        this.executor = scheduledExecutorService;
        this.scheduleBuilder = (Function0<RetryTimer.RetrySchedule>)scheduleBuilder;
        // LinkedHashMap keeps insertion order, so pause and resume visit placements in the order
        // they were added.
        this.placementOverrides = new LinkedHashMap<>();
        this.retryTimers = new LinkedHashMap<>();
    }

    // Default-argument constructor: bit 4 of the mask selects the default schedule builder.
    public AutoRequestController(final boolean enabledByDefault, final ScheduledExecutorService scheduledExecutorService, final Function0 scheduleBuilder, final int defaultsMask) {
        this(enabledByDefault, scheduledExecutorService, (defaultsMask & 4) != 0 ? DefaultScheduleFactory.INSTANCE : scheduleBuilder);
    }

    public AutoRequestController(final boolean enabledByDefault, final ScheduledExecutorService scheduledExecutorService) {
        // A mask of 4 gives 4 & 4 = 4, which is non-zero, so the null builder is replaced by
        // DefaultScheduleFactory.INSTANCE.
        this(enabledByDefault, scheduledExecutorService, null, 4);
    }
    
    public final void stopRetry(final int placementId) {
        // Because the timer is removed first, a second call for the same id finds null and does
        // nothing.
        final RetryTimer retryTimer = this.retryTimers.remove(placementId);
        if (retryTimer != null) {
            retryTimer.cancel();
            Logger.debug("AutoRequestController - Stopping retry mechanism for " + placementId);
        }
    }
    
    public final boolean isAutoRequestEnabled(final Constants.AdType adType, final int placementId) {
        // Banners return false before overrides are consulted, so even an override of true cannot
        // enable them.
        if (Constants.AdType.BANNER == adType) {
            return false;
        }
        // Example: with a default of true and an override of false for placement 7, this returns
        // false for 7 and true for 8.
        final Boolean override = this.placementOverrides.get(placementId);
        if (override != null) {
            return override;
        }
        return this.enabledByDefault;
    }
    
    @Override
    public final void onPause(final PauseSignal pauseSignal) {
        for (final Map.Entry<Integer, RetryTimer> entry : this.retryTimers.entrySet()) {
            final int placementId = entry.getKey();
            final RetryTimer retryTimer = entry.getValue();
            Logger.debug("AutoRequestController - Resetting retry interval for placement ".concat(String.valueOf(placementId)));
            // Timers are cancelled but stay in the map, so onResume can restart them.
            retryTimer.cancel();
        }
    }
    
    @Override
    public final void onResume(final PauseSignal pauseSignal) {
        for (final Map.Entry<Integer, RetryTimer> entry : this.retryTimers.entrySet()) {
            final int placementId = entry.getKey();
            final RetryTimer retryTimer = entry.getValue();
            Logger.debug("AutoRequestController - Resuming retry mechanism for placement ".concat(String.valueOf(placementId)));
            retryTimer.reset();
            retryTimer.scheduleRetry();
        }
    }
    
    static {
        Companion = new Companion();
        RETRY_INTERVALS = new long[] { 10L, 20L, 40L, 80L, 160L, 320L };
    }
}
