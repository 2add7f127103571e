/*
 * Holds a class logger and a static flag that starts as false, and declares no methods.
 */
package com.alsato.boost.notificationclean.filter.intercept;

import com.welvelix.common.ThLogger;

public class InterceptLogger {
    private static final ThLogger logger = ThLogger.forClass(InterceptLogger.class);
    private static boolean enabled = false;

}
