package com.fyber.fairbid.internal;

/**
 * The framework that hosts the SDK, set by its plugin before the start: null for a native app.
 */
public class Framework {
    /**
     * This is read when request parameters are built. Null leaves the framework parameter out.
     */
    public static String framework;
    public static String frameworkVersion;
    public static String pluginVersion;
}
