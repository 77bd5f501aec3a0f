package com.fyber.sdk.mediation.fetch;

import com.fyber.events.params.AdapterErrorCode;

import kotlin.jvm.internal.Intrinsics;

/**
 * A checked exception that carries an adapter error code along with its message; both must be
 * non-null, and getMessage returns the stored message.
 */
public final class AdapterException extends Exception {

    public final AdapterErrorCode reason;
    public final String message;

    public AdapterException(AdapterErrorCode reason, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(message, "message");
        this.reason = reason;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
