package com.fyber;

/**
 * The settings the SDK was started with.
 */
public class SdkSettings {
    /** Set by the start. */
    public static SdkSettings current;

    public final String appId;
    private final boolean autoRequestingEnabled;

    /**
     * Immutable once built; only the static current, which the start sets, can change.
     */
    public SdkSettings(String appId, boolean autoRequestingEnabled) {
        this.appId = appId;
        this.autoRequestingEnabled = autoRequestingEnabled;
    }

    /** Whether a placement is requested again after a failure or a show, unless set otherwise for it. */
    public boolean isAutoRequestingEnabled() {
        return autoRequestingEnabled;
    }
}
