/*
 * An AsyncTask that registers itself under a random UUID in DialogRegistry's task map from
 * onPreExecute until its result is delivered. Subclasses implement runTask and may override
 * onPrepare and onResult. The entry is a WeakReference, so the map does not keep the task alive.
 */
package com.welvelix.common.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class RegisteredAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result>
        implements TaskRunState {

    protected String taskId = UUID.randomUUID().toString();
    private Handler handler;

    protected RegisteredAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        DialogRegistry.getInstance().tasks.put(taskId,
                new WeakReference<>(this));
        // The Handler is created in onPreExecute, which runs on the main thread, so posted
        // runnables run on the main thread. Only the posted call right after it depends on the
        // isCancelled() check.
        handler = new Handler();

        onPrepare();
    }

    @Override
    protected final Result doInBackground(Params... unused) {
        final Result result = runTask();
        // A cancelled task does not get onPostExecute, so deliver the result here
        if(isCancelled())
        handler.post(
                new Runnable() {
                    @Override
                    public final void run() {
                        onPostExecute(result);
                    }
                });
        return result;
    }

    @Override
    protected final void onPostExecute(Result result) {
        // The registry entry is removed before onResult, so the task is no longer listed once its
        // result is handled.
        DialogRegistry.getInstance().tasks.remove(taskId);

        onResult(result);
    }

    protected void onPrepare() {

    }

    protected abstract Result runTask();

    protected void onResult(Result result) {

    }

    @Override
    public final boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }
}
