// Stand-in for Crashlytics (com.crashlytics.android), which no registry here serves: it keeps what it is sent.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public final class Crashlytics {
    /** The exceptions logged so far in this process. */
    public static final List<Throwable> loggedExceptions = new ArrayList<>();

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        synchronized (loggedExceptions) {
            loggedExceptions.add(throwable);
        }
    }

    public static void log(String message) {
    }
}
