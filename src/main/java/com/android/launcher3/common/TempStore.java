package com.android.launcher3.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values handed from one screen to the next in memory, by key.
 */
public final class TempStore {
    private static final TempStore INSTANCE = new TempStore();
    public final Map<String, Object> values = new ConcurrentHashMap<>();

    private TempStore() {
    }

    public static TempStore getInstance() {
        return INSTANCE;
    }
}
