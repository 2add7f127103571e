package com.alsato.boost.notificationclean.filter.intercept;

import com.welvelix.common.Logger;

/**
 * Holds a class logger and an enabled flag that starts false.
 */
public class InterceptLogger {
    private static final Logger logger = Logger.forClass(InterceptLogger.class);
    private static boolean enabled = false;

}
