package com.welvelix.common;

import android.os.AsyncTask;
import android.support.v4.app.i;

import java.lang.ref.WeakReference;

public abstract class ActivityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected WeakReference<i> activityRef;

    public final void setActivity(i activity) {
        activityRef = new WeakReference<>(activity);
    }

    private ActivityAsyncTask() {
    }
}
