/*
 * Writes AppConfig flags on lifecycle events: going to the background records the fresh-install
 * version code, and a memory trim resets the version, guide, import and shortcut flags.
 */
package com.android.launcher3.application.lifecycle;

import android.app.Application;

import com.android.launcher3.helper.AppConfig;

public final class PreferenceResetter extends AppLifecycleAdapter {
    @Override
    public final void onAppBackgrounded(Application application) {
        AppConfig.setFreshInstallVersionCode(application);
    }

    @Override
    public final void onTrimMemory(Application application, int i) {
        AppConfig.setVersionCode(application);
        AppConfig.setShouldShowGuide(application);
        AppConfig.setShouldImportWorkspace(application, false);
        AppConfig.setImportShortcutChecked(application, false);
        // Only level 0 also sets the folder flag; any other level leaves it as it was.
        if (i == 0) {
            AppConfig.setShouldAddDcFolder(application, true);
        }
    }
}
