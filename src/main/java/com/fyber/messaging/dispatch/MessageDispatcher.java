package com.fyber.messaging.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fans messages from one main-looper handler out to callbacks registered per message "what" value.
 * All list access is guarded by the class lock.
 */
public final class MessageDispatcher {

    public static final SparseArray<List<Handler.Callback>> callbacksByWhat;
    public static final Handler mainHandler;

    static {
        callbacksByWhat = new SparseArray<>();

        // Every message is reported as handled, even when no callback is registered for its
        // "what".
        mainHandler = new Handler(Looper.getMainLooper(), msg -> {
            synchronized (MessageDispatcher.class) {
                // Callbacks run while the class lock is held, so a callback that adds or removes a
                // callback on its own thread re-enters the lock; the loop runs over a copy, so each
                // callback registered when the message came hears it.
                List<Handler.Callback> callbacks = callbacksByWhat.get(msg.what, Collections.emptyList());

                for (Handler.Callback callback : new ArrayList<>(callbacks)) {
                    callback.handleMessage(msg);
                }
            }

            return true;
        });

    }

    public static void removeCallback(int what, Handler.Callback callback) {
        synchronized (MessageDispatcher.class) {
            // An unknown "what" stores an empty list under that key rather than leaving it absent.
            List<Handler.Callback> callbacks = callbacksByWhat.get(what, new LinkedList<>());
            callbacks.remove(callback);
            callbacksByWhat.put(what, callbacks);
        }
    }

    public static void addCallback(int what, Handler.Callback callback) {
        synchronized (MessageDispatcher.class) {
            List<Handler.Callback> callbacks = callbacksByWhat.get(what, new LinkedList<>());
            // Duplicates are not filtered, so the same callback added twice runs twice per
            // message.
            callbacks.add(callback);
            callbacksByWhat.put(what, callbacks);
        }
    }

}
