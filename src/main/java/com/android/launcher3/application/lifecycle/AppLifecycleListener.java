/*
 * Declares the five application-level events that initializers receive, each passing the
 * Application, and a level for memory trimming.
 */
package com.android.launcher3.application.lifecycle;

import android.app.Application;

public interface AppLifecycleListener {
    void onAppCreated(Application application);

    void onTrimMemory(Application application, int level);

    void onAppBackgrounded(Application application);

    void onGtmReady(Application application);

    void onGtmRefreshed(Application application);
}
