package com.welvelix.common.util.rom;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Reads the system properties and build fields that tell the ROM families apart.
 */
final class RomProps {
    private RomProps() {
    }

    static String get(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            Object value = m.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static boolean has(String key) {
        return !get(key).isEmpty();
    }

    static boolean manufacturerIs(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}
