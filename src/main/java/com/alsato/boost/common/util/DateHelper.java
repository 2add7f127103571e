/*
 * Static helpers for display text: a check on whether a prompt is due, based on counters kept in
 * CommonSettings, bucketed labels for durations and counts, and a timestamp label that picks
 * today, yesterday, a date without year or a full medium date, each followed by the time of day.
 */
package com.alsato.boost.common.util;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import com.alsato.boost.BoostManager;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.resources.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.LocaleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UnknownFormatConversionException;

public class DateHelper {

    private static final ThLogger log = ThLogger.forClass(DateHelper.class);

    public static boolean isAndroid7OrBelow() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N;
    }

    public static boolean shouldShowPrompt(Context context) {
        BoostManager.BoostConfig boostConfig = BoostManager.getInstance().config;
        long operationCount = CommonSettings.getTaskResultShowTimes(context);
        // Past 26 recorded showings the prompt is never offered again, whatever the gap.
        if (operationCount >= 26) {
            log.debug("Must startAnimation count is more than total times. Total times: 5");
            return false;
        }

        long lastShowOperationTime = CommonSettings.getOperationCountWhenShowRate(context);
        boolean isShowFirstTime = lastShowOperationTime <= 0;
        // With no stored count the prompt is due from the first operation; otherwise it needs at
        // least 5 operations since the count stored at the last showing, e.g. last 3 and now 8
        // gives 8 - 3 = 5 and true.
        boolean shouldShow = isShowFirstTime ? operationCount >= 1 : (operationCount - lastShowOperationTime >= 5);
        if (isShowFirstTime) {
            log.debug("Never showing, shouldShow: " + shouldShow + ", operationCount:" + operationCount + ", firstTime: 1");
        } else {
            log.debug("Already showing, shouldShow: " + shouldShow + ", operationCount:" + operationCount + ", firstTime: 1, lastShowOperationTime: " + lastShowOperationTime + ", gaps time:5");
        }

        return shouldShow;
    }

    public static String formatDurationRange(long duration) {
        // Truncates to whole seconds, so 4999 ms still reads "0s ~ 5s", as does any negative
        // input.
        long durationSeconds = duration / 1000;
        if (durationSeconds < 5) {
            return "0s ~ 5s";
        } else if (durationSeconds < 10) {
            return "5s ~ 10s";
        } else if (durationSeconds < 500) {
            // Below 500 s the buckets are 10 s wide: 123456 ms gives 123 s, a = 12 and "120s ~
            // 130s"; the appended literal 0 turns tens back into seconds.
            long a = durationSeconds / 10;
            return a + "0s ~ " + (a + 1) + "0s";
        } else if (durationSeconds < 1000) {
            // From 500 to 999 s the buckets are 100 s wide: 750 s gives a = 7 and "700s ~ 800s".
            long a = durationSeconds / 100;
            return a + "00s ~ " + (a + 1) + "00s";
        }

        return "> 1000s";
    }

    public static String formatCountRange(long count) {
        // Zero gets its own label, negatives fall into "0 ~ 5", and each range's upper bound is
        // exclusive.
        if (count == 0) {
            return "0";
        } else if (count < 5) {
            return "0 ~ 5";
        } else if (count < 10) {
            return "5 ~ 10";
        } else if (count < 20) {
            return "10 ~ 20";
        } else if (count < 50) {
            return "20 ~ 50";
        } else if (count < 100) {
            return "50 ~ 100";
        } else if (count < 1000) {
            // Hundreds bucket: 345 gives a = 3 and "300 ~ 400"; the branches below work the same
            // way, e.g. 4200 gives "4k ~ 5k" and 56000 gives "50k ~ 60k".
            long a = count / 100;
            return a + "00 ~ " + (a + 1) + "00";
        } else if (count < 10000) {
            long a = count / 1000;
            return a + "k ~ " + (a + 1) + "k";
        } else if (count < 100000) {
            long a = count / 10000;
            return a + "0k ~ " + (a + 1) + "0k";
        } else {
            return "> 100k";
        }
    }

    public static String formatRelativeTime(Context context, long timestamp) {
        long nowMillis = System.currentTimeMillis();
        Date nowDate = new Date(nowMillis);
        // From here the Date holds the given timestamp, not the current time; every formatted date
        // below reads it.
        nowDate.setTime(timestamp);
        // The leading space lets the time be appended straight after a day word or date; Locale.US
        // keeps ASCII digits whatever the user locale.
        final String DAY_TIME_FORMAT = " HH:mm";

        SimpleDateFormat dayTimeFormat = new SimpleDateFormat(DAY_TIME_FORMAT, Locale.US);
        String timePart = dayTimeFormat.format(nowDate);
        String result;
        try {
            // A timestamp in the future gets a full medium date in the app locale instead of a
            // relative word.
            if (nowMillis < timestamp) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale());
                result = dateFormat.format(nowDate) + timePart;
            } else {
                // Day numbers since the epoch
                TimeZone timeZone = TimeZone.getDefault();
                // Adding the zone offset before dividing by a day's milliseconds makes the number
                // change at local midnight, e.g. 23:30 yesterday and 00:10 today differ by one and
                // give the yesterday string.
                long timestampDay = (timestamp + timeZone.getOffset(timestamp)) / 86400000L;
                // Days are counted in the default time zone, from local midnight.
                long nowTime = (nowMillis + timeZone.getOffset(nowMillis)) / 86400000L;
                int dayDisparity = (int) (nowTime - timestampDay);

                if (dayDisparity == 0) {
                    result = context.getString(R.string.today) + timePart;
                } else if (dayDisparity == 1) {
                    result = context.getString(R.string.yesterday) + timePart;
                } else {
                    // Periods of 364 days since the epoch
                    long nowYear = nowMillis / 31449600000L;
                    long timestampYear = timestamp / 31449600000L;
                    // A difference of 0 means both instants fall in the same 364-day period from
                    // the epoch, not necessarily the same calendar year.
                    int yearDisparity = (int) (nowYear - timestampYear);
                    if (yearDisparity == 0) {
                        Locale currentLocale = Locale.getDefault();
                        // DateUtils formats with the default locale, so the app locale is set for
                        // this one call and the old one is restored in finally even if formatting
                        // throws.
                        Locale.setDefault(LocaleUtils.getLocale());
                        try {
                            result = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR) + timePart;
                        } finally {
                            // Restore locale
                            Locale.setDefault(currentLocale);
                        }
                    } else {
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale());
                        result = dateFormat.format(nowDate) + timePart;
                    }
                }
            }
        } catch (UnknownFormatConversionException e) {
            log.warn(e.getMessage());
            // Falls back to the same medium date plus time used for future timestamps.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale());
            result = dateFormat.format(nowDate) + timePart;
        }
        return result;
    }
}
