// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

public class AdError {
    /**
     * Unlike Audience Network, where no fill is 1001.
     */
    public static final int NETWORK_ERROR_CODE = 1;
    public static final int NO_FILL_ERROR_CODE = 2;
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 3;
    public static final int SERVER_ERROR_CODE = 4;
    public static final int INTERNAL_ERROR_CODE = 5;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
