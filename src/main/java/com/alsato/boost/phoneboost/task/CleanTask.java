/*
 * Runs PhoneBoostManager.cleanProcesses on a fixed collection of processes as a
 * RegisteredAsyncTask and reports to an optional CleanListener. onPrepare signals the start,
 * runTask returns the cleaner's result, and onResult passes that result on as the freed size.
 */
package com.alsato.boost.phoneboost.task;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.task.RegisteredAsyncTask;

import java.util.Collection;

public final class CleanTask extends RegisteredAsyncTask {
    public CleanListener listener;
    private PhoneBoostManager processManager;
    private Collection<AppProcess> items;

    @Override
    protected final void onResult(Object t) {
        Long freedSize = (Long) t;
        if (listener != null) {
            // The count reported is the size of the collection passed in, not a count returned by
            // the cleaner; a null collection reports 0.
            listener.onProgress(freedSize, items != null ? items.size() : 0);
        }
    }

    public CleanTask(Context context, Collection<AppProcess> items) {
        processManager = PhoneBoostManager.getInstance(context);
        this.items = items;
    }

    @Override
    protected final void onPrepare() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected final Object runTask() {
        return processManager.cleanProcesses(items);
    }

    public interface CleanListener {
        void onStart();

        void onProgress(long freedSize, int freeCount);
    }
}
