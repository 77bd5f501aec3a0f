package com.fyber.fairbid.internal;

public class Constants {
    public enum AdType {
        INTERSTITIAL,
        REWARDED,
        BANNER
    }
}
