/*
 * Handles only onGtmReady, sending it to initOnce, which is synchronized on this instance so
 * concurrent calls run one at a time.
 */
package com.android.launcher3.application.lifecycle;

import android.app.Application;

import com.welvelix.common.ThLogger;

public class SyncInitializer extends AppLifecycleAdapter {
    private static final ThLogger logger = ThLogger.forClass(SyncInitializer.class);

    @Override
    public final void onGtmReady(Application application) {
        initOnce();
    }

    private synchronized void initOnce() {
    }
}
