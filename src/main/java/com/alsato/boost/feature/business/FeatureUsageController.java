package com.alsato.boost.feature.business;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

/**
 * Keeps, per feature id (2 = CPU cooler), how often a feature was used and when it was used last,
 * in the "feature_usage" preferences.
 */
public final class FeatureUsageController {

    private static final PrefsHelper sPrefs = new PrefsHelper("feature_usage");
    private static volatile FeatureUsageController sInstance;

    private final Context context;

    private FeatureUsageController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FeatureUsageController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FeatureUsageController.class) {
                if (sInstance == null) {
                    sInstance = new FeatureUsageController(context);
                }
            }
        }
        return sInstance;
    }

    public void onFeatureUsed(int featureId) {
        sPrefs.putLong(context, "used_count_" + featureId, getUsedCount(featureId) + 1);
        sPrefs.putLong(context, "last_used_time_" + featureId, System.currentTimeMillis());
    }

    public long getUsedCount(int featureId) {
        return sPrefs.getLong(context, "used_count_" + featureId, 0L);
    }

    public long getLastUsedTime(int featureId) {
        return sPrefs.getLong(context, "last_used_time_" + featureId, 0L);
    }
}
