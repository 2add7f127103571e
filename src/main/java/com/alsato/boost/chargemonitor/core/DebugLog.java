package com.alsato.boost.chargemonitor.core;

import com.welvelix.common.ThLogger;

/**
 * The charge monitor's trace of power events, for the developer log.
 */
public final class DebugLog {
    private static final ThLogger logger = ThLogger.forClass(DebugLog.class);

    private DebugLog() {
    }

    public static void log(String message) {
        logger.debug("[ChargeMonitor] " + message);
    }
}
