/*
 * Runs tasks pulled from a TaskSource on a fixed thread pool. awaitCompletion seeds up to
 * threadCount tasks, then blocks until the pool terminates. Each finished task reports back to the
 * source and, unless the source says it is done or cancelled, fetches and submits the next task
 * itself. Calls to next and complete are serialized on this object's monitor. The pool is shut
 * down when the first batch is empty or when a finishing task sees the source done or cancelled,
 * and that shutdown is what ends the wait.
 */
package com.welvelix.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static final ThLogger log = ThLogger.forClass(TaskExecutor.class);

    private ExecutorService executor;
    private TaskSource taskSource;
    private int threadCount;

    public TaskExecutor(int threadCount, TaskSource taskSource) {
        this.threadCount = threadCount;
        this.taskSource = taskSource;
        executor = Executors.newFixedThreadPool(this.threadCount);
    }

    /**
     * Submits at most one task per thread. If the source has no task at all, it shuts the pool
     * down at once and returns false.
     */
    private boolean submitBatch() {
        boolean hasNextBatch = false;
        Task task;
        for (int i = 0; i < threadCount; i++) {
            synchronized (this) {
                task = taskSource.next();
            }
            if (task == null) {
                break;
            } else {
                hasNextBatch = true;
                executor.execute(new TaskRunner(task));
            }
        }

        if (!hasNextBatch) {
            executor.shutdown();
            executor.shutdownNow();
        }

        return hasNextBatch;
    }

    /**
     * Returns true at once when nothing was submitted. Otherwise it returns whether the pool
     * terminated within ten hours, or false if interrupted. After shutdown the pool rejects new
     * tasks, so one instance serves one run.
     */
    public final boolean awaitCompletion() {
        boolean hasNextBatch = submitBatch();
        if (!hasNextBatch) {
            return true;
        }

        boolean termination = false;
        try {
            termination = executor.awaitTermination(10, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            log.error(e);
        }

        return termination;
    }

    /**
     * next returns null when there is no task to hand out right now.
     */
    public interface TaskSource {
        Task next();

        void complete(Task task);

        boolean isDone();

        boolean isCancelled();
    }

    public abstract static class Task {
        public abstract void execute();
    }

    final class TaskRunner implements Runnable {
        private Task task;

        TaskRunner(Task task) {
            this.task = task;
        }

        @Override
        public final void run() {
            log.debug("Task start, " + Thread.currentThread().getName());

            // If execute throws, the error is logged and the task is still completed and handed
            // off.
            try {
                task.execute();
            } catch (RuntimeException e) {
                log.error(e);
            }

            // complete runs before isDone is read, so the source counts this task as finished when
            // it decides.
            synchronized (TaskExecutor.this) {
                taskSource.complete(task);
            }

            if (taskSource.isDone()) {
                if (!executor.isShutdown()) {
                    synchronized (TaskExecutor.this) {
                        // Re-checked under the lock, so only one of several runners finishing
                        // together performs the shutdown.
                        if (!executor.isShutdown()) {
                            executor.shutdown();
                            executor.shutdownNow();
                        }
                    }
                }
                log.debug("All tasks done!");
            } else if (taskSource.isCancelled()) {
                if (!executor.isShutdown()) {
                    synchronized (TaskExecutor.this) {
                        if (!executor.isShutdown()) {
                            executor.shutdown();
                            executor.shutdownNow();
                        }
                    }
                }
                log.debug("Tasks cancelled!");
            } else {
                Task nextTask;
                synchronized (TaskExecutor.this) {
                    nextTask = taskSource.next();
                }
                // A null ends only this runner's chain; the pool stays up until some runner sees
                // the source done or cancelled.
                if (nextTask != null) {
                    executor.execute(new TaskRunner(nextTask));
                } else {
                    log.debug("No more tasks to do.");
                }
            }

            log.debug("Task end, " + Thread.currentThread().getName());
        }
    }
}
