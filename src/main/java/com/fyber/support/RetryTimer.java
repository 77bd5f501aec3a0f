/*
 * Runs a task on a scheduled executor with delays chosen by a RetryPolicy. scheduleRetry asks the
 * policy for a delay, schedules the task, then records the attempt. scheduleWithDelay schedules
 * once with an explicit delay and leaves the policy untouched. cancel blocks both methods until
 * reset, and every method that touches this shared state is synchronized. A RetryableRunnable task
 * gets this timer in its manager field during construction.
 */
package com.fyber.support;

import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class is responsible for Scheduling the Runnables and allowing to reset the retry parameters
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RetryTimer {

	public interface RetryPolicy {
		void recordAttempt();
		boolean shouldStop();
		long nextDelayMillis();
		void reset();
	}

	// Needs at least one delay, because an empty array makes nextDelayMillis index out of bounds.
	public static class RetrySchedule implements RetryPolicy {
		public final long[] delaysMillis;
		public AtomicInteger attempts = new AtomicInteger(0);

		public RetrySchedule(long[] delays, TimeUnit unit) {
			this.delaysMillis = new long[delays.length];
			for (int i = 0; i < delays.length; i++) {
				delaysMillis[i] = unit.toMillis(delays[i]);
			}
		}

		@Override
		public void recordAttempt() {
			// Advances only up to the last index, so the last delay repeats. For example, {1, 5,
			// 30} seconds gives 1000, 5000, 30000, 30000 ms and so on.
			if (attempts.get() < delaysMillis.length - 1) {
				attempts.incrementAndGet();
			}
		}

		@Override
		public boolean shouldStop() {
			return false;
		}

		@Override
		public long nextDelayMillis() {
			// Negative configured delays are clamped to 0 ms.
			return Math.max(delaysMillis[attempts.get()], 0);
		}

		public void reset() {
			attempts = new AtomicInteger(0);
		}
	}

	public static class BackoffPolicy implements RetryPolicy {
		public final long initialDelayMillis;
		public final double multiplier;
		public AtomicInteger attempts = new AtomicInteger(0);

		public BackoffPolicy(double multiplier, long initialDelay, TimeUnit unit) {
			this.initialDelayMillis = unit.toMillis(initialDelay);
			this.multiplier = multiplier;
		}

		@Override
		public void recordAttempt() {
			attempts.incrementAndGet();
		}

		public boolean shouldStop() {
			return false;
		}

		public long nextDelayMillis () {
			// The first delay is 0, then initialDelayMillis times multiplier to the attempt count.
			// For example, 1000 ms with multiplier 2 gives 0, 2000, 4000, 8000 ms. There is no
			// cap, and huge values saturate at Long.MAX_VALUE when cast.
			return attempts.get() == 0 ? 0 : (long) (initialDelayMillis * Math.pow(multiplier, attempts.get()));
		}

		public void reset() {
			attempts = new AtomicInteger(0);
		}
	}

	public static abstract class RetryableRunnable implements Runnable {
		public RetryTimer manager;
		public static void bindManager(RetryableRunnable task, RetryTimer retryManager) {
			task.manager = retryManager;
		}

	}

	public boolean cancelled = false;
	public final Runnable task;
	public final ScheduledExecutorService executor;
	public ScheduledFuture scheduledTask;
	public final RetryPolicy policy;

	public RetryTimer(Runnable task, RetryPolicy retryPolicy, ScheduledExecutorService executor) {
		if (task instanceof RetryableRunnable) {
			RetryableRunnable.bindManager(((RetryableRunnable)task), this);
		}
		this.task = task;
		this.executor = executor;
		this.policy = retryPolicy;
	}

	public synchronized void scheduleRetry() {
		if (cancelled) {
			return;
		}

		// Neither bundled policy ever returns true, so these timers stop only through cancel.
		if (policy.shouldStop()) {
			cancel();
			return;
		}

		final long delayMillis = policy.nextDelayMillis();

		Logger.debug("RetryManager - scheduling the task run retry to happen in " + delayMillis + " ms");
		// This replaces the previous future reference, so cancel reaches only the most recent run.
		scheduledTask = executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
		// Recorded after reading the delay, so the first retry uses the policy's first delay.
		policy.recordAttempt();
	}

	public synchronized boolean scheduleWithDelay(int delay, TimeUnit timeUnit) {
		if (cancelled) {
			return false;
		}

		if (policy.shouldStop()) {
			cancel();
			return false;
		}

		long delayMillis = timeUnit.toMillis(delay);
		Logger.debug("RetryManager - scheduling the task run to be initially delayed " + delayMillis + " ms");

		scheduledTask = executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
		return true;
	}

	public synchronized void reset() {
		// Clears the cancellation and restarts the policy but schedules nothing; a schedule method
		// must be called again.
		cancelled = false;
		policy.reset();
	}

	public synchronized void cancel() {
		cancelled = true;
		ScheduledFuture task = scheduledTask;
		if (task != null) {
			// false lets a run already in progress finish.
			task.cancel(false);
		}
	}
}
