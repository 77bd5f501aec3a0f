/*
 * Pairs each adapter error constant with a fixed readable message, read from the final message
 * field.
 */
package com.fyber.events.params;

/**
 * Why an adapter cannot run.
 */
public enum AdapterErrorCode {
    ADAPTER_NOT_FOUND("The network's adapter is not in the app"),
    SDK_NOT_FOUND("The network's SDK is not in the app"),
    NOT_CONFIGURED("The network is not configured"),
    INVALID_CREDENTIALS("The network's credentials are missing or invalid"),
    UNKNOWN("Unknown error");

    public final String message;

    AdapterErrorCode(String message) {
        this.message = message;
    }
}
