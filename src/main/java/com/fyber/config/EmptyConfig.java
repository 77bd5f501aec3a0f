package com.fyber.config;

public class EmptyConfig extends ConfigNode {
    /**
     * Shared node with no values of its own, so lookups go to its parent or the default.
     */
    public static final EmptyConfig INSTANCE = new EmptyConfig();
}
