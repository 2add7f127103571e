/*
 * Before the activity is created, replaces its theme with the variant for the current theme id.
 * This applies only when the ThemeManager is enabled and the current theme equals its registered
 * light or dark id. The id comes from the provider, or 0 without one. The config for that id falls
 * back to the default config. The dark or light resource is used when positive, otherwise the
 * default config's one, and if neither is positive the theme stays unchanged. For example, with a
 * dark theme, provider id 2, and config 2 holding darkThemeRes 0, the default config's
 * darkThemeRes is used if it is above 0.
 */
package com.welvelix.common.ui.activity;

import android.os.Bundle;

import com.welvelix.common.task.ThemeManager;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseMvpActivity;

public abstract class ThemedActivity<P extends BasePresenter> extends BaseMvpActivity<P> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager manager = ThemeManager.getInstance();
        final boolean useLightTheme = theme == manager.lightThemeId;
        final boolean useDarkTheme = theme == manager.darkThemeId;
        if (manager.enabled && (useLightTheme || useDarkTheme)) {
            ThemeManager themeManager = ThemeManager.getInstance();
            getApplicationContext();
            int themeId = themeManager.themeIdProvider != null ? themeManager.themeIdProvider.getThemeId() : 0;
            ThemeManager.ThemeConfig themeConfig = themeManager.themeConfigs.get(themeId);
            if (themeConfig == null) {
                themeConfig = themeManager.defaultThemeConfig;
            }
            if (themeConfig != null) {
                // The dark id is checked first, so if the light and dark ids were equal the dark
                // variant would be applied.
                if (theme == themeManager.darkThemeId) {
                    if (themeConfig.darkThemeRes > 0) {
                        setTheme(themeConfig.darkThemeRes);
                    } else {
                        ThemeManager.ThemeConfig defaultThemeConfig = themeManager.defaultThemeConfig;
                        if (defaultThemeConfig != null && defaultThemeConfig.darkThemeRes > 0) {
                            setTheme(defaultThemeConfig.darkThemeRes);
                        }
                    }
                } else {
                    if (themeConfig.lightThemeRes > 0) {
                        setTheme(themeConfig.lightThemeRes);
                    } else {
                        ThemeManager.ThemeConfig defaultThemeConfig = themeManager.defaultThemeConfig;
                        if (defaultThemeConfig != null && defaultThemeConfig.lightThemeRes > 0) {
                            setTheme(defaultThemeConfig.lightThemeRes);
                        }
                    }
                }
            }
        }
        // super.onCreate runs last, so any replaced theme is already set when the activity is
        // created.
        super.onCreate(savedInstanceState);
    }
}
