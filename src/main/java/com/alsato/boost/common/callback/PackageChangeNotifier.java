/*
 * Process-wide singleton holding the listeners that PackageReceiver calls, in list order, for each
 * package install, update or removal; each callback returns true to mark the event consumed, and
 * later listeners receive that flag.
 */
package com.alsato.boost.common.callback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PackageChangeNotifier {

    private static volatile PackageChangeNotifier instance;
    public List<PackageChangeListener> listeners = new ArrayList<>();

    private PackageChangeNotifier() {

    }

    public static PackageChangeNotifier getInstance() {
        if (instance == null) {
            // Double-checked locking on a volatile field, so concurrent first calls still create
            // only one instance.
            synchronized (PackageChangeNotifier.class) {
                if (instance == null) {
                    instance = new PackageChangeNotifier();
                }
            }
        }

        return instance;
    }

    public interface PackageChangeListener {
        boolean onPackageAdded(Context context, String packageName, boolean consumed);

        boolean onPackageReplaced(Context context, String packageName, boolean consumed);

        boolean onPackageRemoved(Context context, String packageName, boolean consumed);
    }
}
