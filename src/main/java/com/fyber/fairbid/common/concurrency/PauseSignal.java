package com.fyber.fairbid.common.concurrency;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Paused or running; its listeners hear each change.
 */
public class PauseSignal {
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final String name;
    public long stateChangedAtMillis;
    public long pausedAtMillis;
    /**
     * Copy-on-write, so a listener can remove itself while the list is being walked.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onPause(PauseSignal pauseSignal);

        void onResume(PauseSignal pauseSignal);
    }

    public PauseSignal(String name) {
        this.name = name;
        this.stateChangedAtMillis = System.currentTimeMillis();
    }

    /** How long the last pause lasted, or has lasted so far. */
    public long getPauseDuration() {
        // While paused this is now minus pausedAtMillis; once resumed, stateChangedAtMillis is
        // taken as the resume time. For example, paused at 1000 and resumed at 4000 gives 3000.
        return (paused.get() ? System.currentTimeMillis() : stateChangedAtMillis) - pausedAtMillis;
    }
}
