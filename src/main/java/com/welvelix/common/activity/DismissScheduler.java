package com.welvelix.common.activity;

import android.os.Handler;

public class DismissScheduler {

    private static volatile DismissScheduler instance;

    public boolean foreground = false;

    public boolean paused = true;

    /**
     * Binds to the looper of the thread that first calls getInstance, and that thread needs a
     * looper.
     */
    public Handler handler = new Handler();

    public Runnable pendingCheck;

    /**
     * Run when a check finds the app still paused after being in the foreground: it went to
     * the background.
     */
    public Runnable backgroundCallback;

    private DismissScheduler() {
    }

    /**
     * Lazily builds one shared instance, re-checked under the class lock.
     */
    public static DismissScheduler getInstance() {
        if (instance == null) {
            synchronized (DismissScheduler.class) {
                if (instance == null) {
                    instance = new DismissScheduler();
                }
            }
        }
        return instance;
    }

}
