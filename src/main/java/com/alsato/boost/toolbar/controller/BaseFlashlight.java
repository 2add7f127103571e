/*
 * Common base for flashlight controllers. Subclasses report flash availability and torch state and
 * toggle the torch, and a subclass may store a wake lock here for releaseWakeLock to drop.
 */
package com.alsato.boost.toolbar.controller;

import android.os.PowerManager;

import com.welvelix.common.ThLogger;

public abstract class BaseFlashlight {
    static final ThLogger logger = ThLogger.forClass(BaseFlashlight.class);

    PowerManager.WakeLock wakeLock = null;

    public abstract boolean isFlashAvailable();

    public abstract boolean isTorchOn();

    public abstract void toggleTorch();

    protected final void releaseWakeLock(){
        try {
            // Releasing only a held lock avoids the error from releasing an unheld one; any other
            // failure is logged and swallowed.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
