// Stand-in for the Chartboost SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.chartboost.sdk.Privacy.model;

public class GDPR {
    public enum GDPR_CONSENT {
        NON_BEHAVIORAL,
        BEHAVIORAL
    }

    public GDPR(GDPR_CONSENT consent) {
    }
}
