/*
 * String helpers for URL query encoding and for readable file sizes and durations, formatted with
 * the locale from LocaleUtils.
 */
package com.welvelix.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoder {

    /**
     * URL query encoding in UTF-8; null gives "".
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(nullToEmpty(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String nullToEmpty(String s) {
        // TextUtils.isEmpty is true for both null and "", so both give ""; any other string is
        // returned as is.
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * The unit comes from the base-1024 logarithm: 1536 gives unitIndex 1, so "K", and 1536 / 1024
     * prints as "1.5 KB". Zero is written "0 KB" and 1 to 1023 bytes as whole bytes, such as "512
     * B".
     */
    public static String formatFileSize(long sizeInBytes) {
        if(sizeInBytes == 0L) {
            return "0 KB";
        } else if(sizeInBytes < 1024L) {
            return sizeInBytes + " B";
        } else {
            int unitIndex = (int) (Math.log((double) sizeInBytes) / Math.log(1024.0D));
            String unitString = "" + "KMGTPE".charAt(unitIndex - 1);
            return String.format(LocaleUtils.getLocale(), "%.1f %sB", new Object[]{Double.valueOf((double) sizeInBytes / Math.pow(1024.0D, (double) unitIndex)), unitString});
        }
    }

    /**
     * Truncates to whole seconds and omits leading zero units: 3725000 ms gives "1h2m5s", 125000
     * gives "2m5s" and 999 gives "0s".
     */
    public static String formatDuration(long durationInMiliseconds) {
        long elapsedDurationInSecond = durationInMiliseconds / 1000L;
        return elapsedDurationInSecond >= 3600L?String.format(LocaleUtils.getLocale(), "%dh%dm%ds", new Object[]{Long.valueOf(elapsedDurationInSecond / 3600L), Long.valueOf(elapsedDurationInSecond % 3600L / 60L), Long.valueOf(elapsedDurationInSecond % 60L)}):(elapsedDurationInSecond >= 60L?String.format(LocaleUtils.getLocale(), "%dm%ds", new Object[]{Long.valueOf(elapsedDurationInSecond % 3600L / 60L), Long.valueOf(elapsedDurationInSecond % 60L)}):String.format(LocaleUtils.getLocale(), "%ds", new Object[]{Long.valueOf(elapsedDurationInSecond % 60L)}));
    }
}
