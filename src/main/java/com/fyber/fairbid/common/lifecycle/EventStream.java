package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Events sent one after another to every listener, each on its own executor. eventFuture holds
 * the first event.
 */
public class EventStream<T> {
    public final SettableFuture<T> eventFuture = SettableFuture.create();
    public final Listeners eventListeners = new Listeners();

    public interface EventListener {
        void onEvent(Object event);
    }

    /** The listeners, each told of every event sent after it was added. */
    public static final class Listeners {
        private final CopyOnWriteArrayList<Object[]> entries = new CopyOnWriteArrayList<>();

        public void addListener(EventListener listener, Executor executor) {
            entries.add(new Object[]{listener, executor});
        }

        /** A listener that needs no event, only to know that one came. */
        public void addListener(Runnable listener, Executor executor) {
            addListener(event -> listener.run(), executor);
        }
    }

    public static <T> EventStream<T> create() {
        return new EventStream<>();
    }

    public void addListener(EventListener listener, Executor executor) {
        eventListeners.addListener(listener, executor);
    }

    public void sendEvent(T event) {
        eventFuture.set(event);
        for (Object[] entry : eventListeners.entries) {
            ((Executor) entry[1]).execute(() -> ((EventListener) entry[0]).onEvent(event));
        }
    }
}
