/*
 * Keeps one session's timing and its per-ad-type counters. The package-private track methods write
 * it and the public getters read it; all but getAge hold the instance lock, so counts arriving
 * from listener threads are not lost.
 */
package com.fyber.fairbid.sdk.session;

import com.fyber.fairbid.internal.Constants;

import java.util.EnumMap;
import java.util.Map;

/**
 * One session: when it started, its last activity, and its impressions, clicks and completions.
 */
public class UserSessionState {
    private final long startMillis;
    private long lastActivityMillis;
    private final Map<Constants.AdType, Integer> impressions = new EnumMap<>(Constants.AdType.class);
    private final Map<Constants.AdType, Integer> clicks = new EnumMap<>(Constants.AdType.class);
    private int completions;

    public UserSessionState(long startMillis) {
        this.startMillis = startMillis;
        this.lastActivityMillis = startMillis;
    }

    synchronized void trackActivity(long nowMillis) {
        // Math.max keeps the last activity from moving back when calls arrive out of order, so
        // getDuration never shrinks.
        lastActivityMillis = Math.max(lastActivityMillis, nowMillis);
    }

    /** Seconds since the session started. */
    public long getAge(long nowMillis) {
        // Integer division truncates: 2,999 ms gives 2. A now earlier than startMillis gives zero
        // or a negative age.
        return (nowMillis - startMillis) / 1000L;
    }

    /** Seconds from the start to the last activity. */
    public synchronized long getDuration() {
        // Never negative, since lastActivityMillis starts at startMillis and only grows.
        return (lastActivityMillis - startMillis) / 1000L;
    }

    public synchronized int impressionsFor(Constants.AdType adType) {
        return count(impressions, adType);
    }

    public synchronized int clicksFor(Constants.AdType adType) {
        return count(clicks, adType);
    }

    public synchronized int getCompletions() {
        return completions;
    }

    synchronized void trackImpression(Constants.AdType adType) {
        // An ad type not yet counted reads as 0, so its first impression stores 1.
        impressions.put(adType, count(impressions, adType) + 1);
    }

    synchronized void trackClick(Constants.AdType adType) {
        clicks.put(adType, count(clicks, adType) + 1);
    }

    synchronized void trackCompletion() {
        completions++;
    }

    private static int count(Map<Constants.AdType, Integer> counts, Constants.AdType adType) {
        Integer count = counts.get(adType);
        // A missing entry counts as zero, so the getters return 0 for types never tracked.
        return count == null ? 0 : count;
    }
}
