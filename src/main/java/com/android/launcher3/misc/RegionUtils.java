package com.android.launcher3.misc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.launcher3.helper.AppConfig;
import com.welvelix.common.util.LocaleUtils;

import java.util.Locale;

/**
 * The user's region as an upper-case country code: the fake region set on the developer screen
 * when there is one, else the SIM's country, else the network's, else the locale's.
 */
public final class RegionUtils {
    private RegionUtils() {
    }

    public static String getRegion(Context context) {
        String fakeRegion = AppConfig.getFakeRegion(context);
        if (!TextUtils.isEmpty(fakeRegion)) {
            return fakeRegion.toUpperCase(Locale.US);
        }
        String region = getSimRegion(context);
        if (TextUtils.isEmpty(region)) {
            region = getNetworkRegion(context);
        }
        if (TextUtils.isEmpty(region)) {
            region = LocaleUtils.getLocale().getCountry();
        }
        return region == null ? "" : region.toUpperCase(Locale.US);
    }

    public static String getSimRegion(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? null : telephonyManager.getSimCountryIso();
    }

    public static String getNetworkRegion(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
    }
}
