/*
 * Gives every AppLifecycleListener callback an empty body, so subclasses override only the events
 * they need; the package-private constructor means only classes in this package can extend it.
 */
package com.android.launcher3.application.lifecycle;

import android.app.Application;

public class AppLifecycleAdapter implements AppLifecycleListener {
    AppLifecycleAdapter() {
    }

    @Override
    public void onAppCreated(Application application) {
    }

    @Override
    public void onTrimMemory(Application application, int i) {
    }

    @Override
    public void onAppBackgrounded(Application application) {
    }

    @Override
    public void onGtmReady(Application application) {
    }

    @Override
    public void onGtmRefreshed(Application application) {
    }
}
