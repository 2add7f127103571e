/*
 * Process-wide singleton holding a package-visible list of app name strings, created lazily with
 * double-checked locking on a volatile field; the list starts empty and nothing in this class
 * fills it.
 */
package com.alsato.boost.networkanalysis.speed;

import android.annotation.SuppressLint;

import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;

public class AppListHolder {
    private static final ThLogger LOG = ThLogger.forClass(AppListHolder.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile AppListHolder instance;

    List<String> apps = new ArrayList<>();

    public static AppListHolder getInstance() {

        if (instance == null) {
            synchronized (AppListHolder.class) {
                if (instance == null) {
                    instance = new AppListHolder();
                }
            }
        }
        return instance;
    }

    // private constructor suppresses
    // default public constructor
    private AppListHolder() {

    }
}
