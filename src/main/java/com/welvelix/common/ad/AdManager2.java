/*
 * Keeps one process-wide AdManager2 that stores ad presenters by string key in two maps, one for
 * current instances and one for pending ones. A CleanupCallback bound to a key destroys that key's
 * presenter with the application context as soon as its ad is loaded or shown, then drops the key
 * from both maps. All callback work on the maps runs while holding the manager's own monitor.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.callback.SimplePresenterCallback;

import java.util.HashMap;
import java.util.Map;

public class AdManager2 {

    static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B260A2B0204141B061036061A240E0C0C3A2419091B1D0B330B1315"));
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    private static volatile AdManager2 instance;

    /**
     * The application context is kept instead of the caller's context, so the singleton does not
     * hold on to a shorter-lived context.
     */
    Context appContext;

    /**
     * Plain HashMaps, not thread-safe; the callback touches them only inside synchronized
     * (AdManager2.this).
     */
    final Map<String, AdPresenter> adInstances = new HashMap<>();
    final Map<String, AdPresenter> pendingAdInstances = new HashMap<>();

    private AdManager2(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The context only matters on the first call; every later call returns the existing instance
     * and ignores its argument.
     */
    public static AdManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager2.class) {
                if (instance == null) {
                    instance = new AdManager2(context);
                }
            }
        }

        return instance;
    }

    //Self Callback
    final class CleanupCallback extends SimplePresenterCallback {

        private String key;

        CleanupCallback(String key) {
            this.key = key;
        }

        @Override
        public final void onAdLoaded() {
            // When a key exists in both maps, only the adInstances presenter is destroyed, but the
            // key is removed from both.
            synchronized (AdManager2.this) {
                AdPresenter cleanupInstance = adInstances.get(key); // Clean up current ad instance
                if (cleanupInstance == null) {
                    cleanupInstance = pendingAdInstances.get(key); // Clean up pending instance
                }

                if (cleanupInstance != null) {
                    cleanupInstance.destroy(appContext);
                }

                adInstances.remove(key);
                pendingAdInstances.remove(key);
            }
        }

        @Override
        public final void onAdShown() {
            synchronized (AdManager2.this) {
                AdPresenter cleanupInstance = adInstances.get(key); // Clean up current ad instance
                if (cleanupInstance == null) {
                    cleanupInstance = pendingAdInstances.get(key); // Clean up pending instance
                }

                if (cleanupInstance != null) {
                    cleanupInstance.destroy(appContext);
                }

                adInstances.remove(key);
                pendingAdInstances.remove(key);
            }
        }
    }
}
