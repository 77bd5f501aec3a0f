package com.fyber.sdk.mediation.events;

import java.util.Map;

/**
 * Provider of attributes as key-value pairs.
 */
public interface AttributeSource {

    /**
     * Retrieves the user and application attributes.
     *
     * @return a map of attributes. Can never be null.
     */
    public abstract Map<String, ?> getAttributes();

}
