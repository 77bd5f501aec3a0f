/*
 * Wraps a task so that any Throwable it throws, Errors included, is logged and reported as a fatal
 * error. The wrapper then shuts down the given executor and the SDK. In debug apps it also
 * schedules a process exit five seconds later.
 */
package com.fyber.concurrency;

import android.os.Handler;
import android.os.Looper;

import com.fyber.SdkManager;
import com.fyber.fairbid.internal.DevLogger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;

import java.util.concurrent.ExecutorService;

public class CrashHandlingRunnable<V> implements Runnable {

    public final Runnable task;
    public ExecutorService executor;

    public CrashHandlingRunnable(Runnable task, ExecutorService executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            task.run();

        } catch (Throwable e) {
            DevLogger.error(e, "FairBid has encountered an error and " +
                    "is shutting down in 5 seconds.");
            Utils.sendFatalError(e);
            // shutdown refuses new tasks but lets already submitted ones finish.
            executor.shutdown();
            SdkManager.instance.shutDown();
            // The exit is scheduled only when the debug check passes; otherwise the app keeps
            // running with the SDK shut down.
            if (Utils.isDebug(MediationManager.getInstance().contextRef.getApp())) {
                // Posted to the main looper so the delay does not hold this worker thread.
                new Handler(Looper.getMainLooper()).
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        }, 5000);
            }
        }
    }
}
