/*
 * Registers one observer with the process-wide lifecycle from its private constructor; its start
 * and stop callbacks only write debug log lines and change no state.
 */
package com.welvelix.common;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;

public class AppStateController implements DefaultLifecycleObserver {
    public static final ThLogger logger = ThLogger.getLogger("AppStateController");

    private AppStateController() {
        new ArrayList();
        new ArrayList();
        // Lifecycle observers must be added on the main thread, so construction has to happen
        // there.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
        logger.debug("No init. Do nothing.");
    }

    @Override
    public final void onStop(@NonNull LifecycleOwner owner) {
        ThLogger log = logger;
        log.debug("App goes to background, current Activity: null");
        log.debug("Not inited. Do nothing.");
    }
}
