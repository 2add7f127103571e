/*
 * Process-wide singleton holding the path-keyed handler maps that the content provider reads. It
 * also holds an inited flag and a lock-backed condition that let queries block until setInited is
 * called.
 */
package com.welvelix.common.appcomm;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AppCommManager {

    private static volatile AppCommManager instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static AppCommManager getInstance() {
        if (instance == null) {
            synchronized (AppCommManager.class) {
                if (instance == null) {
                    instance = new AppCommManager();
                }
            }
        }
        return instance;
    }

    Map<String, AppCommJsonHandler> jsonHandlers = new HashMap<>();
    Map<String, AppCommCursorHandler> cursorHandlers = new HashMap<>();

    volatile boolean inited = false;
    final Lock lock = new ReentrantLock();
    final Condition initCondition = lock.newCondition();

    public final synchronized boolean isInited() {
        return inited;
    }

    /** Marks the handlers set up, and wakes the queries that wait for that. */
    public final void setInited() {
        // Setting the flag while holding the lock orders it with a query's check-then-await under
        // the same lock, so no waiter misses the signal.
        lock.lock();
        try {
            synchronized (this) {
                inited = true;
            }
            initCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private AppCommManager() {
    }

}
