package com.fyber.renderer.core.util;

/**
 * Stand-in for the marketplace ad renderer's version info (the maker's ad SDK, not rebuilt).
 */
public final class RendererInfo {
    public static final String VERSION = "standin-1.0";

    public static String getVersion() {
        return VERSION;
    }
}
