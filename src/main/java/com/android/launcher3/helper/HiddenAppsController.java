/*
 * Keeps an in-memory set of package names that the app-hiding provider reports as hidden, shared
 * through one process-wide instance. loadHiddenPackages refreshes the set through AppHiderClient,
 * and isPackageHidden and getHiddenPackages read it. unhidePackage removes an entry from this set
 * only.
 */
package com.android.launcher3.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.data.HiddenAppInfo;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HiddenAppsController {
    private static final ThLogger LOG = ThLogger.getLogger("HiddenAppsController");
    private static volatile HiddenAppsController instance;
    private final Context appContext;
    private final AppHiderClient appHiderClient;
    public final Set<String> hiddenPackages = new HashSet<>();
    public boolean loaded = false;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside it stops two racing first calls from creating two instances. Any Context
     * passed after the first call is ignored.
     */
    public static HiddenAppsController getInstance(Context context) {
        if (instance == null) {
            synchronized (HiddenAppsController.class) {
                if (instance == null) {
                    instance = new HiddenAppsController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private HiddenAppsController(Context context) {
        appContext = context.getApplicationContext();
        appHiderClient = new AppHiderClient(context);
    }

    public final void unhidePackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Changes only this set and does not tell the provider, so the next loadHiddenPackages
        // adds the package back if the provider still lists it.
        hiddenPackages.remove(packageName);
    }

    public final List<String> getHiddenPackages() {
        return new ArrayList<>(hiddenPackages);
    }

    public final void loadHiddenPackages() {
        // If the companion package is missing or below the required version, nothing happens: the
        // set keeps its previous contents and loaded is left as it was.
        if (appHiderClient.isAppHiderInstalled()) {
            loaded = true;
            // The set is cleared before the fetch, and a failed query yields an empty list, so a
            // failure leaves loaded true with an empty set.
            hiddenPackages.clear();
            List<HiddenAppInfo> hiddenAppInfos = appHiderClient.getHiddenAppInfos();
            Log.d("HiddenAppsController", "=> HiddenAppInfos Count: " + hiddenAppInfos.size());
            for (HiddenAppInfo app : hiddenAppInfos) {
                hiddenPackages.add(app.packageName);
            }
        }
    }

    public final boolean isPackageHidden(String packageName) {
        return hiddenPackages.contains(packageName);
    }
}
