/*
 * Lets a caller ask whether a task is still running.
 */
package com.welvelix.common.task;

public interface TaskRunState {
    boolean isRunning();
}
