/*
 * Immutable description of one status line: text and icon resource IDs, an ok, warning or failure
 * status, an enabled flag and a label.
 */
package com.fyber.ui.splash.view;

public class Notice {

    public final String label;
    public final boolean enabled;
    public final int textResource;
    public final int iconResource;
    public final Status status;

    public Notice(int textResource, int iconResource, Status status, boolean enabled, String label) {
        this.label = label;
        this.enabled = enabled;
        this.textResource = textResource;
        this.iconResource = iconResource;
        this.status = status;
    }

    public enum Status {
        ok, warning, failure
    }
}
