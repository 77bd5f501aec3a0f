package com.fyber.support;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A ServiceConnection whose onServiceConnected method conveys the
 * binder into a LinkedBlockingQueue, so that a waiting thread can
 * take it and continue its execution in a synchronous fashion
 *
 */
public final class BinderServiceConnection implements ServiceConnection {

    public boolean bound = false;

    /**
     * Capacity 1: while one binder waits in the queue, put() in onServiceConnected blocks until it
     * is taken.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    /**
     * Attempts to retrieve the binder stored in the linked
     * blocking queue, waiting until another thread puts one
     * in the queue if it is still empty
     * <p>
     * You can only call takeBinder once per instance. If you
     * attempt to use it more than once per instance, it will
     * throw an ISE
     *
     * @return The connected service's IBinder
     * @throws InterruptedException Case the thread interrupts
     *                              while we wait for the binder. {@see BlockingQueue#take}
     */
    public IBinder takeBinder() throws InterruptedException {
        if (bound) {
            throw new IllegalStateException();
        }
        // Set before waiting, so an instance stays used up even if take() is interrupted.
        bound = true;

        // Blocks with no timeout. Service connection callbacks arrive on the main thread, so
        // calling this on the main thread never returns.
        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException e) {
            // If interrupted here, the binder is dropped and a waiting takeBinder keeps blocking.
            Logger.trace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Nothing to do: the binder is only handed over on connection.
    }
}
