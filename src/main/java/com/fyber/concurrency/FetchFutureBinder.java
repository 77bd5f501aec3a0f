package com.fyber.concurrency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.support.AdvertisingIdInfo;
import com.fyber.support.BinderServiceConnection;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers only; the class holds no state.
 */
public class FetchFutureBinder {
    /**
     * Calls the URL once on the executor and ignores the answer; an empty URL calls nothing.
     */
    public static void fetch(String url, ScheduledExecutorService executorService, Context context) {
        // TextUtils.isEmpty covers both null and "".
        if (!TextUtils.isEmpty(url)) {
            HttpClient.createHttpConnectionBuilder(url).build().trigger(executorService);
        }
    }

    /**
     * Asks the Play services' advertising id service directly, for when its client library is not
     * in the app; without Play services installed there is nothing to ask. Blocks until the service is bound, so it must not run on the main thread.
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws IOException, InterruptedException,
            RemoteException {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("Play services is not installed", e);
        }
        BinderServiceConnection connection = new BinderServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        // When bindService returns false nothing is bound, so this throw happens before the unbind
        // in the finally below is needed.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("The advertising id service is not available");
        }
        try {
            IBinder binder = connection.takeBinder();
            Parcel idReply = callAdvertisingIdService(binder, 1);
            Parcel limitReply = callAdvertisingIdService(binder, 2);
            try {
                // A nonzero int means tracking is limited. Both replies are recycled even if
                // reading them throws.
                return new AdvertisingIdInfo(idReply.readString(), limitReply.readInt() != 0);
            } finally {
                idReply.recycle();
                limitReply.recycle();
            }
        } finally {
            // In a finally, so the connection is released even when a call to the service throws.
            context.unbindService(connection);
        }
    }

    /** Call 1 answers the id; call 2, given true as its argument, answers the tracking limit. */
    private static Parcel callAdvertisingIdService(IBinder binder, int code) throws RemoteException {
        // The request parcel is recycled here; the reply goes back to the caller, which must
        // recycle it.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Only call 2 takes an argument, written as 1 (true).
            if (code == 2) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply, before the caller reads
            // a result from it.
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    /** Whether the context's window has a display cutout (a notch). */
    public static boolean hasNotch(Context context) {
        // DisplayCutout exists only from API 28 (P), and a context that is not an Activity has no
        // window to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        // getRootWindowInsets is null until the view is attached, so this answers false before
        // then.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** Completes the second future as the first completes. */
    public static <V> void bind(SettableFuture<V> from, SettableFuture<V> to, Executor executor) {
        // On failure the error's cause is passed on, not the error itself: a failure wrapping an
        // exception e completes the second future with e.
        from.addListener((result, error) -> {
            if (error == null) {
                to.set(result);
            } else {
                to.setException(error.getCause());
            }
        }, executor);
    }

    /**
     * A future that completes as the given one does, or fails with a TimeoutException once the
     * timeout passes first.
     */
    public static <V> SettableFuture<V> withTimeout(SettableFuture<V> future, ScheduledExecutorService executor,
                                                    long timeout, TimeUnit unit) {
        SettableFuture<V> timed = SettableFuture.create();
        bind(future, timed, executor);
        ScheduledFuture<?> timeoutTask = executor.schedule(new TimeoutTask(timed), timeout, unit);
        // cancel(false) stops the timer once the future completes either way; the source future
        // itself is never cancelled by the timeout.
        timed.addListener(() -> timeoutTask.cancel(false), executor);
        return timed;
    }

    /**
     * Given to a ListenableFuture as its listener: once the task is done, onResult gets its value, or
     * the exception it failed with.
     */
    public static abstract class TaskWithResult<V> implements Runnable {
        public final ListenableFuture<V> task;

        public TaskWithResult(ListenableFuture<V> task) {
            this.task = task;
        }

        @Override
        public void run() {
            V result;
            try {
                result = task.get();
            } catch (ExecutionException e) {
                // A cause that is not an Exception, such as an Error, is passed still wrapped in
                // the ExecutionException.
                onResult(null, e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                return;
            } catch (InterruptedException | CancellationException e) {
                onResult(null, e);
                return;
            }
            onResult(result, null);
        }

        public abstract void onResult(V result, Exception exception);
    }
}
