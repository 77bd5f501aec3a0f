/*
 * Shared empty instance with no values or parent, so every lookup returns the default.
 */
package com.fyber.config;

public class AdUnitConfig extends ConfigNode {
    public static final AdUnitConfig EMPTY = new AdUnitConfig();
}
