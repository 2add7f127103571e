package com.alsato.boost.common;

import android.os.Build;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    /** Android 5.1 (API 22) or later, where the usage stats service can be asked. */
    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
