/*
 * Builds an IntentFilter that matches the given actions only when the intent data is a package:
 * URI naming one fixed package.
 */
package com.android.launcher3.pixel;

import android.content.IntentFilter;

public final class PackageIntentFilters {

    public static IntentFilter buildFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        filter.addDataScheme("package");
        // Pattern type 0 is PatternMatcher.PATTERN_LITERAL, so only that exact package name
        // matches, not a prefix or glob.
        filter.addDataSchemeSpecificPart("com.google.android.googlequicksearchbox", 0);

        return filter;
    }
}
