// Stand-in for the Chartboost SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND,
        TOO_MANY_CONNECTIONS,
        INTERNET_UNAVAILABLE,
        NETWORK_FAILURE,
        WRONG_ORIENTATION,
        SESSION_NOT_STARTED,
        NO_HOST_ACTIVITY,
        IMPRESSION_ALREADY_VISIBLE,
        FIRST_SESSION_INTERSTITIALS_DISABLED,
        USER_CANCELLATION
    }
}
