/*
 * Listener that re-sends every event it receives into another EventStream, chaining one stream
 * into the next.
 */
package com.fyber.events;

import com.fyber.fairbid.common.lifecycle.EventStream;

public final class EventStreamForwarder implements EventStream.EventListener {
	public final EventStream stream;

	public EventStreamForwarder(EventStream stream) {
		this.stream = stream;
	}

	@Override
	public void onEvent(Object event) {
		stream.sendEvent(event);
	}
}
