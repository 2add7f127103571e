/*
 * Provides one lazily created, process-wide instance of this RemoteConfigBase subclass, built
 * under a class lock with double-checked locking on a volatile field.
 */
package com.android.launcher3.helper;

import com.welvelix.common.RemoteConfigBase;

public class SingletonHelper extends RemoteConfigBase {

    private static volatile SingletonHelper instance;

    public static SingletonHelper getInstance() {
        if (instance == null) {
            synchronized (SingletonHelper.class) {
                if (instance == null) {
                    instance = new SingletonHelper();
                }
            }
        }
        return instance;
    }
}
