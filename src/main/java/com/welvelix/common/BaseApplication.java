/*
 * Wraps the base context through LocaleUtils and publishes the application, its context and a
 * Handler through AppHolder's static fields. The locale is applied again on creation and on every
 * configuration change.
 */
package com.welvelix.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

import com.welvelix.common.util.LocaleUtils;

public class BaseApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.application = this;
        AppHolder.appContext = getApplicationContext();
        // The no-argument Handler binds to the looper of the thread running onCreate, so work
        // posted through AppHolder.handler runs on that thread.
        AppHolder.handler = new Handler();
        LocaleUtils.applyLocale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.applyLocale(this);
    }
}
