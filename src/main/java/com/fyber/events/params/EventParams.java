package com.fyber.events.params;

import com.fyber.sdk.mediation.events.AttributeSource;

/**
 * Marker interface for event parameters, which allows access to event attributes
 */
public interface EventParams extends AttributeSource {
}
