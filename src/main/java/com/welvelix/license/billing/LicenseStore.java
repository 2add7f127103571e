package com.welvelix.license.billing;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvelix.common.PrefsHelper;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.license.model.LicenseKeys;

import java.util.List;

/**
 * Keeps what identifies the user's purchase (the licence keys and a backup of the order) and
 * whether the order still has to reach the order server.
 */
public final class LicenseStore {
    private static volatile LicenseStore instance;

    public final Context context;
    public final PrefsHelper configProxy = new PrefsHelper("LicenseStore");

    private LicenseStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LicenseStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseStore.class) {
                if (instance == null) {
                    instance = new LicenseStore(context);
                }
            }
        }
        return instance;
    }

    /** True when the device's country (its SIM's, else its locale's) is one of the regions. */
    public static boolean isUnsupportedRegion(List<String> regions) {
        TelephonyManager telephony = (TelephonyManager) instance.context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = LocaleUtils.getLocale().getCountry();
        }
        for (String region : regions) {
            if (region.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /** The saved keys, or null when no purchase has been saved. */
    public LicenseKeys getLicenseKeys() {
        LicenseKeys keys = new LicenseKeys();
        keys.key1 = configProxy.getString(context, "license_key1", null);
        keys.key2 = configProxy.getString(context, "license_key2", null);
        keys.key3 = configProxy.getString(context, "license_key3", null);
        return keys.key1 == null && keys.key2 == null && keys.key3 == null ? null : keys;
    }

    public void saveLicenseKeys(LicenseKeys keys) {
        configProxy.putString(context, "license_key1", keys.key1);
        configProxy.putString(context, "license_key2", keys.key2);
        configProxy.putString(context, "license_key3", keys.key3);
    }

    public void setSyncPending(boolean pending) {
        configProxy.putBoolean(context, "sync_pending", pending);
    }
}
