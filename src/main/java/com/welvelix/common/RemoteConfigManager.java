/*
 * Provides the process-wide RemoteConfigBase instance, created lazily with double-checked locking
 * on a volatile field, so concurrent getInstance calls build only one instance.
 */
package com.welvelix.common;

public class RemoteConfigManager extends RemoteConfigBase {
    private static volatile RemoteConfigManager sRemoteConfigManager;

    public static RemoteConfigManager getInstance() {
        if (sRemoteConfigManager == null) {
            synchronized (RemoteConfigManager.class) {
                if (sRemoteConfigManager == null) {
                    sRemoteConfigManager = new RemoteConfigManager();
                }
            }
        }
        return sRemoteConfigManager;
    }
}
