package com.fyber.ui.splash.view;

/**
 * Value object whose fields are set once in the constructor and whose status is one of ok, warning
 * or failure.
 */
public class Notice {

    public final String label;
    public final boolean enabled;
    public final int priority;
    public final int count;
    public final Status status;

    public Notice(int priority, int count, Status status, boolean enabled, String label) {
        this.label = label;
        this.enabled = enabled;
        this.priority = priority;
        this.count = count;
        this.status = status;
    }

    public enum Status {
        ok, warning, failure
    }
}
