/*
 * Turns package install, update and uninstall broadcasts into calls on the listeners registered
 * with PackageChangeNotifier. Each broadcast starts at most one background thread, which walks the
 * listener list in order and passes the application context, the package name and a consumed flag
 * that becomes true once any earlier listener returned true. Add and remove broadcasts marked as
 * part of a replacement are dropped, so an update reaches listeners only through
 * onPackageReplaced.
 */
package com.alsato.boost.common.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;

public class PackageReceiver extends BroadcastReceiver { // monitor package change action

    private static final ThLogger log = ThLogger.forClass(PackageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        String packageName = null;
        if (intent != null) {
            Uri uri = intent.getData();
            // The data URI has the form package:com.example.app, so the scheme-specific part is
            // the bare package name; a missing URI leaves it null and the method returns below.
            packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        }
        if (TextUtils.isEmpty(packageName)) {
            log.error("package name is empty");
            return;
        }

        final String pkg = packageName;
        // The application context is passed on because the listeners run on another thread after
        // onReceive has returned.
        final Context applicationContext = context.getApplicationContext();
        // During an update the system sends REMOVED and ADDED with this extra set to true, then
        // REPLACED; the checks below use it so an update is not also reported as an uninstall and
        // a reinstall.
        final boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: // APK installed
                log.debug("action: android.intent.action.PACKAGE_ADDED, packageName: " + packageName);
                if (!isReplacing) {
                    final PackageChangeNotifier notifier = PackageChangeNotifier.getInstance();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean consumed = false;
                            for (PackageChangeNotifier.PackageChangeListener listener : notifier.listeners) {
                                boolean result = listener.onPackageAdded(applicationContext, pkg, consumed);
                                // Once any listener returns true the flag stays true for the rest
                                // of the loop; every listener is still called.
                                consumed = consumed || result;
                            }
                        }
                    }).start();
                }
                break;
            case Intent.ACTION_PACKAGE_REPLACED: // APK Updated
                log.debug("action: android.intent.action.PACKAGE_REPLACED, packageName: " + packageName);
                final PackageChangeNotifier notifier = PackageChangeNotifier.getInstance();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean consumed = false;
                        for (PackageChangeNotifier.PackageChangeListener listener : notifier.listeners) {
                            boolean result = listener.onPackageReplaced(applicationContext, pkg, consumed);
                            consumed = consumed || result;
                        }
                    }
                }).start();
                break;
            case Intent.ACTION_PACKAGE_REMOVED: // APK uninstalled
                log.debug("action: android.intent.action.PACKAGE_REMOVED, packageName: " + packageName);
                if (!isReplacing) {
                    final PackageChangeNotifier notifier2 = PackageChangeNotifier.getInstance();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean consumed = false;
                            for (PackageChangeNotifier.PackageChangeListener listener : notifier2.listeners) {
                                boolean result = listener.onPackageRemoved(applicationContext, pkg, consumed);
                                consumed = consumed || result;
                            }
                        }
                    }).start();
                }
                break;
        }
    }
}
