package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Events sent one after another to every listener, each on its own executor. eventFuture holds
 * the first event.
 */
public class EventStream<T> {
    /**
     * Completed by the first event only, since later sets are ignored; replay does not affect it.
     */
    public final SettableFuture<T> eventFuture = SettableFuture.create();
    public final Listeners eventListeners;

    public interface EventListener<T> {
        void onEvent(T event);
    }

    /** The listeners, each told of every event sent after it was added, or of every event when replaying. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final class Listeners {
        private final List<Object[]> entries = new ArrayList<>();
        private final List<Object> sent;

        Listeners(boolean replay) {
            // Without replay no events are kept, and a late listener hears only what follows.
            sent = replay ? new ArrayList<>() : null;
        }

        public synchronized void addListener(EventListener listener, Executor executor) {
            // Added and replayed under the lock, so no event sent meanwhile is missed or heard
            // twice.
            entries.add(new Object[]{listener, executor});
            if (sent != null) {
                for (Object event : sent) {
                    // Replayed events are handed to the listener's own executor in the order they
                    // were sent.
                    executor.execute(() -> listener.onEvent(event));
                }
            }
        }

        /** A listener that needs no event, only to know that one came. */
        public void addListener(Runnable listener, Executor executor) {
            addListener(event -> listener.run(), executor);
        }

        synchronized void send(Object event) {
            if (sent != null) {
                // Kept for replay for the stream's whole life; the list only grows.
                sent.add(event);
            }
            for (Object[] entry : entries) {
                ((Executor) entry[1]).execute(() -> ((EventListener) entry[0]).onEvent(event));
            }
        }
    }

    /**
     * With replay, a listener added late first hears the events sent before it: a display's
     * listeners are attached only once its show has begun, and must miss none of it.
     */
    public EventStream(boolean replay) {
        eventListeners = new Listeners(replay);
    }

    public static <T> EventStream<T> create() {
        return new EventStream<>(false);
    }

    public void addListener(EventListener<? super T> listener, Executor executor) {
        eventListeners.addListener(listener, executor);
    }

    public void sendEvent(T event) {
        // eventFuture is set before listeners are told, so a listener finds it already complete.
        eventFuture.set(event);
        eventListeners.send(event);
    }
}
