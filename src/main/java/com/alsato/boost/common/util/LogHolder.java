package com.alsato.boost.common.util;

import com.welvelix.common.ThLogger;

/**
 * Holder of a common log.
 */
public class LogHolder {
    /**
     * Private, so only code inside LogHolder can write through this logger.
     */
    private static final ThLogger log = ThLogger.forClass(LogHolder.class);
}
