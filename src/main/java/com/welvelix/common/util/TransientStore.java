package com.welvelix.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that don't fit in an intent from one screen to the next inside the process:
 * put under a key, then pop once.
 */
public final class TransientStore {
    private static final TransientStore sInstance = new TransientStore();

    private final Map<String, Object> values = new HashMap<>();

    private TransientStore() {
    }

    public static TransientStore getInstance() {
        return sInstance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object pop(String key) {
        return values.remove(key);
    }
}
