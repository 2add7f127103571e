/*
 * Loads a Google Tag Manager container on a background thread and exposes its values through
 * static getters. On a successful load the first container seen is stored as shared static state
 * and the listener's onReady fires, followed by onRefreshed whenever the container's GtmVersionId
 * changes. Getters return false, null or 0 until both holder and container are stored, and refresh
 * only asks a ready holder to reload.
 */
package com.welvelix.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.welvelix.common.analytics.AnalyticsManager;

import java.util.concurrent.TimeUnit;

import dcmobile.welvelix.launcher.R;

public final class GtmManager {
    @SuppressLint({"StaticFieldLeak"})
    private static Container container;
    /**
     * Last GtmVersionId reported to the listener; 0 means none has been recorded yet.
     */
    private static volatile long containerVersion;
    private static ContainerHolder containerHolder;
    static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("201B022C3A0B06021D"));
    private static GtmListener listener;
    /**
     * Set after the first container is stored, so later onContainerReady calls keep the original
     * holder.
     */
    private static volatile boolean ready;

    public interface GtmListener {
        void onReady();

        void onRefreshed();
    }

    /**
     * The listener is stored before the load thread starts, so the callbacks can already reach it.
     */
    public static void init(final Context context, final String str, GtmListener gtmListener) {
        listener = gtmListener;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    TagManager instance = TagManager.getInstance(context);
                    instance.setVerboseLoggingEnabled(false);
                    LOGGER.debug("initGoogleTagManager, containerId: " + str);
                    // Loads the container named by str, with the bundled raw resource as its
                    // default, and waits up to two seconds for the result callback.
                    instance.loadContainerPreferNonDefault(str, R.raw.c).setResultCallback(new ResultCallback<ContainerHolder>() {
                        @Override
                        public final void onResult(ContainerHolder containerHolder) {
                            LOGGER.debug("GTM container onResult");
                            if (containerHolder.getStatus().isSuccess()) {
                                // Later container updates arrive through this listener and go
                                // through the same ready-then-refreshed sequence.
                                containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                                    @Override
                                    public final void onContainerAvailable(ContainerHolder containerHolder, String str) {
                                        LOGGER.debug("GTM container onContainerAvailable");
                                        if (containerHolder != null) {
                                            Container container = containerHolder.getContainer();
                                            if (container != null) {
                                                onContainerReady(containerHolder, container);
                                                onContainerRefreshed();
                                            }
                                        }
                                    }
                                });
                                Container container = containerHolder.getContainer();
                                if (container != null) {
                                    // onContainerReady must run first, because
                                    // onContainerRefreshed reads the version through getLong,
                                    // which returns 0 until the container is stored.
                                    onContainerReady(containerHolder, container);
                                    onContainerRefreshed();
                                    return;
                                }
                                return;
                            }
                            // A failed load is logged and reported as a gtm_init analytics event
                            // with the value failure; nothing is stored, so isReady stays false.
                            LOGGER.error("Failure loading container");
                            AnalyticsManager.getInstance().sendEvent("gtm_init", AnalyticsManager.ParamBuilder.ofValue("failure"));
                        }
                    }, 2, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LOGGER.error(e);
                }
            }
        }).start();
    }

    /**
     * Prefers the holder's current container and caches it, falling back to the last cached one
     * when the holder returns null.
     */
    private static Container getContainer() {
        Container container = containerHolder.getContainer();
        if (container != null) {
            GtmManager.container = container;
        }
        return GtmManager.container;
    }

    public static boolean getBoolean(String str) {
        if (isReady()) {
            return getContainer().getBoolean(str);
        }
        LOGGER.debug("Gtm is not ready, key:" + str);
        return false;
    }

    public static String getString(String str) {
        if (!isReady()) {
            LOGGER.debug("Gtm is not ready. Key:" + str);
            return null;
        }
        str = getContainer().getString(str);
        // A missing value stays null; present values are trimmed.
        return str == null ? null : str.trim();
    }

    public static long getLong(String str) {
        if (isReady()) {
            return getContainer().getLong(str);
        }
        LOGGER.debug("Gtm is not ready. Key:" + str);
        return 0;
    }

    public static boolean isReady() {
        return containerHolder != null && container != null;
    }

    public static void refresh() {
        if (isReady()) {
            containerHolder.refresh();
        }
    }

    public static long getVersionId() {
        return getLong("GtmVersionId");
    }

    /**
     * Synchronized with onContainerRefreshed so the holder, the container and the ready flag are
     * set together; onReady runs before ready becomes true.
     */
    static synchronized void onContainerReady(ContainerHolder containerHolder, Container container) {
        LOGGER.debug("==> onGtmReadyIfNeeded");
        if (ready) {
            return;
        }
        GtmManager.containerHolder = containerHolder;
        GtmManager.container = container;
        if (listener != null) {
            listener.onReady();
        }
        ready = true;
    }

    static synchronized void onContainerRefreshed() {
        LOGGER.debug("==> onGtmRefreshed");
        long versionId = getLong("GtmVersionId");
        // Notify only when the container version has changed
        if (containerVersion > 0) {
            if (containerVersion == versionId) {
                return;
            }
        }
        containerVersion = versionId;
        if (listener != null) {
            listener.onRefreshed();
        }
    }
}
