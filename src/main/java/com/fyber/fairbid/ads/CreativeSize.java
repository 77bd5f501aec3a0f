package com.fyber.fairbid.ads;

/**
 * The size of a banner's creative, in pixels, as the banner options ask for it.
 */
public class CreativeSize {
    public final int width;
    public final int height;

    /**
     * Both values are kept as given; no range is checked, so zero or negative sizes pass through.
     */
    public CreativeSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
