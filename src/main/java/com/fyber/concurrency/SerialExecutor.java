/*
 * Holds a FIFO queue of task/executor pairs with an executing flag. The nested ExecutorTask hands
 * one task to its own executor and keeps an executor's failure from reaching its caller.
 */
package com.fyber.concurrency;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public final class SerialExecutor
{
    // A java.util.logging logger shared by all instances, separate from the SDK's own Logger.
    public static final Logger logger = Logger.getLogger(
            SerialExecutor.class.getName());

    // As a Queue, LinkedList polls entries in the order they were offered.
    public final Queue<ExecutorTask> tasks = new LinkedList<ExecutorTask>();

    public boolean executing = false;

    /**
     * Hands a task to its executor, logging any RuntimeException the executor throws
     * instead of propagating it.
     */
    public static class ExecutorTask {

        public final Runnable task;

        public final Executor executor;

        public ExecutorTask(Runnable task, Executor executor) {
            this.task = task;
            this.executor = executor;
        }

        public void executeTask() {
            try {
                // For example, a shut-down ExecutorService throws RejectedExecutionException here,
                // which is logged rather than rethrown.
                executor.execute(task);
            } catch (final RuntimeException t) {
                logger.log(Level.SEVERE, "RuntimeException while executing runnable " + task
                        + " with executor " + executor, t);
            }
        }
    }
}
