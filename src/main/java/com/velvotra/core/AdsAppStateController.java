/*
 * Relays whole-process foreground and background changes to registered listeners. The constructor
 * subscribes to the process lifecycle, and each resume or pause callback walks the listener list
 * in insertion order, calling the matching listener method.
 */
package com.velvotra.core;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Iterator;

public class AdsAppStateController implements DefaultLifecycleObserver {
    public static final ThLogger logger = ThLogger.getLogger("AdsAppStateController");
    /**
     * Iterated during every lifecycle callback, so a listener that adds or removes entries while
     * being notified makes the ArrayList iterator throw.
     */
    public final ArrayList<AppStateListener> listeners = new ArrayList<>();

    public interface AppStateListener {
        void onPause();

        void onResume();
    }

    /**
     * Observing the process lifecycle rather than one activity means listeners hear app-wide
     * state, not each screen change.
     */
    private AdsAppStateController() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        logger.debug("==> onResume");
        Iterator<AppStateListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onResume();
        }
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        logger.debug("==> onPause");
        Iterator<AppStateListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onPause();
        }
    }
}
