package com.alsato.boost.reminder;

import android.app.Activity;
import android.content.Context;

import com.alsato.boost.BoostManager;
import com.android.launcher3.Launcher;

import java.util.Collections;
import java.util.List;

/** The boost config the launcher gives at start (its own start comes with a later part). */
public final class TestBoostConfig implements BoostManager.BoostConfig {
    public long firstInstallTime;

    public static TestBoostConfig install(long firstInstallTime) {
        TestBoostConfig config = new TestBoostConfig();
        config.firstInstallTime = firstInstallTime;
        BoostManager.getInstance().config = config;
        return config;
    }

    @Override
    public List<Integer> getSupportedTypes() {
        return Collections.emptyList();
    }

    @Override
    public String getDisplayName(Context context) {
        return "Launcher";
    }

    @Override
    public String getLaunchKey() {
        return "";
    }

    @Override
    public Class<?> getServiceClass() {
        return null;
    }

    @Override
    public Class<? extends Activity> getExitActivityClass() {
        return Launcher.class;
    }

    @Override
    public Class<? extends Activity> getEnterActivityClass() {
        return Launcher.class;
    }

    @Override
    public Class<? extends Activity> getResultActivityClass() {
        return Launcher.class;
    }

    @Override
    public long getFirstInstallTime(Context context) {
        return firstInstallTime;
    }

    @Override
    public String getConfigSource() {
        return "";
    }
}
