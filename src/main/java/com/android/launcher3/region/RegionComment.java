package com.android.launcher3.region;

import android.content.Context;

import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.misc.RegionUtils;
import com.welvelix.common.util.LocaleUtils;

/**
 * The comment under the developer screen's fake-region switch: the region in use and where the
 * real one comes from.
 */
public final class RegionComment {
    private RegionComment() {
    }

    public static CharSequence build(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("Region: ").append(RegionUtils.getRegion(context));
        String fakeRegion = AppConfig.getFakeRegion(context);
        if (fakeRegion != null && !fakeRegion.isEmpty()) {
            builder.append(" (fake)");
        }
        builder.append("\nSIM: ").append(nullToDash(RegionUtils.getSimRegion(context)));
        builder.append(", Network: ").append(nullToDash(RegionUtils.getNetworkRegion(context)));
        builder.append(", Locale: ").append(nullToDash(LocaleUtils.getLocale().getCountry()));
        return builder.toString();
    }

    private static String nullToDash(String value) {
        return value == null || value.isEmpty() ? "-" : value.toUpperCase(java.util.Locale.US);
    }
}
