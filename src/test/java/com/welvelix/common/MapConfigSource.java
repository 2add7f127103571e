package com.welvelix.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** A remote config source over a map, for tests that need config values of their own. */
public final class MapConfigSource implements RemoteConfigSource {

    public final Map<String, String> values = new HashMap<>();

    /** Binds the config to a map of the given keys and values. */
    public static <T extends RemoteConfigBase> T bind(T config, int userRandomNumber, String... keysAndValues) {
        MapConfigSource source = new MapConfigSource();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            source.values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        config.init(source, new ConfigValueParser(userRandomNumber, source.getPrefix()));
        return config;
    }

    /** Waits for the start's Tag Manager container, after which it binds the config no more. */
    public static void awaitGtm() {
        long deadline = SystemClock.uptimeMillis() + 10_000;
        while (!GtmManager.isReady() && SystemClock.uptimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Binds the app's remote config back to the Tag Manager container, as the start does. */
    public static void restoreGtm() {
        RemoteConfigSource source = new GtmConfigSource();
        RemoteConfigManager.getInstance().init(source, new ConfigValueParser(-1, source.getPrefix()));
    }

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getString(String key) {
        return values.containsKey(key) ? values.get(key) : "";
    }

    @Override
    public long getLong(String key) {
        return values.containsKey(key) ? Long.parseLong(values.get(key)) : 0;
    }

    @Override
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }
}
