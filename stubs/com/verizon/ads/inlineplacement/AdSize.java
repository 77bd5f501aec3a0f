// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads.inlineplacement;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
