/*
 * Typed accessors over nodes stored under fixed keys; each returns null when no node is found here
 * or up the parent chain.
 */
package com.fyber.config;

public class PlacementConfigs extends ConfigNode {
    public FullscreenConfig interstitial() {
        return lookup("interstitial", null);
    }

    public FullscreenConfig rewarded() {
        return lookup("rewarded", null);
    }

    public BannerConfig banner() {
        return lookup("banner", null);
    }

    public EventsConfig events() {
        return lookup("events", null);
    }
}
