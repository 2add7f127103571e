/*
 * Holds one lazily created RemoteConfigBase store, built with double-checked locking on a volatile
 * field; the lock object is the AdConfigManager class.
 */
package com.welvelix.common.ad.config;

import com.welvelix.common.RemoteConfigBase;

public final class AdConfigStore extends RemoteConfigBase {

    private static volatile AdConfigStore instance;

    public static AdConfigStore getSharedInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigStore();
                }
            }
        }
        return instance;
    }

}
