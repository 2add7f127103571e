/*
 * Reads two remote config booleans in the "clean" group, using BoostManager's config source, to
 * decide whether charge monitoring and auto boost are on.
 */
package com.alsato.boost.common;

import com.alsato.boost.BoostManager;
import com.welvelix.common.ConfigKey;
import com.welvelix.common.RemoteConfigManager;

public final class FeatureSwitchHelper {
    public static boolean isChargeMonitorEnabled() {
        ConfigKey configKey = new ConfigKey("clean", new String[]{"ChargeMonitorEnabled"}, BoostManager.getInstance().config.getConfigSource());
        // Builds a new key on each call, so the current config source is read every time; a
        // missing value gives false.
        return RemoteConfigManager.getInstance().getBoolean(configKey, false);
    }

    public static boolean isAutoBoostEnabled() {
        ConfigKey configKey = new ConfigKey("clean", new String[]{"AutoBoostEnabled"}, BoostManager.getInstance().config.getConfigSource());
        return RemoteConfigManager.getInstance().getBoolean(configKey, false);
    }
}
