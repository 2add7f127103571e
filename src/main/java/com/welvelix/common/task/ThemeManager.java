package com.welvelix.common.task;

import android.util.SparseArray;

/**
 * App-wide theme choice: screens started with the light or dark placeholder theme get the theme
 * of the chosen theme id instead, when enabled.
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public interface ThemeIdProvider {
        int getThemeId();
    }

    public static final class ThemeConfig {
        public int lightThemeRes;
        public int darkThemeRes;
    }

    public boolean enabled;
    public int lightThemeId;
    public int darkThemeId;
    public ThemeIdProvider themeIdProvider;
    public final SparseArray<ThemeConfig> themeConfigs = new SparseArray<>();
    public ThemeConfig defaultThemeConfig;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }
}
