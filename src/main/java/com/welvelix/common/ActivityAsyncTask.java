/*
 * AsyncTask base that holds its activity only through a weak reference, so a running task does not
 * keep the activity alive; subclasses must pass an activity when constructed.
 */
package com.welvelix.common;

import android.os.AsyncTask;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public abstract class ActivityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected WeakReference<FragmentActivity> activityRef;

    public final void setActivity(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private ActivityAsyncTask() {
    }

    protected ActivityAsyncTask(FragmentActivity activity) {
        setActivity(activity);
    }
}
