package com.welvelix.common;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so that several run at once.
 */
public final class AsyncTaskUtils {

    private AsyncTaskUtils() {
    }

    @SafeVarargs
    public static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
