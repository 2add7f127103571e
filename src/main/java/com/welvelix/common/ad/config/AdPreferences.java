/*
 * Keeps ad bookkeeping in the private SharedPreferences file "ad_config": last show time for each
 * placement (optionally per provider), show count, last show date, and a '|'-joined list of
 * disabled vendors. Each accessor reopens the file with getSharedPreferences, and each write uses
 * commit, so a setter returns only after the value is saved and reports whether that worked. The
 * disabled-vendor list is parsed once into a volatile in-memory set; setDisabledVendors saves a
 * new list and clears the set, so the next isVendorEnabled call parses it again.
 */
package com.welvelix.common.ad.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.welvelix.common.ad.AdResourceIds;
import com.welvelix.common.ad.info.AdProviderString;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdPreferences {

    private static final String SHARED_PREF_NAME = "ad_config";
    /**
     * Keys are the prefix plus the placement name, with '_' and the provider name added for
     * per-provider times; placement "home" with provider "Admob" gives
     * ad_last_show_time_home_Admob.
     */
    private static final String KEY_LAST_SHOW_TIME_PREFIX = "ad_last_show_time_";
    private static final String KEY_SHOW_TIMES_PREFIX = "ad_show_times_";
    private static final String KEY_LAST_SHOW_DATE_PREFIX = "ad_last_show_date_";
    private static final String KEY_DISABLED_VENDOR_LIST = "disabled_vendor_list";

    /**
     * Marks a list that was deliberately left empty; without it an empty join would read back as
     * empty and fall back to the resource defaults.
     */
    private static final String VALUE_EMPTY_ARRAY = "EMPTY_ARRAY";

    /**
     * The disabled set is loaded on first use and then cached until setDisabledVendors writes a new
     * list.
     */
    public static boolean isVendorEnabled(Context context, String vendorName) {
        // Double-checked read: the set is published to the field only after it has been filled, so
        // readers never see it half built.
        Set<String> vendors = disabledVendors;
        if (vendors == null) {
            synchronized (AdPreferences.class) {
                vendors = disabledVendors;
                if (vendors == null) {
                    vendors = new HashSet<>();
                    // Initialize vendor array when called for the first time
                    final String preferenceValue = getStringValue(context, KEY_DISABLED_VENDOR_LIST);
                    Log.i("AdConfigHost", "Get enabled vendor list from preference: " + preferenceValue);

                    String[] values = null;
                    // A null or empty stored value means no list has been written yet, so the
                    // defaults come from the string-array resource.
                    if (TextUtils.isEmpty(preferenceValue)) {
                        // Read disabled vendor list from resource when there is no preference set
                        values = context.getResources().getStringArray(AdResourceIds.ArrayIds.default_disabled_ad_vendors);
                        Log.i("AdConfigHost", "Get default vendors: " + TextUtils.join("|", values));
                    } else if (VALUE_EMPTY_ARRAY.equals(preferenceValue)) {
                        Log.i("AdConfigHost", "Vendor list from preference is empty");
                    } else {
                        // split takes a regex, hence the escaped pipe; a stored "A|B" yields A and
                        // B.
                        values = preferenceValue.split("\\|");
                    }

                    if (values != null) {
                        Collections.addAll(vendors, values);
                    }
                    disabledVendors = vendors;
                }
            }
        }
        return !vendors.contains(vendorName);
    }

    /**
     * Null means not loaded yet; any non-null value is a complete set.
     */
    private static volatile Set<String> disabledVendors;

    /**
     * Null or empty input saves the EMPTY_ARRAY marker, so the next load gives an empty set
     * instead of the defaults; {"A","B"} is saved as "A|B". The cache is cleared only after the
     * write, so the reload sees the new value.
     */
    public static void setDisabledVendors(Context context, String[] enabledVendors) {
        if (enabledVendors != null && enabledVendors.length > 0) {
            putStringValue(context, KEY_DISABLED_VENDOR_LIST, TextUtils.join("|", enabledVendors));
        } else {
            putStringValue(context, KEY_DISABLED_VENDOR_LIST, VALUE_EMPTY_ARRAY);
        }
        synchronized (AdPreferences.class) {
            disabledVendors = null;
        }
    }

    public static long getLastShowTime(Context context, String adPlacementName) {
        return getLongValue(context, KEY_LAST_SHOW_TIME_PREFIX + adPlacementName);
    }

    public static long getLastShowTime(Context context, String adPlacementName, AdProviderString mAdProviderString) {
        return getLongValue(context, KEY_LAST_SHOW_TIME_PREFIX + adPlacementName + "_" + mAdProviderString.providerName);
    }

    public static void setLastShowTime(Context context, String adPlacementName, long time) {
        putLongValue(context, KEY_LAST_SHOW_TIME_PREFIX + adPlacementName, time);
    }

    public static void setLastShowTime(Context context, String adPlacementName, AdProviderString mAdProviderString, long time) {
        putLongValue(context, KEY_LAST_SHOW_TIME_PREFIX + adPlacementName + "_" + mAdProviderString.providerName, time);
    }

    /**
     * Returns 0 when the placement has no stored count or the preferences are unavailable.
     */
    public static int getShowTimes(Context context, String adPlacementName) {
        String key = KEY_SHOW_TIMES_PREFIX + adPlacementName;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return 0;
        }

        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Returns commit's result, and false when no editor can be obtained.
     */
    public static boolean setShowTimes(Context context, String adPlacementName, int showTimes) {
        String key = KEY_SHOW_TIMES_PREFIX + adPlacementName;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putInt(key, showTimes);
        return editor.commit();
    }

    public static String getLastShowDate(Context context, String adPlacementName) {
        return getStringValue(context, KEY_LAST_SHOW_DATE_PREFIX + adPlacementName);
    }

    public static boolean setLastShowDate(Context context, String adPlacementName, String date) {
        return putStringValue(context, KEY_LAST_SHOW_DATE_PREFIX + adPlacementName, date);
    }


    /**
     * Missing keys read as 0, so a placement that was never shown has a last show time of 0.
     */
    private static long getLongValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return 0;
        }

        return sharedPreferences.getLong(key, 0L);
    }

    private static boolean putLongValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * A missing key reads as null, which isVendorEnabled treats the same as an empty value.
     */
    private static String getStringValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }

        return sharedPreferences.getString(key, null);
    }

    private static boolean putStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putString(key, value);
        return editor.commit();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }

        return sharedPreferences.edit();
    }
}
