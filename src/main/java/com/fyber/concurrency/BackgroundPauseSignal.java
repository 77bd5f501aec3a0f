/*
 * Activity pause signal tagged "Background" with a fixed 5000 ms delay before pausing.
 */
package com.fyber.concurrency;

public class BackgroundPauseSignal extends ActivityPauseSignal {

    public static final int DELAY_MILLIS = 5000;

    public BackgroundPauseSignal() {
        super("Background", DELAY_MILLIS);
    }
}
