package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by name as the user's language sorts it, then by component, then by user.
 */
public class AppNameComparator implements Comparator<AppInfo> {
    private final Collator collator;

    public AppNameComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        String titleA = a.title == null ? "" : a.title.toString().trim();
        String titleB = b.title == null ? "" : b.title.toString().trim();
        int result = collator.compare(titleA, titleB);
        if (result != 0) {
            return result;
        }
        if (a.componentName != null && b.componentName != null) {
            result = a.componentName.compareTo(b.componentName);
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(a.user == null ? 0 : a.user.hashCode(), b.user == null ? 0 : b.user.hashCode());
    }
}
